/*
 * Holds static, process-wide mutable state shared by the NFC reader: the pending amount and trade
 * type, flags saying whether a card read or PIN read is expected, preference and display holders,
 * and key material. clear resets the amount, trade type and isReadCard, but leaves isReadPwd
 * unchanged.
 */
package com.symedex.framework.swiper.nfc;

import android.content.SharedPreferences;

public class Constants {
	public static String mAMount = "0";
	public static byte mTradeType=(byte) 0x00;
	/**
	 * 是否在读卡状态
	 */
	public static boolean isReadCard = true;
	/**
	 * 是否在读密码状态
	 */
	public static boolean isReadPwd = false;
	
	public static SharedPreferences SP;
	
	public static final String KEY_LOCATION = "location";
	public static final String KEY_LONGTITUDE = "longtitude";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_ADDRESS = "address";
	public static int ALERT_WIDTH;
	public static int ALERT_HEIGHT;
	public static float DENSITY;
	/** 是否是测试环境 */
	public static boolean isTest = true;
	public static void clear(){
		
		mAMount = "0";
		mTradeType = (byte)0x00;
		isReadCard = true;
	}
	
	public static String PUBLICKEY="9411bb0a7ad5cf33dbd9ba51a5feedabca6e9874042bac5b2273173c6f2e914e97df6b2c19f91abe2ef767c8ca3204caa29831e9c7c2dc0a0f35c31c9cce37fe8d3fb2ac9c4296e14104b27cef1a47db218bb213b880617f8e449d0f0310dc89627e695114fb197184afa415903be9e92a3b39b553ae078dc42946c81ab06105";
	public static String PUBLICEXP="10001";
}
