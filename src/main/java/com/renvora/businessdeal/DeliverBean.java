/*
 * Serializable carrier for one transaction's amount, card number, trade JSON, signature and order
 * number, plus user name, user number, phone number, an inquiry flag and the AUDIT and OCR codes.
 * The amount, card number, user name and user number start as empty strings. AUDIT and OCR start
 * as "2". The trade JSON, signature, order number and phone number start null, so readers must
 * allow for null.
 */
package com.renvora.businessdeal;

import java.io.Serializable;

public class DeliverBean implements Serializable{
	private String amount = "";
	private String card_no = "";
    private String trade_json;
    private String sign;
    private String order_no;
    private String USERNAME = "";
    private String USERNUMBER = "";
    private String AUDIT = "2";
    private String OCR = "2"; 
    private String PHONENUMBER;
    /**
     * Read through isInquire() rather than a get-prefixed getter.
     */
    private boolean isInquire;
	public void setAUDIT(String AUDIT) {
		this.AUDIT = AUDIT;
	}
	public void setOCR(String OCR) {
		this.OCR = OCR;
	}
	public String getAUDIT() {
		return AUDIT;
	}
	public String getOCR() {
		return OCR;
	}
	public void setUSERNAME(String uSERNAME) {
		USERNAME = uSERNAME;
	}
	public void setUSERNUMBER(String uSERNUMBER) {
		USERNUMBER = uSERNUMBER;
	}
	public void setPHONENUMBER(String pHONENUMBER) {
		PHONENUMBER = pHONENUMBER;
	}
	public String getUSERNAME() {
		return USERNAME;
	}
	public String getPHONENUMBER() {
		return PHONENUMBER;
	}
	public String getUSERNUMBER() {
		return USERNUMBER;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public void setIsInquire(boolean isInquire) {
		this.isInquire = isInquire;
	}
	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}
	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public void setTrade_json(String trade_json) {
		this.trade_json = trade_json;
	}

	public boolean isInquire() {
		return isInquire;
	}
	public String getCard_no() {
		return card_no;
	}
	public String getOrder_no() {
		return order_no;
	}
	public String getTrade_json() {
		return trade_json;
	}
	public String getSign() {
		return sign;
	}
}
