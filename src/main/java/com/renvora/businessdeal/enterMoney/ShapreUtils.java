/*
 * Persists a few string and boolean values in the SharedPreferences file "statues", opened with
 * mode 0 (private). Each setter updates its field and commits synchronously, and each getter
 * re-reads the stored value, so the fields only mirror the last value read or written. COUNT is
 * stored under the current bInfo user name, so each user keeps a separate count, while the
 * bind-card tip flag is keyed by phone number.
 */
package com.renvora.businessdeal.enterMoney;

import android.content.SharedPreferences;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseApp;

public class ShapreUtils {
    private static final String PREFS_NAME = "statues";
    private String COUNT = "";
    private String DATE = "";
    private String current_second = "";
    private String end_second = "";
    private String isSuccess;

    /**
     * These initialisers run on construction, so BaseApp.mContext must already be set when a
     * ShapreUtils is created.
     */
    SharedPreferences settings = BaseApp.mContext.getSharedPreferences(PREFS_NAME,
            0);
    /**
     * All writes go through this editor, which stays bound to the preferences obtained above even
     * if setSettings later replaces the instance used for reads.
     */
    SharedPreferences.Editor editor = settings.edit();

    public void setCurrent_second(String current_second) {
        this.current_second = current_second;
        putCommint("START",current_second);
    }

    public void setEnd_second(String end_second) {
        this.end_second = end_second;
        putCommint("END",end_second);
    }

    public String getCurrent_second() {
        current_second = getString("START");
        return current_second;
    }

    public String getEnd_second() {
        end_second = getString("END");
        return end_second;
    }

    public void setIsSuccess(String isSuccess) {
        this.isSuccess = isSuccess;
        putCommint("SUCCESS",isSuccess);
    }

    public String getIsSuccess(){
        isSuccess = getString("SUCCESS");
        return isSuccess;
    }

    public void setSettings(SharedPreferences settings) {
        this.settings = settings;
    }

    public void setDATE(String DATE) {
        this.DATE = DATE;
        putCommint("DATE", DATE);
    }

    public String getDATE() {
        DATE = getString("DATE");
        return DATE;
    }

    /**
     * The key is the current user name, so after a user switch this returns the new user's count,
     * or "" if none is stored.
     */
    public String getCOUNT(){
        COUNT = getString(AccountManager.getInstance().bInfo.getUSERNAME());
        return COUNT;
    }

    public void setCOUNT(String COUNT) {
        this.COUNT = COUNT;
        putCommint(AccountManager.getInstance().bInfo.getUSERNAME(),COUNT);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded; false is also returned
     * when no editor exists.
     */
    private boolean putCommint(String key,String value){
        if(editor != null){
            editor.putString(key,value);
            return editor.commit();
        }
        return  false;
    }

    /**
     * A key never stored reads as "", the same value returned when settings is null.
     */
    private String getString(String key){
        if(settings != null){
            return settings.getString(key, "");
        }
        return "";
    }

    /**
     * Clears all stored values.
     */
    public void clear() {
        // Removes every key in the file, including all users' counts and all bind-card tip flags.
        editor.clear().commit();//清空所有缓存
    }


    /**
     * For example, "123" gives the key "123_bind_card_tip".
     */
    private String getTipBindCardKey(String phoneno) {
        return phoneno + "_bind_card_tip";
    }

    public boolean putTipBindCard(String phoneno,boolean tag){
        if(editor != null){
            editor.putBoolean(getTipBindCardKey(phoneno),tag);
            return editor.commit();
        }
        return  false;
    }

    /**
     * Defaults to true when nothing is stored, so the tip stays enabled until putTipBindCard
     * stores false for that phone number.
     */
    public boolean gettTipBindCard(String phoneno){
        if(settings != null){
            return settings.getBoolean(getTipBindCardKey(phoneno), true);
        }
        return true;
    }

}
