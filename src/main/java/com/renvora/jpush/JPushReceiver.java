/*
 * Receives JPush broadcasts and reacts according to the action. Custom messages may be shown as a
 * Toast, arriving notifications set unread flags and send an app broadcast, and opened
 * notifications route to a screen. For an opened notification, it reads openlink and id from the
 * JSON extra. It passes them to JPushOpenLink when the main screen already exists or a gesture
 * lock is set, and stacks the gesture check over the top activity. Otherwise it sends the user to
 * login with the push extras attached. Connection changes and rich push callbacks are only logged.
 */
package com.renvora.jpush;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.elrinex.mpos.tools.AppLogger;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.gestureLock.activity.CheckGestureLockActivity;
import com.renvora.gestureLock.utils.LockPatternUtils;
import com.renvora.login.LoginActivity;
import com.renvora.main.MainFragmentActivity;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.utils.JPushUtil;
import com.renvora.utils.MsgTypeConstance;
import com.renvora.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// printBundle runs before any action check, so the bundle is read for every broadcast this
		// receiver gets.
		AppLogger.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// 接收到自定义消息
			AppLogger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			AppLogger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			AppLogger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			handleNoties(context, intent);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			try {
				// 消息的Extra格式如下
				// { "needlogin":"", "openlink":"", "id":""}
				String str = bundle.getString(JPushInterface.EXTRA_EXTRA);
				// optString yields "" for a missing key, so an absent field becomes an empty
				// string rather than an error.
				JSONObject jsonObject = NBSJSONObjectInstrumentation.init(str);
				jsonObject.optString("needlogin");
				String openlink = jsonObject.optString("openlink");
				String id = jsonObject.optString("id");
				AppLogger.d(TAG, "[MyReceiver] 用户点击打开了通知 " +  "id"  + "---->" +id);
				// 主界面已存在或已设置手势锁时直接打开对应界面，否则先进入登录界面
				Intent i = new Intent();
				if (BaseActivity.hasActivity(MainFragmentActivity.class.getSimpleName())
						|| LockPatternUtils.hasSetGesture(context)) {

					Log.v(TAG, "id----->"+id);
					// Integer.valueOf throws NumberFormatException for an empty or non-numeric
					// openlink. The catch below logs it, and no screen opens.
					JPushOpenLink.toActivity(context, Integer.valueOf(openlink), id);

					// 已设置手势锁时弹出手势解锁界面
					if (LockPatternUtils.hasSetGesture(context)) {
						Activity activity1 = BaseActivity.GetTopActivity();
						if (activity1 != null) {
							// This runs after toActivity, so the lock screen starts over whatever
							// activity is on top at that moment. When the foreground state manager
							// excludes that activity, no lock screen is pushed.
							if(!AppForegroundStateManager.getInstance().isExcludeActivity(activity1)){
								Intent intent1 = new Intent(activity1, CheckGestureLockActivity.class);
								intent1.putExtra("from", 2);
								activity1.startActivity(intent1);
							}
						}
					}

				} else {
					i.setClass(context, LoginActivity.class);
					// Forwarding the whole push bundle gives the login screen the original
					// notification extras.
					i.putExtras(bundle);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			} catch (Exception e) {
				AppLogger.e(e.toString());
			}

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			AppLogger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			AppLogger.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			AppLogger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	private static void toActivity() {
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// Only the two known non-string keys are read with typed getters. Any other non-string
		// value comes back from getString as null.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void handleNoties(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			try {
				JSONObject json = NBSJSONObjectInstrumentation.init(extra);
				// Unlike optString, getString throws JSONException when openlink is absent, so
				// both the flags and the broadcast below are skipped.
				String openlink = json.getString("openlink");
				if(openlink.equals(MsgTypeConstance.TYPE_MSG_PERSONAL)){    // 帐号留言
					PreferenceUtils.setHasMsg(context, true);
					LogUtil.d(TAG, "TYPE_MSG_PERSONAL openlink-->" + openlink);
				}else if(openlink.equals(MsgTypeConstance.TYPE_MSG_SALE)){   // 卖家留言
					PreferenceUtils.setHasSale(context, true);
					LogUtil.d(TAG, "TYPE_MSG_SALE openlink-->" + openlink);
				}
				else if(openlink.equals(MsgTypeConstance.TYPE_MSG_NOTI)){   // 系统消息
					PreferenceUtils.setHasNoti(context, true);
					LogUtil.d(TAG, "TYPE_MSG_NOTI openlink-->" + openlink);
				}
				
				// The broadcast is sent for every parsed notification, including openlink values
				// that set no flag, so listeners can refresh.
				context.sendBroadcast(new Intent("com.renvora.ACTION.ACTION_NOTIFI_RECEIVED"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 主界面在前台时以 Toast 显示自定义消息的附加内容
	private void processCustomMessage(Context context, Bundle bundle) {
		 if (MainFragmentActivity.isForeground) {
			bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			if (!JPushUtil.isEmpty(extras)) {
				AppLogger.e(TAG, "推送消息" + extras);
				// Uses the application context held by BaseApp rather than the receiver's own
				// context.
				Toast.makeText(BaseApp.mContext, extras, Toast.LENGTH_LONG).show();
			}
		}
	}

}
