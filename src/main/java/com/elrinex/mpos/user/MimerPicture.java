/*
 * Stores string values, which its own comments describe as image storage locations, in a separate
 * private SharedPreferences file named paperworkpicture, behind one lazily created instance.
 * Unlike BusinessInfo it keeps no mirror fields: every getter reads the file and every setter
 * commits at once. The generic putImageUrl and getIamgeUrl pair and the four fixed-key accessors
 * share one key space.
 */
package com.elrinex.mpos.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvora.base.BaseApp;

/**
 * 
 * @ClassName: MimerPicture
 * @Description: 本地持久化存储 sharedPreference应用;
 */
public class MimerPicture {
	private final static String PREFS_NAME = "paperworkpicture";
	/**
	 * Exposes the file name so other code can open the same preferences directly.
	 */
	public static String getPrefsName(){
		  return PREFS_NAME;
	}

	private MimerPicture() {
	}

	private static MimerPicture pPicture = null;

	/**
	 * Same lazy synchronized singleton as BusinessInfo; BaseApp.mContext must be set before the
	 * first call, since the field initializers use it.
	 */
	public static synchronized MimerPicture getInstance() {
		if (pPicture == null) {
			pPicture = new MimerPicture();
		}
		return pPicture;
	}

	SharedPreferences settings = BaseApp.mContext
			.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = settings.edit();

	/**
	 * 存储数据
	 * 
	 * @param key
	 * @param value
	 * @return 是否提交成功
	 */
	public boolean putImageUrl(String key, String value) {
		return putCommint(key, value);
	}

	/**
	 * 得到图片存储的位置
	 * 
	 * @param TAG
	 * @return 存储的位置，没有时为空串
	 */
	public String getIamgeUrl(String TAG){
		return getString(TAG);
	}
	/**
	 * 存储数据
	 *
	 * @return 是否提交成功
	 */
	private boolean putCommint(String TAG, String InfoStr) {
		if (editor != null) {
			editor.putString(TAG, InfoStr);
			return editor.commit();
		} else {
			return false;
		}
	}

	private String getString(String TAG) {
		if (settings != null)
			return settings.getString(TAG, "");
		else
			return "";
	}

	/**
	 * The fixed key "MIMER_DOOR" sits in the shared key space, so putImageUrl("MIMER_DOOR", v)
	 * sets the same entry; a missing key reads as "".
	 */
	public String getMIMER_DOOR() {
		return getString("MIMER_DOOR");
	}

	public void setMIMER_DOOR(String mIMER_DOOR) {
		putCommint("MIMER_DOOR", mIMER_DOOR);
	}

	public String getMIMER_ROOM() {
		return getString("MIMER_ROOM");
	}

	public void setMIMER_ROOM(String mIMER_ROOM) {
		putCommint("MIMER_ROOM", mIMER_ROOM);
	}

	public String getMIMER_TABLE() {
		return getString("MIMER_TABLE");
	}

	public void setMIMER_TABLE(String mIMER_TABLE) {
		putCommint("MIMER_TABLE", mIMER_TABLE);
	}

	public String getMIMER_LICENSE() {
		return getString("MIMER_LICENSE");
	}

	public void setMIMER_LICENSE(String mIMER_LICENSE) {
		putCommint("MIMER_LICENSE", mIMER_LICENSE);
	}
}
