/*
 * Holds cash, balance and profit values as strings, returned exactly as set with no parsing or
 * unit conversion.
 */
package com.renvora.profit.entity;

public class UserBalanceQuery {

	private String CASH;
	private String BALANCE;
	private String PROFIT;

	public String getCASH() {
		return CASH;
	}

	public void setCASH(String cASH) {
		CASH = cASH;
	}

	public String getBALANCE() {
		return BALANCE;
	}

	public void setBALANCE(String bALANCE) {
		BALANCE = bALANCE;
	}

	public String getPROFIT() {
		return PROFIT;
	}

	public void setPROFIT(String pROFIT) {
		PROFIT = pROFIT;
	}

}
