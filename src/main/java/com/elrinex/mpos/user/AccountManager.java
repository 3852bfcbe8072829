/*
 * Single shared store for user account data and app flags, kept in the "user" SharedPreferences
 * file. Each string setter commits its value under a key and also copies it into a field. The
 * getters read back from preferences and return "" for a missing key, not the field. Boolean flags
 * fall back to their field, which starts true, when the key is absent. Building the instance also
 * fetches the BusinessInfo and ADInfo instances into bInfo and adInfo.
 */
package com.elrinex.mpos.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;

/**
 *
 * @ClassName: AccountManager
 * @Description: 管理用户信息
 */
public final class AccountManager implements AccountChangeListeners {
    /**
     * Fallback for the loginFirst key until something stores it.
     */
    private boolean isFirst = true;
    private boolean tipmatchcontactflag = true;
    private boolean isFirstUpdateInVersion = true;
    private String buyOfficalJson = "";
    private String ratesJson = "";
    private String scolesJson = "";
    private String userName = "";
    private String userPwd = "";
    /**
     * The getter reads preferences, so this "-1" is never returned. A status that was never stored
     * comes back as "".
     */
    private String USER_STATUS = "-1";
    private String CertSerialNumber = "";
    private String aid = "";
    private String rid = "";
    private String COUNT = "";
    private String goodsid = "";
    private String splashJson = "";
    private String rootUrl = "";
    public BusinessInfo bInfo;
    public ADInfo adInfo;

    public String getGoodsid() {
        return getString("goodsid");
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
        putCommint("goodsid", goodsid);
    }

    public String getRootUrl() {
        return getString("rootUrl");
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
        putCommint("rootUrl", rootUrl);
    }

    public String getSplashJson() {
        return getString("splashJson");
    }

    public void setSplashJson(String splashJson) {
        this.splashJson = splashJson;
        putCommint("splashJson", splashJson);
    }

    public String getAid() {
        aid = getString(AID);
        return aid;
    }

    public void setAid(String aid) {

        this.putCommint(AID, aid);
        this.aid = aid;
    }

    public String getRid() {
        rid = getString(RID);
        return rid;
    }

    public void setRid(String rid) {

        this.putCommint(RID, rid);
        this.rid = rid;
    }


    /**
     * Returns true on a fresh install, and the stored value once setFirst has run.
     */
    public boolean isFirst() {
        if (settings != null) {
            return settings.getBoolean(LOGINFIRST, isFirst);
        }
        return isFirst;
    }

    public void setFirst(boolean isFirst) {
        if (editor != null) {
            editor.putBoolean(LOGINFIRST, isFirst);
            editor.commit();
        }
        this.isFirst = isFirst;
    }


    public String getCertSerialNumber() {
        CertSerialNumber = getString(CERTSERIALNUMBER);
        return CertSerialNumber;
    }

    public void setCertSerialNumber(String certSerialNumber) {
        this.putCommint(CERTSERIALNUMBER, certSerialNumber);
        this.CertSerialNumber = certSerialNumber;
    }

    public String getRatesJson() {
        ratesJson = getString(RATESJSON);
        return ratesJson;
    }

    public void setRatesJson(String ratesJson) {
        this.putCommint(RATESJSON, ratesJson);
        this.ratesJson = ratesJson;
    }

    public String getScolseJson() {
        scolesJson = getString(SCOLESJSON);
        return scolesJson;
    }

    public void setScolesjson(String scolesJson) {
        this.putCommint(SCOLESJSON, scolesJson);
        this.scolesJson = scolesJson;
    }

    private static final String PREFS_NAME = "user";
    private static final String LOGINFIRST = "loginFirst";
    private static final String TIP_MATCH_CONTACT_FLAG = "tipmatchcontactflag";
    /**
     * The app version code as text, computed once when the class loads.
     */
    private static final String IS_FIRST_UPDATE_IN_VERSION = BaseApp.getVersionCode() + "";
    private static final String BUYOFFICALJSON = "buyofficalJson";
    private static final String RATESJSON = "ratesJson";
    private static final String SCOLESJSON = "scolesJson";
    private static final String CERTSERIALNUMBER = "CERTSERIALNUMBER";
    private static final String AID = "AID";
    private static final String RID = "RID";
    private static AccountManager accountManager = null;
    /**
     * Created along with the instance, so BaseApp.mContext must be set before the first
     * getInstance call.
     */
    SharedPreferences settings = BaseApp.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    /**
     * Also creates the ADInfo instance if it does not exist yet, which opens that class's own
     * preferences file.
     */
    private AccountManager() {
        bInfo = BusinessInfo.getInstance();
        adInfo = ADInfo.getInstance();

    }

    /**
     * @Title: getInstance
     * @Description: 获得实例
     */
    public static synchronized AccountManager getInstance() {
        if (accountManager == null) {
            accountManager = new AccountManager();
        }
        return accountManager;
    }

    public String getUserName() {
        userName = getString("userName");
        return userName;
    }

    public void setUserName(String userName) {
        this.putCommint("userName", userName);
        this.userName = userName;
    }

    /**
     * When no password has been stored, this calls AccountPWDChange and still returns "".
     */
    public String getUserPwd() {
        userPwd = getString("userPwd");
        if ("".equals(userPwd)) {
            AccountPWDChange();
        }
        return userPwd;
    }

    public String getUSER_STATUS() {
        USER_STATUS = getString("USER_STATUS");
        return USER_STATUS;
    }

    public void setUSER_STATUS(String uSER_STATUS) {
        USER_STATUS = uSER_STATUS;
        this.putCommint("USER_STATUS", USER_STATUS);
    }

    public void setUserPwd(String userPwd) {
        this.putCommint("userPwd", userPwd);
        this.userPwd = userPwd;
    }

    @Override
    public void AccountNameChange() {
    }

    private void showDialog(Activity bat) {
    }

    @Override
    public void AccountPWDChange() {
        showDialog(BaseActivity.GetTopActivity());
    }

    /**
     * Each call commits synchronously and returns the result of commit. The setters ignore that
     * result.
     */
    private boolean putCommint(String key, String value) {
        boolean flag = false;
        if (editor != null) {
            editor.putString(key, value);
            flag = editor.commit();
        }
        return flag;
    }

    public String getBuyOfficalJson() {
        buyOfficalJson = getString(BUYOFFICALJSON);
        // Turns a null or empty value into "", so callers always get a non-null string.
        if (TextUtils.isEmpty(buyOfficalJson)) {
            buyOfficalJson = "";
        }
        return buyOfficalJson;
    }

    public void setBuyOfficalJson(String buyOfficalJson) {
        putCommint(BUYOFFICALJSON, buyOfficalJson);
        this.buyOfficalJson = buyOfficalJson;
    }

    /**
     * Every string getter goes through here. A key that was never written yields "".
     */
    private String getString(String key) {
        String value = "";
        if (settings != null) {
            value = settings.getString(key, "");
        }
        return value;
    }

    public boolean isFirstInFriends() {
        if (settings != null) {
            return settings.getBoolean(TIP_MATCH_CONTACT_FLAG, tipmatchcontactflag);
        }
        return this.tipmatchcontactflag;
    }

    public void setTipMatchContactFlag(boolean tipMatchContactFlag) {
        if (editor != null) {
            editor.putBoolean(TIP_MATCH_CONTACT_FLAG, tipMatchContactFlag);
            editor.commit();
        }
        this.tipmatchcontactflag = tipMatchContactFlag;
    }

    /**
     * The caller's version string is itself the key, in the same file as the other keys. The
     * fallback is the field, which the last setFirstUpdateInVersion call updated for any version.
     * For example, after setFirstUpdateInVersion("12", false), a query for an unstored "13" also
     * returns false.
     */
    public boolean isFirstUpdateInVersion(String versionCode) {
        if (settings != null) {
            return settings.getBoolean(versionCode, isFirstUpdateInVersion);
        }
        return this.isFirstUpdateInVersion;
    }

    public void setFirstUpdateInVersion(String versionCode, boolean IsFirstUpdateInVersion) {
        if (editor != null) {
            editor.putBoolean(versionCode, IsFirstUpdateInVersion);
            editor.commit();
        }
        this.isFirstUpdateInVersion = IsFirstUpdateInVersion;
    }

    public String getCookie() {
        return getString("Cookie");
    }

    /**
     * Unlike the other setters, this keeps no copy in a field.
     */
    public void setCookie(String cookie) {
        this.putCommint("Cookie", cookie);

    }
}
