package com.renvora.profit.entity;

/**
 * A trade-list filter: its label and the TYPE code sent for it.
 */
public class TradeType {
	private final String title;
	private final String type;

	public TradeType(String title, String type) {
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
