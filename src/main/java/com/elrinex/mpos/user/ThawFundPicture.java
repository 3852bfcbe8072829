/*
 * Stores one in-progress request as strings under fixed keys such as IDNEED, ORDERID, NAME, PHONE
 * and ID_NUMBER, plus three picture paths, in the private thawfundpicture preferences file.
 * Setters go through putCommint, which commits each value at once, and getters go through
 * getString, which returns an empty string for a missing key. A single lazily built instance from
 * getInstance holds the file handle and editor. clear wipes every key, so the next request starts
 * from empty values.
 */
package com.elrinex.mpos.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvora.base.BaseApp;

public class ThawFundPicture {

	/**
	 * Kept apart from the paperworkpicture file, so the ID_FRONT, ID_BACK and BANK_FRONT entries
	 * here are independent of the same-named ones there.
	 */
	private static final String PREFS_NAME = "thawfundpicture";
	private static ThawFundPicture pPicture = null;
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	
	public String getIdNeed() {
		return getString("IDNEED");
	}


	public void setIdNeed(String iDNEED) {
		putCommint("IDNEED", iDNEED);
	}


	public String getOrderID() {
	 	return getString("ORDERID");
	}

	public void setOrderID(String oRDERID) {
		putCommint("ORDERID", oRDERID);
	}
	
	public String getName(){
		return getString("NAME");
	}
	
	public void setName(String nAME){
		putCommint("NAME", nAME);
	}
	
	public String getPhone(){
		return getString("PHONE");
	}

	public void setIDNumber(String idNumber){
		putCommint("ID_NUMBER", idNumber);
	}
	
	public String getIDNumber(){
		return getString("ID_NUMBER");
	}
	
	public void setPhone(String pHONE){
		putCommint("PHONE", pHONE);
	}

	// ********************   图片路径  ********************
	public String getID_FRONT() {
		return getString("ID_FRONT");
	}

	public void setID_FRONT(String iD_FRONT) {
		putCommint("ID_FRONT", iD_FRONT);
	}

	public String getID_BACK() {
		return getString("ID_BACK");
	}


	public void setID_BACK(String iD_BACK) {
		putCommint("ID_BACK", iD_BACK);
	}


	public String getBANK_FRONT() {
		return getString("BANK_FRONT");
	}

	public void setBANK_FRONT(String bANK_FRONT) {
		putCommint("BANK_FRONT", bANK_FRONT);
	}
	// ****************************************************

	public static String getPrefsName() {
		return PREFS_NAME;
	}
	
	private ThawFundPicture(){
		settings = BaseApp.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
	}
	
	public static synchronized ThawFundPicture getInstance() {
		if (null == pPicture) {
			pPicture = new ThawFundPicture();
		}
		return pPicture;
	}
	/**
	 * 保存图片地址
	 * */
	public boolean putImageUrl(String step,String url){
		return putCommint(step, url);
	}
	/**
	 * 获取指定步骤的图片地址，需要传入地址参数
	 * */
	public String getIamgeUrl(String step){
		return getString(step);
	}
	
	private boolean putCommint(String key, String value) {
		boolean value_b = false;
		if (null != editor) {
			editor.putString(key, value);
			value_b = editor.commit();
		}
		return value_b;
	}
	
	private String getString(String extraKey) {
		String str = "";
		if (null != settings) {
			str = settings.getString(extraKey, "");
		}
		return str;
	}
	
	/**
	 * 清除所有数据
	 * */
	public void clear(){
		editor.clear().commit();
	}
}
