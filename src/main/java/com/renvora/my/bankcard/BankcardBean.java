/*
 * Plain holder for one card record: eight string fields, each with a getter and a setter that read
 * or replace it directly with no checks.
 */
package com.renvora.my.bankcard;

public class BankcardBean {

	/**
	 * Every field starts as an empty string, so a getter returns "" rather than null unless a
	 * setter has stored null.
	 */
	private String AUTHCARD_ID = "";
	private String CARDNO = "";
	private String BANKNAME = "";
	private String BANKACCNAME = "";
	private String CARD_TYPE = "";
	private String STATUS = "";
	private String BANKCODE = "";
	private String CARDFLAG = "";
	
	
	
	public String getCARDFLAG() {
		return CARDFLAG;
	}
	public void setCARDFLAG(String cARDFLAG) {
		CARDFLAG = cARDFLAG;
	}
	public String getAUTHCARD_ID() {
		return AUTHCARD_ID;
	}
	public void setAUTHCARD_ID(String aUTHCARD_ID) {
		AUTHCARD_ID = aUTHCARD_ID;
	}
	public String getCARDNO() {
		return CARDNO;
	}
	public void setCARDNO(String cARDNO) {
		CARDNO = cARDNO;
	}
	public String getBANKNAME() {
		return BANKNAME;
	}
	public void setBANKNAME(String bANKNAME) {
		BANKNAME = bANKNAME;
	}
	public String getBANKACCNAME() {
		return BANKACCNAME;
	}
	public void setBANKACCNAME(String bANKACCNAME) {
		BANKACCNAME = bANKACCNAME;
	}
	public String getCARD_TYPE() {
		return CARD_TYPE;
	}
	public void setCARD_TYPE(String cARD_TYPE) {
		CARD_TYPE = cARD_TYPE;
	}
	public String getSTATUS() {
		return STATUS;
	}
	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}
	public String getBANKCODE() {
		return BANKCODE;
	}
	public void setBANKCODE(String bANKCODE) {
		BANKCODE = bANKCODE;
	}
	
	
}
