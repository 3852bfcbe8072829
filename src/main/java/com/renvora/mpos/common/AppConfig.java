package com.renvora.mpos.common;

import android.text.TextUtils;

import com.prisator.weex.BuildConfig;
import com.renvora.mpos.http.config.NetApi;
import com.renvora.mpos.util.SpUtils;

/**
 * Build and server settings of the Weex app. One setting, the server address (preference
 * SpKeys.KEY_SERVER, by default this machine), is the base of every service: the gateway modules,
 * uploads, the update check, jlcard and the Weex pages (WxConstants.baseUrl). After changing it,
 * call WxConstants.updateUrl(), as after an environment change.
 */
public class AppConfig {
    public static final String DEFAULT_SERVER = "http://127.0.0.1:18080/";
    private static final String APP_ID = "mpos";

    /**
     * The server address, ending in "/".
     */
    public static String serverUrl() {
        String url = SpUtils.getPrefString(SpKeys.KEY_SERVER, DEFAULT_SERVER);
        return url.endsWith("/") ? url : url + "/";
    }

    public static String app_id() {
        return APP_ID;
    }

    public static boolean isRelease() {
        return !BuildConfig.DEBUG;
    }

    /**
     * 0 release, 1 debug, 2 pre; chosen on the login screen of non-release builds.
     */
    public static int getEnvironment() {
        try {
            return Integer.parseInt(SpUtils.getPrefString(SpKeys.KEY_INDEX, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void setEnvironment(int environment) {
        SpUtils.setPrefString(SpKeys.KEY_INDEX, String.valueOf(environment));
    }

    public static boolean isProEnvironment() {
        return getEnvironment() == 0;
    }

    /**
     * No account of this app is a test account.
     */
    public static boolean isTestAccount() {
        return false;
    }

    /**
     * The gateway key, downloaded from h/user-srv/downCypher; "" until then.
     */
    public static String aesKey() {
        return SpUtils.getPrefString(SpKeys.KEY_AES, "");
    }

    public static void setAesKey(String key) {
        SpUtils.setPrefString(SpKeys.KEY_AES, key);
    }

    public static String jlcardAesKey() {
        return SpUtils.getPrefString(SpKeys.JLCARD_KEY_AES, "");
    }

    public static void setjlcardAesKey(String key) {
        SpUtils.setPrefString(SpKeys.JLCARD_KEY_AES, key);
    }

    public static String jlcardPrivateKey() {
        return isProEnvironment() ? RsaKeys.KEY_PRI_PRO_JLCARD : RsaKeys.KEY_PRI_TEST_JLCARD;
    }

    public static String userUrl() {
        return serverUrl();
    }

    public static String authUrl() {
        return serverUrl();
    }

    public static String payUrl() {
        return serverUrl();
    }

    public static String billUrl() {
        return serverUrl();
    }

    public static String plusUrl() {
        return serverUrl();
    }

    /**
     * Base of the Retrofit services; the calls give full URLs.
     */
    public static String baseUrl() {
        return serverUrl();
    }

    public static String uploadPicUrl() {
        return serverUrl() + "open/file/upload";
    }

    public static String updageUrl() {
        return serverUrl() + "access/basedata/BDA001/";
    }

    public static String jlcardRootUrl(String api) {
        return serverUrl() + "loan/" + (TextUtils.isEmpty(api) ? "" : api);
    }

    public static String jlCardAesKeyUrl() {
        return jlcardRootUrl(NetApi.JL_CARD_AES_KEY);
    }

    public static String jlCardUploadPicUrl() {
        return serverUrl() + "uploadMerchantPhoto.php";
    }

    public static String getWebankAppId() {
        return "YOUR_WEBANK_APP_ID";
    }

    public static String getWebankAppLicense() {
        return "YOUR_WEBANK_APP_LICENSE";
    }

    public static String getHuiSecret() {
        return "YOUR_HUI_SECRET";
    }
}
