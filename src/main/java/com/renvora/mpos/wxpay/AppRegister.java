/*
 * Receiver that, on each broadcast it gets, registers the WeChat app ID from Constants with the
 * WeChat SDK.
 */
package com.renvora.mpos.wxpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// 将该app注册到微信
		WXAPIFactory.createWXAPI(context, null).registerApp(Constants.APP_ID);
	}
}
