package com.renvora.buyOfficialPosition.bean;

/**
 * An official position on offer: its name, level and the points it costs for a day, a week and a
 * month.
 */
public class OfferBean {
	private String name;
	private String level;
	private String day;
	private String week;
	private String month;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}
}
