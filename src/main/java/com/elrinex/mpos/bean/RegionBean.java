/*
 * A serializable value holder for one region record, with nine text fields and a plain getter and
 * setter pair for each. toString prints all nine fields.
 */
package com.elrinex.mpos.bean;

import java.io.Serializable;

/**
 * Every field is a String, including the ones that look like ids, ranks or codes, so callers must
 * parse them themselves if they need numbers.
 */
public class RegionBean implements Serializable {

	private String REGION_ID;
	private String REGION_RANK;
	private String REGION_SUPERIOR_ID;
	private String COUNTRY_ID;
	private String VIRTUAL_REGION_SUPERIOR_ID;
	private String REGION_TYPE;
	private String REGION_NAME_PY_EN;
	private String REGION_NAME;
	private String REGION_TEL_AREA_CODE;

	public String getREGION_ID() {
		return REGION_ID;
	}

	public void setREGION_ID(String rEGION_ID) {
		// The parameter differs from the field only in the case of its first letter, so this bare
		// assignment writes the field without needing this.
		REGION_ID = rEGION_ID;
	}

	public String getREGION_RANK() {
		return REGION_RANK;
	}

	public void setREGION_RANK(String rEGION_RANK) {
		REGION_RANK = rEGION_RANK;
	}

	public String getREGION_SUPERIOR_ID() {
		return REGION_SUPERIOR_ID;
	}

	public void setREGION_SUPERIOR_ID(String rEGION_SUPERIOR_ID) {
		REGION_SUPERIOR_ID = rEGION_SUPERIOR_ID;
	}

	public String getCOUNTRY_ID() {
		return COUNTRY_ID;
	}

	public void setCOUNTRY_ID(String cOUNTRY_ID) {
		COUNTRY_ID = cOUNTRY_ID;
	}

	public String getVIRTUAL_REGION_SUPERIOR_ID() {
		return VIRTUAL_REGION_SUPERIOR_ID;
	}

	public void setVIRTUAL_REGION_SUPERIOR_ID(String vIRTUAL_REGION_SUPERIOR_ID) {
		VIRTUAL_REGION_SUPERIOR_ID = vIRTUAL_REGION_SUPERIOR_ID;
	}

	public String getREGION_TYPE() {
		return REGION_TYPE;
	}

	public void setREGION_TYPE(String rEGION_TYPE) {
		REGION_TYPE = rEGION_TYPE;
	}

	public String getREGION_NAME_PY_EN() {
		return REGION_NAME_PY_EN;
	}

	public void setREGION_NAME_PY_EN(String rEGION_NAME_PY_EN) {
		REGION_NAME_PY_EN = rEGION_NAME_PY_EN;
	}

	public String getREGION_NAME() {
		return REGION_NAME;
	}

	public void setREGION_NAME(String rEGION_NAME) {
		REGION_NAME = rEGION_NAME;
	}

	public String getREGION_TEL_AREA_CODE() {
		return REGION_TEL_AREA_CODE;
	}

	public void setREGION_TEL_AREA_CODE(String rEGION_TEL_AREA_CODE) {
		REGION_TEL_AREA_CODE = rEGION_TEL_AREA_CODE;
	}

	@Override
	public String toString() {
		// Null fields are printed as the word null inside quotes, so an unset name appears as
		// REGION_NAME='null', which looks the same as a stored string "null".
		return "RegionBean{" + "REGION_ID='" + REGION_ID + '\''
				+ ", REGION_RANK='" + REGION_RANK + '\''
				+ ", REGION_SUPERIOR_ID='" + REGION_SUPERIOR_ID + '\''
				+ ", COUNTRY_ID='" + COUNTRY_ID + '\''
				+ ", VIRTUAL_REGION_SUPERIOR_ID='"
				+ VIRTUAL_REGION_SUPERIOR_ID + '\'' + ", REGION_TYPE='"
				+ REGION_TYPE + '\'' + ", REGION_NAME_PY_EN='"
				+ REGION_NAME_PY_EN + '\'' + ", REGION_NAME='" + REGION_NAME
				+ '\'' + ", REGION_TEL_AREA_CODE='" + REGION_TEL_AREA_CODE
				+ '\'' + '}';
	}
}
