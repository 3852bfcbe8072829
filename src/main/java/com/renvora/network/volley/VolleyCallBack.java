/*
 * Base listener for JSON replies that turns every outcome into one of two subclass callbacks.
 * Transport failures become code -10. A non-NACK reply with RetCode "0" goes to onResponse_Body, a
 * non-zero RetCode goes to onResponse_Error, and a NACK reply never reaches onResponse_Body. Any
 * exception while dispatching, including one thrown by onResponse_Body, becomes code -2. NACK
 * codes 10, 11 and 12 also drive app-wide login and version handling through BaseApp's static
 * LOGIN_OUT flag.
 */
package com.renvora.network.volley;

import android.content.DialogInterface;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.login.LoginActivity;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VolleyCallBack implements Response.Listener<JSONObject>, Response.ErrorListener{
	/**
	 * SDK 本身错误码
	 */
	public static final String VOLLEYERROR="-10";
	public static final String RESOLVEERROR="-2";

	@Override
	public void onErrorResponse(VolleyError error) {
		onResponse_Error(VOLLEYERROR, "网络错误，稍后重试!");
	};
	
	public abstract void onResponse_Error(String code, String msg);
	
	public abstract void onResponse_Body(int commandID , String tokenID ,JSONObject body) throws JSONException ;
	
	@Override
	public void onResponse(JSONObject jsb) {
		try {
			LogUtil.e("rece <--" + jsb.toString());
				// optString returns an empty string when RetCode is absent, so a missing code
				// counts as an error in both branches.
				if (CommandBean.NACK_RESP == jsb.optInt("CommandID")) {
					if (!"0".equals(jsb.optString("RetCode")))
						{onResponse_Error(jsb.optString("RetCode"), jsb.optString("ErrorMsg"));
							if("11".equals(jsb.optString("RetCode"))&&BaseActivity.GetTopActivity()!=null)
								BaseApp.checkAppVersion(BaseApp.mContext, true, false);
					}
					// Code 12 shows a non-cancelable dialog; confirming sets the account password
					// to empty, starts LoginActivity with FLAG_ACTIVITY_NEW_TASK because it starts
					// from the application context, then calls RemoveAll.
					if ("12".equals(jsb.optString("RetCode"))) {
						CustomDialog.Builder builder = new CustomDialog.Builder(BaseActivity.GetTopActivity());
						builder.setTitle("温馨提示");
						builder.setMessage(jsb.optString("ErrorMsg"));
						builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.cancel();
								AccountManager.getInstance().setUserPwd("");
								Intent intent = new Intent(BaseApp.mContext, LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								BaseApp.mContext.startActivity(intent);
								BaseActivity.RemoveAll();
							}
						});
								
						// Creating or showing the dialog can throw when no live top activity is
						// available, so the failure is only logged.
						try {
							CustomDialog dialog = builder.create();
							dialog.setCancelable(false);
							dialog.show();
						} catch (Exception e) {
							AppLogger.e("PersonalInformationActivity已退出");
						}
					}
					// Two successive code 10 replies trace as follows: the first sets LOGIN_OUT
					// and tries a background login; the second, with the flag set and
					// LoginActivity not on top, clears the flag and opens the login screen. Any
					// other NACK code resets the flag.
					if ("10".equals(jsb.optString("RetCode"))) {
						if (!BaseApp.LOGIN_OUT) {
							BaseApp.LOGIN_OUT = true;
							BaseApp.loginFromBackground(BaseApp.mContext, false,false);
						} else if (BaseApp.LOGIN_OUT&& (BaseActivity.GetTopActivity() == null || !BaseActivity.GetTopActivity().getClass().getSimpleName().equals(LoginActivity.class.getSimpleName()))) {
							BaseApp.LOGIN_OUT = false;
							BaseActivity.RemoveAll();
							Intent intent = new Intent(BaseApp.mContext, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							BaseApp.mContext.startActivity(intent);
						}
					} else 
					{BaseApp.LOGIN_OUT = false;}
				} else if (!"0".equals(jsb.optString("RetCode"))) {
					onResponse_Error(jsb.optString("RetCode"), jsb.optString("ErrorMsg"));
					if("11".equals(jsb.optString("RetCode")))
						BaseApp.checkAppVersion(BaseApp.mContext, true, false);
				} else {
					// optJSONObject gives null when Body is missing or not an object, so
					// subclasses must handle a null body.
					onResponse_Body(jsb.optInt("CommandID"), jsb.optString("TokenID"),
									jsb.optJSONObject("Body"));
				}
		}catch (Exception e) {
			LogUtil.e("" + e.toString());
			onResponse_Error(RESOLVEERROR, "服务器繁忙，请稍候重试");
		}
	};
}
