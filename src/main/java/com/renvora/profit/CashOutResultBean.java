/*
 * Holds the result of a withdrawal as ready-to-display strings. It travels as a Serializable
 * Intent extra under "ResultBean" to CashOutSuccessActivity, which copies each getter into one
 * text view.
 */
package com.renvora.profit;

import java.io.Serializable;

/**
 * Serializable is what lets the bean be put into an Intent and read back with
 * getSerializableExtra.
 */
public class CashOutResultBean implements Serializable{
	
	/**
	 * All fields are plain strings with no parsing or formatting. Callers must supply amounts and
	 * times already formatted for display.
	 */
	private String add_account_time;
	private String bank_name;
	/**
	 * This is shown in the success screen's tv_add_amount, which is kept apart from
	 * cash_out_amount, the amount requested.
	 */
	private String add_account_amount;
	private String fee;
	private String cash_out_amount;
	private String cash_out_type;
	private String cash_out_time;
	public String getAdd_account_time() {
		return add_account_time;
	}
	public void setAdd_account_time(String add_account_time) {
		this.add_account_time = add_account_time;
	}
	public String getBank_name() {
		return bank_name;
	}
	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}
	public String getAdd_account_amount() {
		return add_account_amount;
	}
	public void setAdd_account_amount(String add_account_amount) {
		this.add_account_amount = add_account_amount;
	}
	public String getFee() {
		return fee;
	}
	public void setFee(String fee) {
		this.fee = fee;
	}
	public String getCash_out_amount() {
		return cash_out_amount;
	}
	public void setCash_out_amount(String cash_out_amount) {
		this.cash_out_amount = cash_out_amount;
	}
	public String getCash_out_type() {
		return cash_out_type;
	}
	public void setCash_out_type(String cash_out_type) {
		this.cash_out_type = cash_out_type;
	}
	public String getCash_out_time() {
		return cash_out_time;
	}
	public void setCash_out_time(String cash_out_time) {
		this.cash_out_time = cash_out_time;
	}
}
