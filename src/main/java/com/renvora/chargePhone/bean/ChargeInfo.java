/*
 * Plain serializable holder for one phone top-up's confirmation values; each field has a getter
 * and setter with no checks, so nulls and any numbers pass through unchanged.
 */
package com.renvora.chargePhone.bean;

import java.io.Serializable;

/**
 * A phone top-up being confirmed: number, carrier, amount, the balance available and the price.
 */
public class ChargeInfo implements Serializable {
	private String phonenum;
	private String source;
	/**
	 * amount is a whole number while cash and price are doubles, so only the latter two can hold
	 * fractional values.
	 */
	private int amount;
	private double cash;
	private double price;

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public double getCash() {
		return cash;
	}

	public void setCash(double cash) {
		this.cash = cash;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
