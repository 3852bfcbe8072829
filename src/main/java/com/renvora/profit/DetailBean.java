/*
 * Holds one earnings-detail record as strings. GainDetailActivity fills it with Gson from a
 * response body and reads it through the getters; AMOUNT and FEE are stored as whole hundredths
 * and become two-decimal text only when read.
 */
package com.renvora.profit;

import com.elrinex.mpos.tools.AppLogger;

public class DetailBean {

	/**
	 * Every field starts as an empty string, so a key the parsed JSON lacks still reads as ""
	 * rather than null.
	 */
	private String TIME = "";
	private String CARDNO = "";
	private String AMOUNT_BAL = "";
	private String ORDER = "";
	private String BANKNAME = "";
	private String AMOUNT = "";
	private String STATUS = "";//交易状态
	private String FEE = "";//手续费

	public String getTIME() {
		return TIME;
	}

	public String getCARDNO() {
		return CARDNO;
	}

	public String getAMOUNT_BAL() {
		return AMOUNT_BAL;
	}

	public String getORDER() {
		return ORDER;
	}

	public String getBANKNAME() {
		return BANKNAME;
	}

	/**
	 * Parses AMOUNT as an int and divides by 100, so "1234" gives "12.34" and "-150" gives
	 * "-1.50". An empty, decimal or out-of-int-range value is logged and yields "0.00".
	 */
	public String getAMOUNT() {
		String tmp = "0.00";
		try {
			double dd = (double) Integer.valueOf(AMOUNT) / 100.0;
			tmp = String.format("%.02f", dd);
		} catch (Exception e) {
			AppLogger.d("数据转换错误"+e.toString());
		}
		return tmp;
	}

	public String getSTATUS() {
		return STATUS;
	}
	
	/**
	 * Same conversion and fallback as getAMOUNT, applied to FEE.
	 */
	public String getFEE(){
		String tmp = "0.00";
		try {
			double dd = (double) Integer.valueOf(FEE) / 100.0;
			tmp = String.format("%.02f", dd);
		} catch (Exception e) {
			AppLogger.d("数据转换错误"+e.toString());
		}
		return tmp;
	}

	public void setTIME(String TIME) {
		this.TIME = TIME;
	}

	public void setCARDNO(String CARDNO) {
		this.CARDNO = CARDNO;
	}

	public void setAMOUNT_BAL(String AMOUNT_BAL) {
		this.AMOUNT_BAL = AMOUNT_BAL;
	}

	public void setORDER(String ORDER) {
		this.ORDER = ORDER;
	}

	public void setBANKNAME(String BANKNAME) {
		this.BANKNAME = BANKNAME;
	}

	public void setAMOUNT(String AMOUNT) {
		this.AMOUNT = AMOUNT;
	}

	public void setSTATUS(String STATUS) {
		this.STATUS = STATUS;
	}

	public void setFEE(String FEE) {
		this.FEE = FEE;
	}

}
