package com.renvora.businessdeal;

import java.io.Serializable;

/**
 * What ReadCardActivity is started for: the way (consume, balance, card number), the amount,
 * order, rate, whose account, the location, and for a card-number lookup the screen to hand the
 * result to.
 */
public class RequestReadCardBean implements Serializable {
	private String money;
	private String orderId;
	private String rateId;
	private int flag = -1;
	private String latitude;
	private String longitude;
	private int payWay = -1;
	private boolean inquire;
	private Class<?> aClass;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getRateId() {
		return rateId;
	}

	public void setRateId(String rateId) {
		this.rateId = rateId;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public int getPayWay() {
		return payWay;
	}

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	public void setInquire(boolean inquire) {
		this.inquire = inquire;
	}

	public Class<?> getaClass() {
		return aClass;
	}

	public void setaClass(Class<?> aClass) {
		this.aClass = aClass;
	}
}
