/*
 * Carries a page of profit data: a total count, a page number, a float sum and the list of
 * ProfitResult groups, the same element type ProfitAdapter displays.
 */
package com.renvora.profit.entity;

import java.util.List;

public class ProfitBody {
	private int TOTAL;
	private int PAGE;
	private float SUM;
	
	public int getTOTAL() {
		return TOTAL;
	}
	public void setTOTAL(int tOTAL) {
		TOTAL = tOTAL;
	}
	public int getPAGE() {
		return PAGE;
	}
	public void setPAGE(int pAGE) {
		PAGE = pAGE;
	}
	public float getSUM() {
		return SUM;
	}
	public void setSUM(float sUM) {
		SUM = sUM;
	}
	public List<ProfitResult> getPROFIT() {
		return PROFIT;
	}
	public void setPROFIT(List<ProfitResult> pROFIT) {
		PROFIT = pROFIT;
	}
	private List<ProfitResult> PROFIT;
	
}
