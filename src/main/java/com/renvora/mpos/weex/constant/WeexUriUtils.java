/*
 * Static string helpers that turn the Uris and URL strings a Weex page is opened with into the
 * script URL to load, the H5 address after a web_url= marker, a normalised path, or a path
 * relative to the environment base from WxConstants. Each method is independent and keeps no
 * state. Empty input gives null, false or the input back. The predicates isH5Url and isWeexUrl are
 * plain prefix and substring tests, not URL parsing.
 */
package com.renvora.mpos.weex.constant;

import android.net.Uri;
import android.text.TextUtils;

import com.renvora.mpos.util.LogUtil;

/**
 * weex Uri 工具
 *
 */

public class WeexUriUtils {

    /**
     * 获取weex url
     * eg: {host}/index/errorPage.js, return {host}/index/errorPage.js
     *     {host}?_wx_tpl={jsHost}/authCenter/getPhoneMAC.js,
     *     return: {jsHost}/authCenter/getPhoneMAC.js
     *     file://assets/dist/errorPage.js, return file://assets/dist/errorPage.js
     * @param uri
     * @return
     */
    public static String getWeexUrl(Uri uri) {
        // A null Uri yields null, so callers must handle it.
        if (uri == null) {
            return null;
        }
        String weexUrl;
        String tmp = uri.toString();
        String scheme = uri.getScheme();
        if (!uri.isHierarchical() || (!TextUtils.equals(scheme, "http") && !TextUtils.equals(scheme, "https"))) {
            return tmp;
        }
        // getQueryParameter returns the decoded _wx_tpl value; a missing or empty one keeps the
        // full Uri string.
        if (!TextUtils.isEmpty(weexUrl = uri.getQueryParameter(WxConstants.WEEX_TPL_KEY))) {
            tmp = weexUrl;
        }
        return tmp;
    }

    /**
     * 计算出真实的h5 地址
     * 取 'web_url=' 之后的部分
     * @param url
     * @return
     */
    public static String getH5UrlFromWeex(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.contains("web_url=")) {
            String[] split = url.split("web_url=");
            url = split[split.length - 1];
        }
        return url;
    }

    public static boolean isH5Url(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (!url.contains("web_url=")) {
            return false;
        }
        // The prefix test also accepts https, since that starts with http.
        if (!url.startsWith("http")) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否是weex url
     * @param url
     * @return
     */
    public static boolean isWeexUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The scheme prefix is checked on trimmed text, but the .js test is a substring match
        // anywhere in the untrimmed string.
        if (!url.trim().startsWith("http") && !url.trim().startsWith("file")) {
            return false;
        }
        if (!url.contains(".js")) {
            return false;
        }
        return true;
    }

    /**
     * 计算出绝对路径
     * @param relPath
     * @return
     */
    public static String relativePath2AbsolutePath(String relPath) {
        if (TextUtils.isEmpty(relPath)) {
            return relPath;
        }
        // Single-dot segments are dropped first so they never sit between a name and the .. that
        // cancels it.
        relPath = relPath.replace("/./", "/");
        // Each pass removes the first .. together with the segment just before it, and passes
        // repeat while any ../ remains; e.g. a/b/../../c becomes a/../c, then c.
        while (relPath.indexOf("../") >= 0) {
            StringBuilder sb = new StringBuilder();
            int state = 0;
            String[] sp = relPath.split("/");
            for (int i = 0; i < sp.length; i++) {
                String s = sp[i];
                // state turns 1 at the first .. segment, which is not copied; from then on every
                // segment, later .. included, is copied as is for the next pass.
                if (state == 0 && s.equals("..")) {
                    state = 1;
                } else if (state == 0) {
                    if (i < sp.length - 1) {
                        // A segment followed directly by .. is the one that .. cancels, so it is
                        // skipped; a leading .. with nothing before it is simply dropped.
                        if (!sp[i + 1].equals("..")) {
                            sb.append(s);
                            sb.append("/");
                        }
                    } else {
                        sb.append(s);
                    }
                } else if (state != 0) {
                    sb.append(s);
                    if (i < sp.length - 1) {
                        sb.append("/");
                    }
                }
            }
            relPath = sb.toString();
            LogUtil.d("temp path--->" + relPath);
        }
        LogUtil.d("final path--->" + relPath);
        return relPath;
    }

    /**
     * weex js路径包含query参数时，去除
     * eg: {host}/test.js?test=haha, return: {host}/test.js
     * eg: {host}/test?test=haha, return: {host}/test?test=haha
     * eg: {host}/test, return: {host}/test
     * @param url
     * @return
     */
    public static String removeParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (!url.startsWith("http")) {
            return url;
        }
        // A URL already ending in .js, or one with no query, is returned untouched.
        if (url.endsWith(".js")) {
            return url;
        }
        if (!url.contains("?")) {
            return url;
        }
        String[] split = url.split("\\?");
        for (String tmp : split) {
            if (tmp.endsWith(".js")) {
                url = tmp;
                break;
            }
        }
        return url;
    }

    /**
     * 去掉当前环境的baseUrl前缀，返回相对路径
     * @param url
     * @return
     */
    public static String getRelativePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Every occurrence of the base for the current environment is removed, so the result
        // depends on AppConfig.getEnvironment() at call time.
        url = url.replace(WxConstants.baseUrl(), "");
        return url;
    }
}
