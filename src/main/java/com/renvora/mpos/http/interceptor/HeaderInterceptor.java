/*
 * Adds the stored session cookie to every request except the login call, and tags trade calls with
 * the current order id in a "logid" header. When a login call returns 200, it takes the new cookie
 * from the reply. The cookie is read from preferences once, in the constructor. After that it is
 * held in the field, shared by every call through this instance, and refreshed in both the field
 * and preferences after each login.
 */
package com.renvora.mpos.http.interceptor;

import android.text.TextUtils;

import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.util.SpUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    /**
     * This is null when preferences hold no cookie. A null or empty value means no Cookie header
     * is added.
     */
    String cookie;
    /**
     * 登陆接口的 cookie
     */
    public HeaderInterceptor() {
        cookie = SpUtils.getPrefString("KEY_COOKIE", null);
        LogUtil.d("lishua","cookie loaded:"+!TextUtils.isEmpty(cookie));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        if (!TextUtils.isEmpty(cookie) && !url.contains("h/user-srv/login")) {
            request = request.newBuilder()
                    .addHeader("Cookie", cookie).build();
        }
        if (isTradeApi(url)) {
            // When no order id is stored, the header is still added, with an empty value.
            String orderId = SpUtils.getPrefString("KEY_CURRENT_ORDER_ID", "");
            request = request.newBuilder()
                    .addHeader("logid", orderId).build();
        }
        Response response = chain.proceed(request);
        if (response.code() == 200) {
            if (url.contains("h/user-srv/login")) {
                List<String> values = response.headers().values("Set-Cookie");
                if (values.size() > 0) {
                    // Only the first Set-Cookie value is kept, cut at its first ';' to drop
                    // attributes. For example, "SID=ab12; Path=/" is stored as "SID=ab12".
                    String original_cookie = values.get(0);
                    int end = original_cookie.indexOf(";");
                    cookie = end >= 0 ? original_cookie.substring(0, end) : original_cookie;
                    SpUtils.setPrefString("KEY_COOKIE", cookie);
                    LogUtil.d("登录返回 cookie");
                }
            }
        }
        return response;
    }

    /**
     * Matching is by substring, so any URL that contains one of these paths counts as a trade
     * call, including longer paths that begin with them.
     */
    private boolean isTradeApi(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains("h/trans-srv/pay")) {
            return true;
        }
        if (url.contains("h/trans-srv/payQuery")) {
            return true;
        }
        if (url.contains("h/trans-srv/qrpay")) {
            return true;
        }
        if (url.contains("h/trans-srv/posWorkKey")) {
            return true;
        }
        if (url.contains("h/trans-srv/posTmk")) {
            return true;
        }
        if (url.contains("h/trans-srv/posSignCert")) {
            return true;
        }
        if (url.contains("h/trans-srv/insCalc")) {
            return true;
        }
        return false;
    }
}
