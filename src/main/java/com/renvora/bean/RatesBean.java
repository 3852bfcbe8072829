/*
 * Holds one rate option built from string input; empty or unparseable values become 0 or an empty
 * string instead of throwing, and isChecked marks whether the option is selected.
 */
package com.renvora.bean;

import android.text.TextUtils;

public class RatesBean {
	private boolean isChecked = false;
	private double channelvalue = 0;
	private double channelrateceil = 0;;
	private double channelMinValue = 0;;
	private String rateID = "";
	private String rateMsg = "";
	public double getChannelMinValue() {
		return channelMinValue;
	}
	
	/**
	 * Expects a whole number in hundredths: "250" gives 250 / 100.0 = 2.5, while "2.5" fails
	 * Long.parseLong and stores 0.
	 */
	public void setChannelMinValue(String channelMinValue) {
		if(TextUtils.isEmpty(channelMinValue))
		{
			this.channelMinValue = 0;
		}else
		{
			try {
				this.channelMinValue = Long.parseLong(channelMinValue)/100.0;
			} catch (Exception e) {
				this.channelMinValue = 0;
			}
		}
	}
	
	public String getRateID() {
		return rateID;
	}
	
	public void setRateID(String rateID) {
		// Null or empty input is stored as "", so the getter never returns null.
		this.rateID = TextUtils.isEmpty(rateID)?"":rateID;
	}
	
	public String getRateMsg() {
		return rateMsg;
	}
	
	public void setRateMsg(String rateMsg) {
		this.rateMsg = TextUtils.isEmpty(rateMsg)?"":rateMsg;
	}
	
	public double getChannelvalue() {
		return channelvalue;
	}
	
	/**
	 * Unlike the other numeric setters, this one parses a decimal and does not divide by 100:
	 * "0.6" is stored as 0.6.
	 */
	public void setChannelvalue(String channelvalue) {
		if(TextUtils.isEmpty(channelvalue))
		{
			this.channelvalue = 0;
		}else
		{
			try {
				this.channelvalue = Double.parseDouble(channelvalue);
			} catch (Exception e) {
				this.channelvalue = 0;
			}
		}
	}
	
	public double getChannelrateceil() {
		return channelrateceil;
	}
	
	/**
	 * Uses the same hundredths conversion as the minimum value: "5000" becomes 50.0, and
	 * non-integer text becomes 0.
	 */
	public void setChannelrateceil(String channelrateceil) {
		if(TextUtils.isEmpty(channelrateceil))
		{
			this.channelrateceil = 0;
		}else
		{
			try {
				this.channelrateceil = Long.parseLong(channelrateceil)/100.0;
			} catch (Exception e) {
				this.channelrateceil = 0;
			}
		}
	}
	
	public boolean isChecked() {
		return isChecked;
	}
	
	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
