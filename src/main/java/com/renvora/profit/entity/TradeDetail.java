/*
 * Holds one trade record with every value kept as a string. Fee and amount are stored in fen, and
 * their getters return yuan text with two decimals; the other fields pass through unchanged, and
 * ID has only a getter.
 */
package com.renvora.profit.entity;

import com.elrinex.mpos.tools.AppLogger;

public class TradeDetail {
	private String ID;
	private String TYPE;
	private String TIME;
	private String FEE;// 单位为分
	private String ORDERID;
	private String AMOUNT;// 单位为分
	private String AMOUNT_BAL;
	private String TYPEMSG;

	public void setFEE(String fEE) {
		FEE = fEE;
	}

	public String getFEE() {
		String tmp = "0.00";
		try {
			// Worked case: "1234" becomes 12.34 and then "12.34"; null, "12.5" or a value past the
			// int range throws, is logged, and leaves "0.00".
			double dd = Integer.valueOf(FEE) / 100.0;
			tmp = String.format("%.02f", dd);
		} catch (Exception e) {
			AppLogger.d("数据转换错误" + e.toString());
		}

		return tmp;
	}

	public void setTYPEMSG(String tYPEMSG) {
		TYPEMSG = tYPEMSG;
	}

	public String getTYPEMSG() {
		return TYPEMSG;
	}

	public String getID() {
		return ID;
	}

	public void setTYPE(String TYPE) {
		this.TYPE = TYPE;
	}

	public String getTYPE() {
		return TYPE;
	}

	public String getTIME() {
		return TIME;
	}

	public void setTIME(String tIME) {
		TIME = tIME;
	}

	public String getORDERID() {
		return ORDERID;
	}

	public void setORDERID(String oRDERID) {
		ORDERID = oRDERID;
	}

	public String getAMOUNT_BAL() {
		return AMOUNT_BAL;
	}

	public void setAMOUNT_BAL(String aMOUNT_BAL) {
		AMOUNT_BAL = aMOUNT_BAL;
	}

	public String getAMOUNT() {
		String tmp = "0.00";
		try {
			// Same conversion as getFEE, so "5" gives "0.05".
			double dd = Integer.valueOf(AMOUNT) / 100.0;
			tmp = String.format("%.02f", dd);
		} catch (Exception e) {
			AppLogger.d("数据转换错误" + e.toString());
		}

		return tmp;
	}

	public void setAMOUNT(String aMOUNT) {
		AMOUNT = aMOUNT;
	}

}
