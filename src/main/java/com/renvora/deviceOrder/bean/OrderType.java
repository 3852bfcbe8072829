package com.renvora.deviceOrder.bean;

/**
 * An order-list filter: its label and the ORDER_TYPE code sent for it.
 */
public class OrderType {
	private final String title;
	private final String type;

	public OrderType(String title, String type) {
		this.title = title;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}
}
