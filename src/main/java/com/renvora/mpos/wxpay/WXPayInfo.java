/*
 * Plain holder for the WeChat pay parameters returned by the server. WXPayActivity copies its
 * getters one by one into a PayReq.
 */
package com.renvora.mpos.wxpay;

/**
 * 微信支付信息
 */
public class WXPayInfo {

	private String APPID;
	/**
	 * All values are kept as Strings because each is assigned unchanged to a String field of
	 * PayReq.
	 */
	private String TIMESTAMP;
	private String NONCESTR;
	private String PACKAGE;
	private String PREPAYID;
	private String PARTNERID;
	/**
	 * Passed to PayReq.sign exactly as received; nothing in this class checks or computes it.
	 */
	private String SIGN;

	public String getAPPID() {
		return APPID;
	}

	public void setAPPID(String APPID) {
		this.APPID = APPID;
	}

	public String getTIMESTAMP() {
		return TIMESTAMP;
	}

	public void setTIMESTAMP(String TIMESTAMP) {
		this.TIMESTAMP = TIMESTAMP;
	}

	public String getNONCESTR() {
		return NONCESTR;
	}

	public void setNONCESTR(String NONCESTR) {
		this.NONCESTR = NONCESTR;
	}

	public String getPACKAGE() {
		return PACKAGE;
	}

	public void setPACKAGE(String PACKAGE) {
		this.PACKAGE = PACKAGE;
	}

	public String getPREPAYID() {
		return PREPAYID;
	}

	public void setPREPAYID(String PREPAYID) {
		this.PREPAYID = PREPAYID;
	}

	public String getPARTNERID() {
		return PARTNERID;
	}

	public void setPARTNERID(String PARTNERID) {
		this.PARTNERID = PARTNERID;
	}

	public String getSIGN() {
		return SIGN;
	}

	/**
	 * The text includes every field, SIGN among them, so whatever logs this string will contain
	 * the full pay parameters.
	 */
	@Override
	public String toString() {
		return "WXPayInfo{" +
				"APPID='" + APPID + '\'' +
				", TIMESTAMP='" + TIMESTAMP + '\'' +
				", NONCESTR='" + NONCESTR + '\'' +
				", PACKAGE='" + PACKAGE + '\'' +
				", PREPAYID='" + PREPAYID + '\'' +
				", PARTNERID='" + PARTNERID + '\'' +
				", SIGN='" + SIGN + '\'' +
				'}';
	}

	public void setSIGN(String SIGN) {
		this.SIGN = SIGN;
	}
}
