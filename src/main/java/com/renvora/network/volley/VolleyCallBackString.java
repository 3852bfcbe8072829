/*
 * String variant of the callback: the raw reply text goes unchanged to onResponse_Body, any
 * exception it throws is reported as code -2, and transport failures are reported as code -10 with
 * Volley's message appended.
 */
package com.renvora.network.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvora.myDevice.LogUtils.LogUtil;

import org.json.JSONException;

public abstract class VolleyCallBackString implements Response.Listener<String>, Response.ErrorListener{
	/**
	 * SDK 本身错误码
	 */
	public static final String VOLLEYERROR="-10";
	public static final String RESOLVEERROR="-2";

	@Override
	public void onErrorResponse(VolleyError error) {
		onResponse_Error(VOLLEYERROR, "网络错误，稍后重试!" + error.getMessage());
	};
	
	public abstract void onResponse_Error(String code, String msg);
	
	public abstract void onResponse_Body(String respString) throws JSONException ;
	
	@Override
	public void onResponse(String jsb) {
		try {
			LogUtil.e("rece <--" + jsb.toString());
			onResponse_Body(jsb);
		}catch (Exception e) {
			LogUtil.e("" + e.toString());
			onResponse_Error(RESOLVEERROR, "服务器繁忙，请稍候重试");
		}
	};
}
