package com.renvora.chargePhone.bean;

/**
 * A top-up choice: its id and the amount in yuan.
 */
public class ChargeAmount {
	private final int id;
	private final int amount;

	public ChargeAmount(int id, int amount) {
		this.id = id;
		this.amount = amount;
	}

	public int getId() {
		return id;
	}

	public int getAmount() {
		return amount;
	}
}
