/*
 * Holds the mutable state of one card transaction: its result status, pay way, which user it is
 * for, the packed trade JSON, an error description, a sign and a card number. The Integer
 * constants provide the values for payWay and payPeople. The constructor starts every transaction
 * as PAY_FAIL, paid by balance, for the user's own account, with empty strings instead of nulls.
 */
package com.renvora.businessdeal;

public class BusinessDealBean {
	/**
	 * 支付方式
	 */
	public final static Integer PAY_CONSUME = 1;// 消费支付

	public final static Integer PAY_BALANCE = 2;// 余额支付

	public final static Integer PAY_REVOCATION = 3;// 撤销

	public final static Integer SGIN = 4;

	public final static Integer INIT = 5;

	public final static Integer PAY_TAKE_CARD_NUM = 6;

	/**
	 * These constants reuse the numbers 1 to 3 already used by the pay-way constants. A value only
	 * has meaning together with the field it is stored in.
	 */
	public final static Integer MICROMER_OWN = 1;// 交易用户为自己

	public final static Integer MICROMER_XW = 2;

	public final static Integer REMAIN = 3;// 剩余额度

	/**
	 * 交易状态
	 */
	public enum PayStatus {
		PAY_FAIL, PAY_ING, PAY_SUCCESS, OFFLINE, PAY_CANCEL;
	}

	private PayStatus payStatus;// 刷卡结果

	private Integer payWay;// 支付方式

	private Integer payPeople;// 交易用户

	private String tradeJsonStr;// 打包交易json字符串

	private String description;// 异常描述

	private String sign;// 签名

	private String carNum;// 卡号

	public BusinessDealBean() {
		// 初始化
		this.payStatus = PayStatus.PAY_FAIL;
		this.payWay = PAY_BALANCE;
		this.payPeople = MICROMER_OWN;
		tradeJsonStr = "";
		description = "";
		sign = "";
		carNum = "";
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTradeJsonStr() {
		return tradeJsonStr;
	}

	public void setTradeJsonStr(String tradeJsonStr) {
		this.tradeJsonStr = tradeJsonStr;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public PayStatus getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(PayStatus payStatus) {
		this.payStatus = payStatus;
	}

	public Integer getPayWay() {
		return payWay;
	}

	public void setPayWay(Integer payWay) {
		this.payWay = payWay;
	}

	public Integer getPayPeople() {
		return payPeople;
	}

	public void setPayPeople(Integer payPeople) {
		this.payPeople = payPeople;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

}
