/*
 * Persists the state of a document-photo capture flow as strings in a private SharedPreferences
 * file. It holds picture paths, per-step completion flags, recognition and audit values, cached ID
 * and card numbers, a cardholder name and a reason text. Every setter funnels into putCommint,
 * which writes one key and commits it at once, and every getter funnels into getString, which
 * yields an empty string for a missing key. One lazily created instance from getInstance owns the
 * preferences handle and editor, so all callers of getInstance share the same stored values.
 */
package com.elrinex.mpos.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvora.base.BaseApp;

public class PaperworkPicture {

	/**
	 * Preferences file name. Because it differs from the names of the other caches, keys such as
	 * ID_FRONT here are separate from same-named keys in those files.
	 */
	private static final String PREFS_NAME = "paperworkpicture";
	private static PaperworkPicture pPicture = null;
	/**
	 * Opened once in the constructor. The editor beside it is reused for every write, and since
	 * each write commits immediately, no edits stay pending between calls.
	 */
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	
	/**
	 * As with the other setters, the commit result is dropped; only putImageUrl returns it to the
	 * caller.
	 */
	public void setID_CASH_FRONT(String ID__CASH_FRONT) { putCommint("id_cash_front", ID__CASH_FRONT); }
	
	public void setBANK_CASH_FRONT(String BANK_CASH_FRONT){ putCommint("bank_cash_front", BANK_CASH_FRONT); }
	/**
	 * 获取证件-手持身份证拍照图片地址
	 * */
	public String getID_CASH_FRONT(){ return getString("id_cash_front"); }
	
	public String getBANK_CASH_FRONT(){return getString("bank_cash_front");}
	/**
	 * 保存目前录入第几项数据，仅针对补全信息Cash
	 * */
	public void setIs_cash_front_ok(String is_cash_front_ok) {
		putCommint("is_cash_front_ok", is_cash_front_ok);
	}
	
	public String getIs_cash_front_ok(){
		return getString("is_cash_front_ok");
	}
	
	public void setIs_front_ok(String is_front_ok) {
		putCommint("is_front_ok", is_front_ok);
	}
	
	public String getIs_front_ok(){
		return getString("is_front_ok");
	}
	
	public void setIs_back_ok(String is_back_ok) {
		putCommint("is_back_ok", is_back_ok);
	}
	
	public String getIs_back_ok(){
		return getString("is_back_ok");
	}
	
	/**
	 * 保存持卡人的名称
	 * */
	public void setUSER_NAME(String USER_NAME){
		putCommint("USER_NAME", USER_NAME);
	}
	public String getUSER_NAME(){
		return getString("USER_NAME");
	}
	/**
	 * ********************************补全积分信息**********************************
	 * */
	/**
	 * 缓存身份证号
	 * */
	public void setCacheIdNo(String cacheIdNo){
		putCommint("cacheIdNo", cacheIdNo);
	}
	/**
	 * 缓存卡号
	 * */
	public void setCacheCardNo(String cacheCardNo){
		putCommint("cacheCardNo", cacheCardNo);
	}
	/**
	 * 缓存是否识别了身份证人面（1识别，0没有）
	 * */
	public void setCacheIsID_BACK_REC(String cacheIsID_BACK_REC){
		putCommint("cacheIsID_BACK_REC", cacheIsID_BACK_REC);
	}
	/**
	 * 缓存是否识别了身份证国徽
	 * */
	public void setCacheIsID_FRONT_REC(String cacheIsID_FRONT_REC){
		putCommint("cacheIsID_FRONT_REC", cacheIsID_FRONT_REC);
	}
	public void setCacheIsBANK_FRONT_REC(String cacheIsBANK_FRONT_REC){
		putCommint("cacheIsBANK_FRONT_REC", cacheIsBANK_FRONT_REC);
	}
	public String getCacheIdNo(){
		return getString("cacheIdNo");
	}
	public String getCacheCardNo(){
		return getString("cacheCardNo");
	}
	public String getCacheIsID_BACK_REC(){
		return getString("cacheIsID_BACK_REC");
	}
	public String getCacheIsID_FRONT_REC(){
		return getString("cacheIsID_FRONT_REC");
	}
	public String getCacheIsBANK_FRONT_REC(){
		return getString("cacheIsBANK_FRONT_REC");
	}
	
	public void setREASON(String REASON){
		putCommint("REASON", REASON);
	}
	
	public String getREASON(){ return getString("REASON");}
	
	/******************************补全信息 END**************************************/
	public void setID_FRONT_AUDIT(String ID_FRONT_AUDIT){
		putCommint("ID_FRONT_AUDIT", ID_FRONT_AUDIT);
	}
	
	public void setID_BACK_AUDIT(String ID_BACK_AUDIT){
		putCommint("ID_BACK_AUDIT", ID_BACK_AUDIT);
	}
	
	public void setBANK_FRONT_AUDIT(String BANK_FRONT_AUDIT){
		putCommint("BANK_FRONT_AUDIT", BANK_FRONT_AUDIT);
	}
	
	public void setHAND_IDCARD_AUDIT(String HAND_IDCARD_AUDIT){
		putCommint("HAND_IDCARD_AUDIT", HAND_IDCARD_AUDIT);
	}
	
	public String getID_FRONT_AUDIT(){
		return getString("ID_FRONT_AUDIT");
	}
	
	public String getID_BACK_AUDIT(){
		return getString("ID_BACK_AUDIT");
	}
	
	public String getBANK_FRONT_AUDIT(){
		return getString("BANK_FRONT_AUDIT");
	}
	
	public String getHAND_IDCARD_AUDIT(){
		return getString("HAND_IDCARD_AUDIT");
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

	public String getHAND_IDCARD() {
		return getString("HAND_IDCARD");
	}

	public void setHAND_IDCARD(String hAND_IDCARD) {
		putCommint("HAND_IDCARD", hAND_IDCARD);
	}
	// ****************************************************

	public static String getPrefsName() {
		return PREFS_NAME;
	}
	
	/**
	 * Private so instances come only from getInstance. BaseApp.mContext must already be set before
	 * the first call, because the file is opened here.
	 */
	private PaperworkPicture(){
		settings = BaseApp.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
	}
	
	/**
	 * Synchronized so threads racing on the first call cannot each build an instance with its own
	 * editor.
	 */
	public static synchronized PaperworkPicture getInstance() {
		if (null == pPicture) {
			pPicture = new PaperworkPicture();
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
	
	/**
	 * Commits synchronously on the calling thread and returns true only when the write reached
	 * storage. A null value makes putString remove the key, so the matching getter then returns an
	 * empty string.
	 */
	private boolean putCommint(String key, String value) {
		boolean value_b = false;
		if (null != editor) {
			editor.putString(key, value);
			value_b = editor.commit();
		}
		return value_b;
	}
	
	/**
	 * Never returns null for an absent key, because the default is an empty string, so callers
	 * test for emptiness rather than null.
	 */
	private String getString(String extraKey) {
		String str = "";
		if (null != settings) {
			str = settings.getString(extraKey, "");
		}
		return str;
	}
}
