/*
 * Plain data holder for one entry of GsonSvrDataBean.adlist. It has six string fields with
 * matching getter and setter pairs and no other logic. The field names are uppercase exactly as
 * written. Every field is null until its setter is called.
 */
package com.renvora.guide;

public class GsonADlistBean {
	private String EXCHANGE;
	private String TAG;
	private String SKIP_ADDRESS;
	private String ADID;
	private String IMAGE_BIG;
	private String IMAGE_SMAILL;
	public String getEXCHANGE() {
		return EXCHANGE;
	}
	public void setEXCHANGE(String eXCHANGE) {
		EXCHANGE = eXCHANGE;
	}
	public String getTAG() {
		return TAG;
	}
	public void setTAG(String tAG) {
		TAG = tAG;
	}
	public String getSKIP_ADDRESS() {
		return SKIP_ADDRESS;
	}
	public void setSKIP_ADDRESS(String sKIP_ADDRESS) {
		SKIP_ADDRESS = sKIP_ADDRESS;
	}
	public String getADID() {
		return ADID;
	}
	public void setADID(String aDID) {
		ADID = aDID;
	}
	public String getIMAGE_BIG() {
		return IMAGE_BIG;
	}
	public void setIMAGE_BIG(String iMAGE_BIG) {
		IMAGE_BIG = iMAGE_BIG;
	}
	public String getIMAGE_SMAILL() {
		return IMAGE_SMAILL;
	}
	public void setIMAGE_SMAILL(String iMAGE_SMAILL) {
		IMAGE_SMAILL = iMAGE_SMAILL;
	}
	
	
	
	
}
