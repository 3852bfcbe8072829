/*
 * One profit record, drawn as a child row by ProfitAdapter, which joins user and type names,
 * prints the amount with a plus sign, shows the status name and formats the date through
 * getInterval.
 */
package com.renvora.profit.entity;

public class ProfitData {
	private String PROFIT_TYPE_NAME;//收益类型名称
	private String USER_NAME;//对方名字
	private double PROFIT_AMOUNT;//分润的金额
	private String PROFIT_DATE;//获得分润的时间
	private String STATUS;//分润状态
	private String STATUS_NAME;//分润状态名称
	public double getPROFIT_AMOUNT() {
		return PROFIT_AMOUNT;
	}
	/**
	 * The float argument is widened into the double field that the getter returns.
	 */
	public void setPROFIT_AMOUNT(float pROFIT_AMOUNT) {
		PROFIT_AMOUNT = pROFIT_AMOUNT;
	}
	public String getPROFIT_DATE() {
		return PROFIT_DATE;
	}
	/**
	 * Must follow yyyy-MM-dd HH:mm:ss, because ProfitAdapter passes it to getInterval.
	 */
	public void setPROFIT_DATE(String pROFIT_DATE) {
		PROFIT_DATE = pROFIT_DATE;
	}
	public String getPROFIT_TYPE_NAME() {
		return PROFIT_TYPE_NAME;
	}
	public void setPROFIT_TYPE_NAME(String pROFIT_TYPE_NAME) {
		PROFIT_TYPE_NAME = pROFIT_TYPE_NAME;
	}
	public String getUSER_NAME() {
		return USER_NAME;
	}
	public void setUSER_NAME(String uSER_NAME) {
		USER_NAME = uSER_NAME;
	}
	public String getSTATUS() {
		return STATUS;
	}
	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}
	public String getSTATUS_NAME() {
		return STATUS_NAME;
	}
	public void setSTATUS_NAME(String sTATUS_NAME) {
		STATUS_NAME = sTATUS_NAME;
	}
	
}
