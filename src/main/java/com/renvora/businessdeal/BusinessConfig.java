/*
 * Keeps transaction and terminal parameters in a lazily created singleton, backed by a private
 * SharedPreferences file named by PREFS_NAME. Setters write to a field and commit the value
 * synchronously. Most getters read only from preferences. getBlacklist, getSignTime, getAid and
 * getRid return the field when it is non-empty and fall back to preferences otherwise. setKeyBody
 * is the one setter without a matching field. It parses JSON, stores two of its values as TEK1
 * entries, and then commits the raw string.
 */
package com.renvora.businessdeal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elrinex.mpos.tools.AppLogger;
import com.renvora.base.BaseApp;

import org.json.JSONObject;

public class BusinessConfig {

	/**
	 * 24 * 60 * 60 * 1000 gives 86,400,000 milliseconds. The trailing l makes the result a long.
	 */
	public static final long MAX_SIGN_TIME = 24 * 60 * 60 * 1000l;
	/**
	 * SharedPreferences文件名
	 */
	private static final String PREFS_NAME = "BusinessConfig";
	/**
	 * The single instance, created on the first getInstance call.
	 */
	private static BusinessConfig bConfig = null;
	/**
	 * 参数更新时间
	 */
	private String signTime = "";
	private String aid = "";
	private String blacklist = "";
	private String rid = "";
	private String keyBody = "";
	private String lastPos = "";

	private String TDK = "";
	private String TDK_CV = "";
	private String MAK = "";
	private String MAK_CV = "";
	private String TEK1_base = "";
	private String TEK1_CV_base = "";
	private String TEK2_CV_base = "";
	private String TEK2_base = "";
	private String TEK2_TEXT_base = "";
	private String AES_STR = "";
	
	/**
	 * 刷卡终端类型，默认为1
	 */
	private String cardType = "1";

	/**
	 * These are resolved during construction, so BaseApp.mContext must be set before the first
	 * getInstance. One editor is reused for every commit.
	 */
	SharedPreferences settings = BaseApp.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = settings.edit();

	private BusinessConfig() {
	}

	/**
	 * 获取刷卡终端类型
	 */
	public String getCardType() {
		// This reads preferences only, so before any setCardType it returns "" rather than the
		// field's "1".
		return getString("cardType");
	}

	/**
	 * 设置刷卡终端类型
	 */
	public void setCardType(String cardType) {
		this.cardType = cardType;
		putCommint("cardType", cardType);
	}	
	
	public String getMAK() {
		return getString("MAK");
	}

	public void setMAK(String MAK) {
		this.MAK = MAK;
		putCommint("MAK", MAK);
	}

	public String getMAK_CV() {
		return getString("MAK_CV");
	}

	public void setMAK_CV(String MAK_CV) {
		this.MAK_CV = MAK_CV;
		putCommint("MAK_CV", MAK_CV);
	}

	public String getTDK() {
		return getString("TDK");
	}

	public void setTDK(String TDK) {
		this.TDK = TDK;
		putCommint("TDK", TDK);
	}

	public String getTDK_CV() {
		return getString("TDK_CV");
	}

	public void setTDK_CV(String TDK_CV) {
		this.TDK_CV = TDK_CV;
		putCommint("TDK_CV", TDK_CV);
	}

	public String getAES_STR() {
		return getString("AES_STR");
	}

	public void setAES_STR(String AES_STR) {
		this.AES_STR = AES_STR;
		putCommint("AES_STR", AES_STR);
	}

	public String getTEK1_base() {
		return getString("TEK1_base");
	}

	public void setTEK1_base(String TEK1_base) {
		this.TEK1_base = TEK1_base;
		putCommint("TEK1_base", TEK1_base);
	}

	public String getTEK1_CV_base() {
		return getString("TEK1_CV_base");
	}

	public void setTEK1_CV_base(String TEK1_CV_base) {
		this.TEK1_CV_base = TEK1_CV_base;
		putCommint("TEK1_CV_base", TEK1_CV_base);
	}

	/**
	 * The TEK2 accessors use preference keys that end in "_base" although the method names do not.
	 * A getter and its setter must keep the same key.
	 */
	public String getTEK2_CV() {
		return getString("TEK2_CV_base");
	}

	public void setTEK2_CV(String TEK2_CV_base) {
		this.TEK2_CV_base = TEK2_CV_base;
		putCommint("TEK2_CV_base", TEK2_CV_base);
	}

	public String getTEK2() {
		return getString("TEK2_base");
	}

	public void setTEK2(String TEK2_base) {
		this.TEK2_base = TEK2_base;
		putCommint("TEK2_base", TEK2_base);
	}

	public String getTEK2_TEXT() {
		return getString("TEK2_TEXT_base");
	}

	public void setTEK2_TEXT(String TEK2_TEXT_base) {
		this.TEK2_TEXT_base = TEK2_TEXT_base;
		putCommint("TEK2_TEXT_base", TEK2_TEXT_base);
	}

	/**
	 * 获取上一次的POS标识
	 */
	public String getLastPos() {
		return getString("lastPos");
	}

	/**
	 * 设置上一次的POS标识
	 */
	public void setLastPos(String lastPos) {
		this.lastPos = lastPos;
		putCommint("lastPos", lastPos);
		AppLogger.e("setLastPos----->" + lastPos);
	}

	/**
	 * 获取黑名单。内存中为空时从SharedPreferences读取
	 * 
	 * @return
	 */
	public String getBlacklist() {
		// After a process restart the field is "" again, so the call falls through to the
		// committed value.
		if (!TextUtils.isEmpty(blacklist)) {
			return blacklist;
		}
		return getString("blacklist");
	}

	/**
	 * 设置黑名单，同时保存到SharedPreferences
	 * 
	 * @param blacklist
	 */
	public void setBlacklist(String blacklist) {
		this.blacklist = blacklist;
		putCommint("blacklist", blacklist);
	}

	/**
	 * 获取参数更新时间。内存中为空时从SharedPreferences读取，都为空时返回"0"
	 * 
	 * @return
	 */
	public String getSignTime() {
		// If the field is empty, the stored value is used. With nothing stored, the result is "0",
		// not "". For example, field "" and stored "123" give "123".
		return !TextUtils.isEmpty(signTime) ? signTime : TextUtils.isEmpty(getString("signTime")) ? "0"
				: getString("signTime");
	}

	/**
	 * 设置/更新参数更新时间。同时尝试把这些数据保存到文件，防止应用被回收后，数据丢失
	 * 
	 * @param signTime
	 */
	public void setSignTime(String signTime) {
		this.signTime = signTime;
		putCommint("signTime", signTime);
		AppLogger.e("setSignTime----->" + signTime);
	}

	/**
	 * 获取AID信息。内存中为空时从SharedPreferences读取
	 * 
	 * @return
	 */
	public String getAid() {
		return !TextUtils.isEmpty(aid) ? aid : getString("aid");
	}

	/**
	 * 设置AID信息。同时尝试把这些数据保存到文件，防止应用被回收后，数据丢失
	 * 
	 * @param aid
	 */
	public void setAid(String aid) {
		this.aid = aid;
		putCommint("aid", aid);
	}

	/**
	 * 获取RID信息。内存中为空时从SharedPreferences读取
	 * 
	 * @return
	 */
	public String getRid() {
		return !TextUtils.isEmpty(rid) ? rid : getString("rid");
	}

	/**
	 * 设置RID信息。同时尝试把这些数据保存到文件，防止应用被回收后，数据丢失
	 * 
	 * @param rid
	 */
	public void setRid(String rid) {
		this.rid = rid;
		putCommint("rid", rid);
	}

	/**
	 * 获取交易KEY参数
	 * 
	 * @return
	 */
	public String getKeyBody() {
		return getString("keyBody");
	}

	/**
	 * 设置交易参数
	 * 
	 * @param keyBody
	 * @return 设置是否成功
	 */
	public boolean setKeyBody(String keyBody) {
		// Invalid JSON throws before anything is written, and the method returns false. optString
		// yields "" for a missing key, so a body without ENC_TEK1 overwrites the stored TEK1 with
		// "". The result reflects only the keyBody commit.
		boolean flag = false;
		try {
			JSONObject obj = new JSONObject(keyBody);
			setTEK1_base(obj.optString("ENC_TEK1"));
			setTEK1_CV_base(obj.optString("CV_TEK1"));
			flag = putCommint("keyBody", keyBody);
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * The method is synchronized, so callers racing on first use still share one instance.
	 */
	public static synchronized BusinessConfig getInstance() {
		if (null == bConfig) {
			bConfig = new BusinessConfig();
		}
		return bConfig;
	}

	/**
	 * 提交数据
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	private boolean putCommint(String key, String value) {
		// commit writes synchronously and reports whether the write succeeded. A null editor also
		// gives false.
		boolean flag = false;
		if (null != editor) {
			editor.putString(key, value);
			flag = editor.commit();
		}
		return flag;
	}

	/**
	 * 读取数据
	 * 
	 * @param key
	 * @return
	 */
	private String getString(String key) {
		if (null != settings) {
			// A key that was never stored reads as "".
			return settings.getString(key, "");
		}
		return "";
	}
}
