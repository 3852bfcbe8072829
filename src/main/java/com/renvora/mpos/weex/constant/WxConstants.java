/*
 * Holds the Weex base URL per environment and the script and asset addresses built from it.
 * baseUrl() picks a base by AppConfig.getEnvironment(). The page URL fields are concatenated from
 * it when the class initializes and keep that value until updateUrl() rebuilds them from the
 * current server URL. The fields are mutable statics shared by the whole process, so readers see
 * whatever was last written.
 */
package com.renvora.mpos.weex.constant;

import com.renvora.mpos.common.AppConfig;

/**
 * 常量
 *
 */
public class WxConstants {

    // release环境baseurl，注：weex地址和h5地址; all on the server that AppConfig names
    public static String BASE_URL_PRE = AppConfig.serverUrl() + "weex/";
    public static String BASE_URL_RELEASE = AppConfig.serverUrl() + "weex/";

    public static String BASE_URL_DEBUG = AppConfig.serverUrl() + "weex/";

    /**
     * Environment 0 is release, 1 debug and 2 pre; any other value falls back to release. All
     * three bases are built from the same expression, so the choice changes nothing unless one of
     * them is reassigned.
     */
    public static String baseUrl() {
        int environment = AppConfig.getEnvironment();
        switch (environment) {
            // release
            case 0:
                return BASE_URL_RELEASE;
            // debug
            case 1:
                return BASE_URL_DEBUG;
            // pre
            case 2:
                return BASE_URL_PRE;
            default:
                return BASE_URL_RELEASE;
        }
    }

    /**
     * Static fields initialize in textual order; these page URLs get a real base only because the
     * BASE_URL fields above are set first, otherwise baseUrl() would return null and each URL
     * would start with the text null.
     */
    public static String REGIST_PAGE_DEBUG = baseUrl() + "setting/register.js";
    public static String FORGET_PWD_PAGE = baseUrl() + "setting/safesetting/forgetPassword.js";
    public static String POP_SWIPE_CARD = baseUrl() + "index/cardPay.js";
    public static String LISHUA_PAGE_MINE = baseUrl() + "index/my.js";

    /**
     * 根据当前环境重新生成weex地址
     */
    public static void updateUrl() {
        // The bases are reset before the page URLs because each page line reads them through
        // baseUrl(); in the reverse order the pages would be built from the old server URL.
        BASE_URL_PRE = AppConfig.serverUrl() + "weex/";
        BASE_URL_RELEASE = AppConfig.serverUrl() + "weex/";
        BASE_URL_DEBUG = AppConfig.serverUrl() + "weex/";
        LISHUA_PAGE_HOME = baseUrl() + "index/home.js";
        REGIST_PAGE_DEBUG = baseUrl() + "setting/register.js";
        FORGET_PWD_PAGE = baseUrl() + "setting/safesetting/forgetPassword.js";
        POP_SWIPE_CARD = baseUrl() + "index/cardPay.js";
        LISHUA_PAGE_MINE = baseUrl() + "index/my.js";
        WEEX_UPDATE_URL = baseUrl() + "weex-mpos.json";
        SCHEME_SERVER = baseUrl() + "lishuaScheme_v1.json";
    }

    /**
     * weex错误页面
     */
    public static String LOCAL_ERROR_PAGE = "file://assets/dist/errorPage.js";

    public static int TAG_WEEX_ERROR_DEBUG = 156746;

    public static int TAG_WEEX_ERROR_RELEASE = 156745;


    /**
     * weex 首页
     */
    public static String LISHUA_PAGE_HOME = baseUrl() + "index/home.js";

    /**
     * weex 更新地址
     */
    public static String WEEX_UPDATE_URL = baseUrl() + "weex-mpos.json";

    /**
     * 本地 默认 首页
     */
    private static String LOCAL_DEFAULT_HOME_PAGE = "file://assets/dist/index/home.js";
    private static String LOCAL_DEFAULT_HOME_PAGE_DEV = "file://assets/dist/index/template1/index_dev.js";


    /**
     * Release and pre share the packaged home page, debug uses the dev template, and unknown
     * environments fall back to the packaged page.
     */
    public static String localHomePage() {
        int environment = AppConfig.getEnvironment();
        switch (environment) {
            // release
            case 0:
            // pre
            case 2:
                return LOCAL_DEFAULT_HOME_PAGE;
            // debug
            case 1:
                return LOCAL_DEFAULT_HOME_PAGE_DEV;
            default:
                return LOCAL_DEFAULT_HOME_PAGE;
        }
    }

    /**
     * 本地 默认 我的
     */
    public static String LOCAL_DEFAULT_MINE_PAGE = "file://assets/dist/index/my.js";

    /**
     * weex 开发版的地址
     */
    public static String LISHUA_PAGE_TEST = "http://172.20.6.21:6079/appDemo.js";

    /**
     * weex uri跳转链接的key
     */
    public static final String WEEX_TPL_KEY = "_wx_tpl";

    public static String DEMO = "https://h5.m.taobao.com/trip/weex-ui/index.html?_wx_tpl=https://h5.m.taobao.com/Ftrip/Fweex-u/Fdemo/Findex.native-min.js";

    /**
     * 字体地址
     */
    public static String FONT_URL = "https://at.alicdn.com/t/font_1272707_xhg98haghd.ttf";

    public static String SCHEME_SERVER = baseUrl() + "lishuaScheme_v1.json";
}
