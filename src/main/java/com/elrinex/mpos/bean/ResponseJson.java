/*
 * String keys, each equal to its own constant name, for reading a socket JSON response.
 */
package com.elrinex.mpos.bean;

/**
* Socket Json应答数据Bean
*/
public class ResponseJson {
	
	public static final String DAT_BUSI = "DAT_BUSI";
	/**	8583数据*/
	public static final String DAT_8583 = "DAT_8583";
	
	public static final String DAT_STAT = "DAT_STAT";
	
	public static final String DAT_VER = "DAT_VER";
}
