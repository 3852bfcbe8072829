/*
 * Holds a gift's type code, value, and start and end dates as plain properties. The strings start
 * empty and the type starts at 0, so an unpopulated bean returns those instead of null.
 */
package com.renvora.bean;

public class GiftBean {
	private int giftType = 0;
	private String giftValue = "";
	private String giftStartDate = "";
	private String giftEndDate = "";
	public int getGiftType() {
		return giftType;
	}
	public void setGiftType(int giftType) {
		this.giftType = giftType;
	}
	public String getGiftValue() {
		return giftValue;
	}
	public void setGiftValue(String giftValue) {
		this.giftValue = giftValue;
	}
	public String getGiftStartDate() {
		return giftStartDate;
	}
	public void setGiftStartDate(String giftStartDate) {
		this.giftStartDate = giftStartDate;
	}
	public String getGiftEndDate() {
		return giftEndDate;
	}
	public void setGiftEndDate(String giftEndDate) {
		this.giftEndDate = giftEndDate;
	}
}
