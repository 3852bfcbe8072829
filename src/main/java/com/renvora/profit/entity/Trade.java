/*
 * Carries one page of trade records, a list of TradeData, with a total count and a page size; each
 * field has a plain getter and setter.
 */
package com.renvora.profit.entity;

import java.util.List;

public class Trade {
	private List<TradeData> TRADES;
	private int total;
	private int PAGESIZE;

	public List<TradeData> getTRADES() {
		return TRADES;
	}

	public void setTRADES(List<TradeData> tRADES) {
		TRADES = tRADES;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getPAGESIZE() {
		return PAGESIZE;
	}

	public void setPAGESIZE(int pAGESIZE) {
		PAGESIZE = pAGESIZE;
	}

}
