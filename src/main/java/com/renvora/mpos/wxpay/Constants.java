/*
 * Holds the WeChat app ID, merchant ID and API key as string constants.
 */
package com.renvora.mpos.wxpay;

public class Constants {

	public static final String APP_ID = "YOUR_WX_APP_ID";

	public static final String MCH_ID = "YOUR_MCH_ID";

	public static final String API_KEY = "YOUR_API_KEY";

}
