/*
 * Keeps the terminal's key material and sign-in state in one SharedPreferences file behind a
 * lazily created singleton, so all callers share one preferences handle and editor. Each accessor
 * reads or synchronously writes one string entry, and a missing entry reads as an empty string.
 * setLoadWorkKeySucc records the sign time, and neesSign uses it with the logged-in POS serial to
 * decide whether a new sign-in is due.
 */
package com.renvora.mpos.moduleimpl.pay.payutil;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvora.mpos.WXApplication;
import com.renvora.mpos.bean.response.K100TmkResponse;
import com.renvora.mpos.database.Repository;
import com.renvora.mpos.moduleimpl.pay.PosUtils;

public class BusinessConfig {

    /**
     * One day in milliseconds (1000*60*60*24 = 86,400,000); a sign time older than this makes
     * neesSign return true.
     */
    public static final long MAX_SIGN_TIME = 1000 * 60 * 60 * 24L;
    /**
     * In-memory copy of the sign time, set by setSignTime so later reads skip the preferences;
     * empty again in each new process until set.
     */
    private String signTime = "";
    private String cardType = "1";
    private static final String PREFS_NAME = "BusinessConfig";
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    private static BusinessConfig instance = null;

    private BusinessConfig() {
        settings = WXApplication.getAppContext().getSharedPreferences(PREFS_NAME,
                0);
        editor = settings.edit();
    }

    private String KEY_MAIN_KEY = "KEY_MAIN_KEY";

    public String getCardType() {
        return getString("cardType");
    }

    public void setCardType(String str) {
        putCommint("cardType", str);
    }

    public String getMAK() {
        return getString("MAK");
    }

    public void setMAK(String value) {
        putCommint("MAK", value);
    }

    public String getMAK_CV() {
        return getString("MAK_CV");
    }

    public void setMAK_CV(String value) {
        putCommint("MAK_CV", value);
    }

    public String getTDK() {
        return getString("TDK");
    }

    public void setTDK(String value) {
        putCommint("TDK", value);
    }

    public String getTDK_CV() {
        return getString("TDK_CV");
    }

    public void setTDK_CV(String value) {
        putCommint("TDK_CV", value);
    }

    public String getAES_STR() {
        return getString("AES_STR");
    }

    public void setAES_STR(String value) {
        putCommint("AES_STR", value);
    }

    public String getTEK1_base() {
        return getString("TEK1_base");
    }

    public void setTEK1_base(String value) {
        putCommint("TEK1_base", value);
    }

    public String getTEK1_CV_base() {
        return getString("TEK1_CV_base");
    }

    public void setTEK1_CV_base(String value) {
        putCommint("TEK1_CV_base", value);
    }

    /**
     * The TEK2 accessors use stored keys ending in "_base", which differ from the method names.
     */
    public String getTEK2_CV() {
        return getString("TEK2_CV_base");
    }

    public void setTEK2_CV(String value) {
        putCommint("TEK2_CV_base", value);
    }

    public String getTEK2() {
        return getString("TEK2_base");
    }

    public void setTEK2(String value) {
        putCommint("TEK2_base", value);
    }

    public String getTEK2_TEXT() {
        return getString("TEK2_TEXT_base");
    }

    public void setTEK2_TEXT(String value) {
        putCommint("TEK2_TEXT_base", value);
    }

    /**
     * Returns "0" rather than an empty string when nothing is stored, so Long.parseLong in
     * neesSign always gets digits.
     */
    public String getSignTime() {
        if (!TextUtils.isEmpty(signTime)) {
            return signTime;
        }
        if (TextUtils.isEmpty(getString("signTime"))) {
            return "0";
        }
        return getString("signTime");
    }

    private void setSignTime(String value) {
        signTime = value;
        putCommint("signTime", value);
    }

    /**
     * Only the TEK1 value and its check value are written; an exception from the response or a
     * setter is caught, so TEK1 may be stored without its check value.
     */
    public void setKeyBody(K100TmkResponse vo) {
        try {
            setTEK1_base(vo.getTek1());
            setTEK1_CV_base(vo.getCv_tek1());
        } catch (Exception ex) {
        }


    }

    public static synchronized BusinessConfig getInstance() {
        if (instance == null) {
            instance = new BusinessConfig();
        }

        return instance;
    }

    /**
     * commit writes synchronously and returns whether storage succeeded; it returns false when
     * there is no editor.
     */
    private boolean putCommint(String key, String values) {
        if (editor == null) {
            return false;
        }
        editor.putString(key, values);
        return editor.commit();
    }

    private String getString(String key) {
        if (settings == null) {
            return "";
        }
        return settings.getString(key, "");
    }

    private boolean putBoolean(String key, boolean values) {
        if (editor == null) {
            return false;
        }
        editor.putBoolean(key, values);
        return editor.commit();
    }

    private boolean getBoolean(String key, boolean defValue) {
        if (settings == null) {
            return defValue;
        }
        return settings.getBoolean(key, defValue);
    }

    /**
     * A non-empty serial that differs from the user's stored POS serial always needs a sign-in;
     * otherwise one is needed once MAX_SIGN_TIME has passed. Example: sign time "0" makes the
     * elapsed time the whole epoch time, far above 86,400,000, so it returns true.
     */
    public boolean neesSign(String posSn) {
        String cacheposSn = Repository.getInstance().getUserInfo().getPos_sn();
        if (!TextUtils.isEmpty(posSn) && !posSn.equals(cacheposSn)) {
            return true;
        }

        if ((System.currentTimeMillis() - Long
                .parseLong(getInstance().getSignTime())) < BusinessConfig.MAX_SIGN_TIME) {
            return false;
        }
        return true;
    }

    /**
     * Success stamps the current time so neesSign returns false for a day; failure stores "0" to
     * force the next sign-in.
     */
    public void setLoadWorkKeySucc(boolean isSucc) {
        if (isSucc) {
            getInstance().setSignTime(System.currentTimeMillis() + "");
        } else {
            getInstance().setSignTime("0");
        }
    }

    /**
     * Adding the terminal serial to the key gives each terminal its own flag, which reads false
     * until set.
     */
    public void setLoadMainKeySucc(boolean isSucc) {
        putBoolean(KEY_MAIN_KEY + PosUtils.getPOSSN(), isSucc);
    }

    public boolean loadMainKeySucc() {
        return getBoolean(KEY_MAIN_KEY + PosUtils.getPOSSN(), false);
    }

}
