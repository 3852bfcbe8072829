package com.elrinex.mpos.bean;

/**
 * A code and its name, as the bank, province and city lists give them.
 */
public class EntityBean {
	private String CODE;
	private String NAME;

	public String getCODE() {
		return CODE;
	}

	public void setCODE(String cODE) {
		CODE = cODE;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String nAME) {
		NAME = nAME;
	}
}
