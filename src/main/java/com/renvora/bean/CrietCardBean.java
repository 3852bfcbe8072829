/*
 * Holds one bank card record: bank name and code, card number, holder name and two reminder
 * strings. It offers plain getters and setters with no checks or conversion, and every field
 * starts as null until set.
 */
package com.renvora.bean;

public class CrietCardBean {
	private String bankname;
	private String cardnum;
	private String holdername;
	private String bankcode;
	public void setBankcode(String bankcode) {
		this.bankcode = bankcode;
	}
	public String getBankcode() {
		return bankcode;
	}
	/**
	 * The two reminder strings are stored independently; neither is derived from the other.
	 */
	private String remind_tips;
	private String remind_str;
	
	
	public void setRemind_tips(String remind_tips) {
		this.remind_tips = remind_tips;
	}

	public String getRemind_tips() {
		return remind_tips;
	}

	public void setRemind_str(String remind_str) {
		this.remind_str = remind_str;
	}

	public String getRemind_str() {
		return remind_str;
	}

	public String getBankname() {
		return bankname;
	}
	
	public String getCardnum() {
		return cardnum;
	}
	
	public String getHoldername() {
		return holdername;
	}
	
	public void setBankname(String bankname) {
		this.bankname = bankname;
	}
	
	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}
	
	public void setHoldername(String holdername) {
		this.holdername = holdername;
	}

}
