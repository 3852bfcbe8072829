/*
 * Stores string key/value pairs in a private SharedPreferences file through one shared instance.
 * initConfig must run once with a Context before any write or read takes effect. Until then,
 * putKeyValue returns false and getValue returns an empty string.
 */
package com.renvora.mpos.moduleimpl.pay.bluetooth.xgd;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class BluetoothMapConfig {

	private static final String TAG = "BluetoothMapConfig";
	private static final String PREFS_NAME = "BluetoothMapConfig";
	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static final BluetoothMapConfig bConfig = new BluetoothMapConfig();
	
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	
	/**
	 * Once set, later initConfig calls are ignored, even with a different Context.
	 */
	private boolean isInit = false;
	public static final String CONNECTTYPE_SPP ="CONNECT_TYPE_SPP";
	public static final String CONNECTTYPE_BLE ="CONNECT_TYPE_BLE";
	public static final String CONNECTTYPE ="CONNECT_TYPE";

	public boolean putKeyValue(String key,String value)
	{
		if(TextUtils.isEmpty(key))
		{
			return false;
		}
		return putCommint(key, value);

	}
	public String getValue(String key)
	{
		if(TextUtils.isEmpty(key))
		{
			return "";
		}
		return getString(key);

	}
	private BluetoothMapConfig()
	{

	}
	public static BluetoothMapConfig getInstance()
	{
		return bConfig;
	}
	public void initConfig(Context context)
	{
		if(!isInit)
		{
			settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			editor = settings.edit();
			isInit = true;
		}
	}
	private boolean putCommint(String key ,String value)
	{
		if(editor != null)
		{
			editor.putString(key, value);
			Log.e(TAG, key+" --> "+value);
			// commit writes synchronously and reports whether the store succeeded.
			return editor.commit();
		}
		return false;
	}
	
	private String getString(String name) {
		// An absent key and a key stored with an empty value both yield an empty string.
		if(settings != null && settings.contains(name))
		{
			return settings.getString(name, "");
		}
		return "";
	}
	
	public boolean isInit()
	{
		return isInit;
	}
}
