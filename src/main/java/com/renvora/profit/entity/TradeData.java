package com.renvora.profit.entity;

import java.util.List;

/**
 * The trades of one day (TRADE_LIST reply).
 */
public class TradeData {
	private String DATE;
	private List<TradeDetail> DATA;

	public String getDATE() {
		return DATE;
	}

	public List<TradeDetail> getDATA() {
		return DATA;
	}
}
