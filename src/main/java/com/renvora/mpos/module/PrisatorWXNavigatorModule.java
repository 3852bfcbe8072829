/*
 * Page JavaScript calls these methods to open and close pages. push reads a url from its JSON
 * options and picks a target in order: an empty url fails, a web link opens H5Activity, a Weex url
 * opens WXPageActivity as given, and anything else is prefixed with the base before opening. Both
 * methods reply through answer, which ignores a null callback.
 */
package com.renvora.mpos.module;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.renvora.mpos.webview.H5Activity;
import com.renvora.mpos.weex.WXPageActivity;
import com.renvora.mpos.weex.constant.WeexUriUtils;
import com.renvora.mpos.weex.constant.WxConstants;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.json.JSONObject;

/**
 * The pages' "navigator" module: push opens a Weex page (relative urls against the pages' base) or,
 * for a "web_url=" link, its web page; pop closes the calling page. Answers "WX_SUCCESS" or
 * "WX_FAILED".
 */
public class PrisatorWXNavigatorModule extends WXModule {
    private static final String SUCCESS = "WX_SUCCESS";
    private static final String FAILED = "WX_FAILED";

    @JSMethod
    public void push(String json, JSCallback callback) {
        // url stays null when the options cannot be parsed, so bad options fall into the empty
        // check below.
        String url = null;
        try {
            url = new JSONObject(json).optString("url");
        } catch (Exception e) {
            // bad options: answered below
        }
        Context context = mWXSDKInstance.getUIContext();
        if (TextUtils.isEmpty(url)) {
            answer(callback, FAILED);
            return;
        }
        // The web-link test runs before the Weex test, so a link matching both opens as a web
        // page.
        if (WeexUriUtils.isH5Url(url)) {
            H5Activity.newInstance(context, WeexUriUtils.getH5UrlFromWeex(url), null);
        } else {
            if (!WeexUriUtils.isWeexUrl(url)) {
                // E.g. "order/list.js" becomes the base url followed by "order/list.js", then goes
                // through relativePath2AbsolutePath.
                url = WeexUriUtils.relativePath2AbsolutePath(WxConstants.baseUrl() + url);
            }
            WXPageActivity.newInstance(context, url);
        }
        // SUCCESS is sent as soon as the open call returns, without waiting for the page to load.
        answer(callback, SUCCESS);
    }

    @JSMethod
    public void pop(String json, JSCallback callback) {
        Context context = mWXSDKInstance.getUIContext();
        // Only an Activity context can be finished; with any other context nothing closes and the
        // page gets FAILED. The json argument is not read.
        if (context instanceof Activity) {
            ((Activity) context).finish();
            answer(callback, SUCCESS);
        } else {
            answer(callback, FAILED);
        }
    }

    private static void answer(JSCallback callback, String result) {
        if (callback != null) {
            callback.invoke(result);
        }
    }
}
