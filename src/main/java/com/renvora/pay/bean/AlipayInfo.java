/*
 * Holds the order fields for an Alipay payment as plain String properties, each with a getter and
 * setter. There is no logic, validation or default value, so every field starts null until a
 * caller sets it.
 */
package com.renvora.pay.bean;

/**
 * Unlike CardInfo, this class does not implement Serializable, so it cannot be passed as a
 * Serializable Intent extra without changing that.
 */
public class AlipayInfo {
	private String OUT_TRADE_NO;
	private String SELLER_ID;
	private String PARTNER;
	private String SUBJECT;
	private String BODY;
	/**
	 * The fee is kept as a String, so its number format and unit are up to whoever fills it;
	 * nothing here parses or checks it.
	 */
	private String TOTAL_FEE;
	private String NOTIFY_URL;
	private String IT_B_PAY;

	public String getOUT_TRADE_NO() {
	    return OUT_TRADE_NO;
	}

	public void setOUT_TRADE_NO(String oUT_TRADE_NO) {
	    OUT_TRADE_NO = oUT_TRADE_NO;
	}

	public String getSELLER_ID() {
	    return SELLER_ID;
	}

	public void setSELLER_ID(String sELLER_ID) {
	    SELLER_ID = sELLER_ID;
	}

	public String getPARTNER() {
	    return PARTNER;
	}

	public void setPARTNER(String pARTNER) {
	    PARTNER = pARTNER;
	}

	public String getSUBJECT() {
	    return SUBJECT;
	}

	public void setSUBJECT(String sUBJECT) {
	    SUBJECT = sUBJECT;
	}

	public String getBODY() {
	    return BODY;
	}

	public void setBODY(String bODY) {
	    BODY = bODY;
	}

	public String getTOTAL_FEE() {
	    return TOTAL_FEE;
	}

	public void setTOTAL_FEE(String tOTAL_FEE) {
	    TOTAL_FEE = tOTAL_FEE;
	}

	public String getNOTIFY_URL() {
	    return NOTIFY_URL;
	}

	public void setNOTIFY_URL(String nOTIFY_URL) {
	    NOTIFY_URL = nOTIFY_URL;
	}

	public String getIT_B_PAY() {
	    return IT_B_PAY;
	}

	public void setIT_B_PAY(String iT_B_PAY) {
	    IT_B_PAY = iT_B_PAY;
	}
}
