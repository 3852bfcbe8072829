/*
 * Holds device firmware file names and version strings, compares version strings, checks serial
 * numbers against a fixed list and numeric ranges, and records update flags per key. The static
 * helpers keep no state. putKeyValue and getValue go through the singleton from getInstance, whose
 * SharedPreferences and editor are opened when the class is first initialized, so BaseApp.mContext
 * must already be set by then. A key that was never written reads back as NEED_UPDATE.
 */
package com.renvora.businessdeal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.renvora.base.BaseApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigVersion {
	public static final String CORE_NAME = "core.bin";
	public static final String ZIP_200Q = "K200q.bin";
	public static final String BIN_NAME = "K21App.bin";

	public static final String BIN_200P = "V98MPJLM150818103";
	public static final String CORE_200P = "V98CR00S150801108";
	
	public static final String CORE_200Q = "V9ACR0QS160217205";
	public static final String BIN_200Q = "V9AJLZFM160311101";

	public static final String BIN_K100 = "V600000160129106";
	public static final String BIN_K100_NAME= "V600000160129106_encrypted.bin";
	
	/** 需要更新 */
	public static final String NEED_UPDATE = "0";
	/** 已经更新 */
	public static final String UPDATED = "1";
	
	private static final String TAG = "ConfigVersion"; 
	private static final String PREFS_NAME = "ConfigVersion";
	
	private static String[] testPSN = new String[]{"K2009999982", "K2002369718",
		"K2002339301","K2002339302","K2002339303","K2002339304","K2002339305","K2002339306","K2002339307","K2002339308","K2002339309","K2002339310"};
	
	/**
	 * Compares the six characters that start nine from the end of each string, e.g.
	 * "ABCDEFG123456789" gives "123456". Returns true only when the first argument's number is
	 * larger. Empty input, strings shorter than nine characters or non-numeric digits give false.
	 */
	public static boolean isNeedUpdate(String btDeviceType, String btVersion){
		boolean isUpdate = false;
		if(TextUtils.isEmpty(btDeviceType) || TextUtils.isEmpty(btVersion) 
				||btDeviceType.length() < 9 || btVersion.length() < 9){
			return isUpdate;
		}
		String sLocalType = btDeviceType.substring(btDeviceType.length() - 9, btDeviceType.length() - 9 + 6);
		String sPDAType = btVersion.substring(btVersion.length() - 9, btVersion.length() - 9 + 6);
		Log.e("ConfigVersion--localMM", "" + sLocalType);
		Log.e("ConfigVersion--posMM", "" + sPDAType);
		try {
			if (Long.parseLong(sLocalType) > Long.parseLong(sPDAType)) {
				isUpdate = true;
			}
		} catch (Exception e) {
			Log.e("ConfigVersion--isUpdate", e.toString());
		}
		return isUpdate;
	}

	/**
	 * A serial passes if any listed test serial contains it. Otherwise it must match K20023, then
	 * one character from the bracketed class, then four digits, and its last five digits must fall
	 * in one of two ranges. E.g. "K2002344200" ends in 44200, inside 44191..44610, so it passes.
	 */
	public static boolean checkPSSN(String sn){
		String sTmp;
		for(String str: testPSN){
			if(str.contains(sn)){
				return true;
			}
		}
		Pattern p = Pattern.compile("K20023[4,6,7,8]{1}[0-9]{4}");
		Matcher m = p.matcher(sn);
		boolean isMatch = m.matches();
		
		if(isMatch){
			try{
				sTmp = sn.substring(sn.length() - 5, sn.length());
				Long lInt = Long.parseLong(sTmp);
				if(checkBorder(lInt, "K2002344191", "K2002344610") || checkBorder(lInt, "K2002369718", "K2002388734")){
					isMatch = true;
				}else{
					isMatch = false;
				}
			}catch(Exception e){
				isMatch = false;
				Log.e("checkPSSN", "" + e.toString());
			}
		}else{
			return false;
		}
		return isMatch;
	}
	/**
	 * Both bounds are the last five digits of each serial, and both ends are inclusive.
	 */
	private static boolean checkBorder(long src, String lPssn, String rPssn){
		String sTmp = lPssn.substring(lPssn.length() - 5, lPssn.length());
		Long min = Long.parseLong(sTmp);
		sTmp = rPssn.substring(rPssn.length() - 5, rPssn.length());
		Long max = Long.parseLong(sTmp);
	
		if(src >= min && src <= max){
			return true;
		}
		return false;
	}
	
	public static void main(String[] args){

	}
	
	public boolean putKeyValue(String btNameKey, String update){
		if(TextUtils.isEmpty(btNameKey)){
			return false;
		}
		return putCommint(btNameKey, update);
	}
	
	public String getValue(String btNameKey){
		if(TextUtils.isEmpty(btNameKey)){
			return NEED_UPDATE;
		}
		return getString(btNameKey);
	}
	
	/**
	 * Opened when the singleton is built; the same editor is reused for every write.
	 */
	SharedPreferences settings=BaseApp.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);  
	SharedPreferences.Editor editor = settings.edit();  
	
	private final static ConfigVersion bConfig = new ConfigVersion();
	private ConfigVersion(){
		
	}
	
	public static ConfigVersion getInstance(){
		return bConfig;
	}
	
	/**
	 * Writes synchronously with commit and returns its result, or returns false when there is no
	 * editor.
	 */
	private boolean putCommint(String key, String value){
		boolean bRet = false;
		if(editor != null){
			editor.putString(key, value);
			bRet = editor.commit();
			Log.e(TAG, key + " --> " + value);
		}
		return bRet;
	}
	
	private String getString(String key){
		String rString = NEED_UPDATE;
		if(settings != null){
			if(settings.contains(key)){
				rString = settings.getString(key, "");
			}else{
				rString = NEED_UPDATE;
			}
		}
		return rString;
	}
}
