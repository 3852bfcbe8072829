package com.renvora.profit.entity;

import java.util.List;

/**
 * The profits of one day (REQUEST_PROFIT reply).
 */
public class ProfitResult {
	private String DATE;
	private List<ProfitData> DATA;

	public String getDATE() {
		return DATE;
	}

	public List<ProfitData> getDATA() {
		return DATA;
	}
}
