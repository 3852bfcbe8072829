/*
 * Asks the server for a verification code for a phone number and shows the server's reply as a
 * toast. A single static progress dialog, attached to whatever BaseActivity reports as the top
 * activity, is replaced by each showProgress and closed by dismissProgress. Both request callbacks
 * call dismissProgress.
 */
package com.renvora.utils;

import android.widget.Toast;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.renvora.base.BaseActivity;
import com.renvora.businessdeal.CustomProgressDialog;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageVertifyCodeUtil {


	/**
	 * One dialog shared across all activities. A new show cancels the previous one before
	 * replacing it.
	 */
	private static CustomProgressDialog progressDialog;

	public static void getVoiceVerificationByPhone(String phone,
			final BaseActivity activity) {
		showProgress();
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", phone);
			json.put("IDENTTYPE", "3");
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}

		JSONObject entity = WebJsonHelper.webJson(CommandBean.GET_IDENTCODE,
				json);
		activity.showProgress(activity);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				MessageVertifyCodeUtil.dismissProgress();
				Toast.makeText(activity, ErrorMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				MessageVertifyCodeUtil.dismissProgress();
			
				Toast.makeText(activity, body.optString("MESSAGE"),Toast.LENGTH_SHORT).show();
				
			}
		});
	}

	/**
	 * 显示网络加载框
	 */
	public static void showProgress() {
		showProgress(null);
	}

	/**
	 * 显示网络排队
	 * 
	 * @param msg
	 */

	public static void showProgress(String msg) {
		// With no top activity, nothing is shown and any earlier dialog stays as it is.
		if (BaseActivity.GetTopActivity() != null) {
			if (progressDialog != null)
				progressDialog.cancel();
			progressDialog = new CustomProgressDialog(BaseActivity.GetTopActivity(), msg);
			progressDialog.setCanceledOnTouchOutside(false);
			// The dialog cannot be dismissed by touch or the back key, so only dismissProgress or
			// a later showProgress closes it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * 关闭网络排队
	 */
	public static void dismissProgress() {
		// The reference is kept after dismissal, so calling this again is harmless and the next
		// showProgress cancels the old instance.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

}
