package com.renvora.myDevice.LogUtils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logcat helper of the native screens; the one-argument forms use the tag "mpos".
 */
public class LogUtil {
	private static final String TAG = "mpos";

	private LogUtil() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	/** Logs a JSON object indented, two spaces a level. */
	public static void debugJson(String tag, JSONObject json) {
		try {
			Log.d(tag, json == null ? "null" : json.toString(2));
		} catch (JSONException e) {
			Log.d(tag, json.toString());
		}
	}
}
