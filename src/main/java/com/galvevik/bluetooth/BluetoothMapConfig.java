/*
 * Keeps a process-wide map from Bluetooth device name to MAC address in private SharedPreferences.
 * Only one instance exists, and it must be set up through initConfig before use. Until then,
 * writes return false and reads return an empty string.
 */
package com.galvevik.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class BluetoothMapConfig {
	
	private static final String PREFS_NAME = "BluetoothMapConfig";
	public static final String CONNECTTYPE = "CONNECT_TYPE";
	public static final String CONNECTTYPE_BLE = "CONNECT_TYPE_BLE";
	public static final String CONNECTTYPE_SPP = "CONNECT_TYPE_SPP";
	private static final String TAG = "BluetoothMapConfig";
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	
	private static final BluetoothMapConfig bConfig = new BluetoothMapConfig();
	private boolean isInit = false;
	
	/**
	 * A null value is still written, and SharedPreferences treats putString with null like a
	 * remove.
	 */
	public boolean putKeyValue(String btNameKey, String btMACValue) {
		if (TextUtils.isEmpty(btNameKey)) {
			return false;
		}
		return putCommint(btNameKey, btMACValue);
	}
	
	public String getValue(String btNameKey) {
		return TextUtils.isEmpty(btNameKey) ?  "" : getString(btNameKey);
	}
	
	
	
	
	private BluetoothMapConfig(){};
	
	public static BluetoothMapConfig getInstance() {
		return bConfig;
	}
	
	/**
	 * Only the first call takes effect, so the context from that call owns the preferences. Later
	 * calls with other contexts are ignored.
	 */
	public void initConfig(Context context) {
		if (!isInit) {
			settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			editor = settings.edit();
			isInit = true;
		}
	}
	
	
	/**
	 * Uses commit, which writes synchronously and returns whether the write succeeded. One shared
	 * editor serves every put.
	 */
	private boolean putCommint(String key, String value) {
		boolean commit = false;
		if (editor != null) {
			editor.putString(key, value);
			Log.e(TAG, key + " --> " + value);
			commit = editor.commit();
		}
		return commit;
	}
	
	/**
	 * A missing key and an uninitialised store both give "", which callers treat as no stored MAC.
	 */
	private String getString(String key) {
		if (settings != null && settings.contains(key)) {
			return settings.getString(key, "");
		}
		return "";
	}

	public boolean isInit() {
		return isInit;
	}


}
