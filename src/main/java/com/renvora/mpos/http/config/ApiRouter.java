/*
 * Builds request URLs from a module key and an API path: check validates the key,
 * getBaseUrlWithModule picks that module's base URL from AppConfig, and getUrlWithModuleApi
 * appends the path. For example USER with NetApi.LOGIN yields AppConfig.userUrl() followed by
 * h/user-srv/login.
 */
package com.renvora.mpos.http.config;

import android.text.TextUtils;

import com.renvora.mpos.common.AppConfig;

public class ApiRouter {

    public static String getUrlWithModuleApi(String fromModule, String api) {
        // An unknown or empty module returns null before the absolute-URL shortcut, even when api
        // is already a full URL.
        if (!check(fromModule)) {
            return null;
        }
        // Any path starting with http, https included, is taken as already absolute and returned
        // as is.
        if (!TextUtils.isEmpty(api) && api.startsWith("http")) {
            return api;
        }
        String baseUrl = getBaseUrlWithModule(fromModule);
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(baseUrl);
        sBuilder.append(api);
        return sBuilder.toString();
    }

    private static String getBaseUrlWithModule(String fromModule) {
        if (!check(fromModule)) {
            return null;
        }
        switch (fromModule) {
            case ApiModule.USER:
                return AppConfig.userUrl();
            case ApiModule.AUTH:
                return AppConfig.authUrl();
            case ApiModule.PAY:
                return AppConfig.payUrl();
            case ApiModule.BILL:
                return AppConfig.billUrl();
            case ApiModule.PLUS:
                return AppConfig.plusUrl();
        }
        return null;
    }


    /**
     * 检查模块名是否有效
     *
     * @param fromModule
     */
    public static boolean check(String fromModule) {
        if (TextUtils.isEmpty(fromModule)) {
            return false;
        }
        // Trimming means a padded key such as " pay " passes this check.
        fromModule = fromModule.trim();
        if (ApiModule.AUTH.equals(fromModule)) {
            return true;
        }
        if (ApiModule.BILL.equals(fromModule)) {
            return true;
        }
        if (ApiModule.PAY.equals(fromModule)) {
            return true;
        }
        if (ApiModule.PLUS.equals(fromModule)) {
            return true;
        }
        if (ApiModule.USER.equals(fromModule)) {
            return true;
        }
        return false;
    }
}
