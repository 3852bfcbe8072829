/*
 * Holds one address record as plain fields with getters and setters. The record has an int id, the
 * contact person, phone, street detail and region codes for province, city and district. The
 * adapters resolve these codes to names and use the id to mark the selected row. Because it is
 * Serializable, it can be put into an Intent or Bundle extra.
 */
package com.renvora.address.bean;

import java.io.Serializable;

/**
 * 地址管理
 */

public class Address implements Serializable {
	/**
	 * 地址id
	 */
	private int ADDRESS_ID;
	/**
	 * 地址
	 */
	private String ADDRESS_DETAIL;
	/**
	 * 联系电话
	 */
	private String PHONE;
	/**
	 * 联系人
	 */
	private String ACCEPT_PERSON;
	/**
	 * 省份编码
	 */
	private String PROVINCE;
	/**
	 * 城市编码
	 */
	private String CITY;
	
	/**
	 * District region code. The adapters treat null or empty as absent and skip its lookup.
	 */
	private String DISTRICT;

	public int getADDRESS_ID() {
		return ADDRESS_ID;
	}

	public String getADDRESS_DETAIL() {
		return ADDRESS_DETAIL;
	}

	public String getPHONE() {
		return PHONE;
	}

	public String getACCEPT_PERSON() {
		return ACCEPT_PERSON;
	}

	public String getPROVINCE() {
		return PROVINCE;
	}

	public String getCITY() {
		return CITY;
	}
	
	public String getDISTRICT() {
		return DISTRICT;
	}

	public void setADDRESS_ID(int aDDRESS_ID) {
		ADDRESS_ID = aDDRESS_ID;
	}

	public void setADDRESS_DETAIL(String aDDRESS_DETAIL) {
		ADDRESS_DETAIL = aDDRESS_DETAIL;
	}

	public void setPHONE(String pHONE) {
		PHONE = pHONE;
	}

	public void setACCEPT_PERSON(String aCCEPT_PERSON) {
		ACCEPT_PERSON = aCCEPT_PERSON;
	}

	public void setPROVINCE(String pROVINCE) {
		PROVINCE = pROVINCE;
	}

	public void setCITY(String cITY) {
		CITY = cITY;
	}
	
	public void setDISTRICT(String dISTRICT) {
		DISTRICT = dISTRICT;
	}
}
