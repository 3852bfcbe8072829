/*
 * Caches four strings under the keys svrinfo, adlist, notelist and trdsvrlist in the private
 * ServerData preferences file. Each setter copies the value into a field and commits it to the
 * file. Each getter reads only the file and returns an empty string when nothing was saved.
 * getInstance hands out a lazily created shared instance.
 */
package com.elrinex.mpos.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvora.base.BaseApp;

/**
 * 数据缓存文件
 */
public class ServerData {
	private static final String PREFS_NAME = "ServerData";
	private static ServerData serverdata = null;
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	
	
	private String svrinfo;
	private String adlist;
	private String notelist;
	private String trdsvrlist;

	/**
	 * Reads the file rather than the field, so a value committed during an earlier run of the app
	 * is still returned.
	 */
	public String getSvrinfo() {
		return getString("svrinfo");
	}


	public void setSvrinfo(String svrinfo) {
		this.svrinfo = svrinfo;
		putCommint("svrinfo", svrinfo);
	}


	public String getAdlist() {
		return getString("adlist");
	}


	public void setAdlist(String adlist) {
		this.adlist = adlist;
		putCommint("adlist", adlist);
	}


	public String getNotelist() {
		return getString("notelist");
	}


	public void setNotelist(String notelist) {
		this.notelist = notelist;
		putCommint("notelist", notelist);
	}


	public String getTrdsvrlist() {
		return getString("trdsvrlist");
	}


	public void setTrdsvrlist(String trdsvrlist) {
		this.trdsvrlist = trdsvrlist;
		putCommint("trdsvrlist", trdsvrlist);
	}
	
	public static synchronized ServerData getInstance() {
		if (null == serverdata) {
			serverdata = new ServerData();
		}
		return serverdata;
	}
	
	/**
	 * Opens the file and its editor once, so BaseApp.mContext must be set before this runs.
	 */
	public ServerData(){
		settings = BaseApp.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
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
}
