/*
 * login picks the platform by its code and runs that platform's flow, which answers through
 * loginSuccess, loginCancel or loginFailure. QQ answers through an SDK callback. WeChat answers
 * through an EventBus event posted when WeChat returns to the app. Alipay answers through a
 * blocking call run on a worker thread, with its result posted to the main thread. App ids come
 * from ShareManager.CONFIG.
 */
package com.prisator.share;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.AuthTask;
import com.prisator.share.login.LoginListener;
import com.prisator.share.login.LoginResult;
import com.prisator.share.login.result.AliPayToken;
import com.prisator.share.login.result.QQToken;
import com.prisator.share.login.result.WxToken;
import com.renvora.mpos.thirdlogin.AliAuthResult;
import com.renvora.mpos.thirdlogin.AuthResult;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Signs the user in with a third-party account through that platform's SDK and hands the
 * platform's token to the listener, on the main thread.
 */
public class LoginUtil {
    /**
     * Platform codes for login; any other code fails at once, on the caller's thread.
     */
    public static final int QQ = 1;
    public static final int WEIXIN = 3;
    public static final int ALIPAY = 6;
    /**
     * Bundle key of the signed Alipay auth string.
     */
    public static final String ALIPAY_AUTH_INFO = "alipay_auth_code";

    public static void login(Activity activity, int platform, LoginListener listener, Bundle params) {
        switch (platform) {
            case QQ:
                loginQQ(activity, listener);
                break;
            case WEIXIN:
                loginWeixin(activity, listener);
                break;
            case ALIPAY:
                // A null Bundle, or one without the key, passes a null auth string to Alipay.
                loginAlipay(activity, listener, params == null ? null : params.getString(ALIPAY_AUTH_INFO));
                break;
            default:
                listener.loginFailure(new Exception("不支持的登录平台:" + platform));
                break;
        }
    }

    private static void loginQQ(Activity activity, LoginListener listener) {
        // A null CONFIG gives a null QQ app id. A null instance is reported as QQ not being
        // configured.
        Tencent tencent = Tencent.createInstance(ShareManager.CONFIG == null ? null : ShareManager.CONFIG.getQqId(), activity);
        if (tencent == null) {
            listener.loginFailure(new Exception("QQ未配置"));
            return;
        }
        tencent.login(activity, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                try {
                    // The response is cast to JSONObject. A missing openid or access_token throws
                    // and becomes a failure, while a missing expires_in gives 0.
                    JSONObject json = (JSONObject) response;
                    listener.loginSuccess(new LoginResult(QQ, new QQToken(json.getString("openid"),
                            json.getString("access_token"), json.optLong("expires_in"))));
                } catch (Exception e) {
                    listener.loginFailure(e);
                }
            }

            @Override
            public void onError(UiError error) {
                listener.loginFailure(new Exception(error.errorMessage));
            }

            @Override
            public void onCancel() {
                listener.loginCancel();
            }
        });
    }

    /**
     * WeChat answers in the app's WXEntryActivity, which posts the result as an AuthResult.
     */
    private static void loginWeixin(Activity activity, LoginListener listener) {
        String appId = ShareManager.CONFIG == null ? null : ShareManager.CONFIG.getWxId();
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);
        if (!api.isWXAppInstalled()) {
            listener.loginFailure(new Exception("没有安装微信客户端"));
            return;
        }
        WeixinAnswer answer = new WeixinAnswer(listener);
        // Registered before sendReq, so an answer that comes back at once still finds a
        // subscriber. It is unregistered again if sending fails, so no subscriber is left waiting
        // for a request that never went out.
        EventBus.getDefault().register(answer);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state carries the current time, so each request's state differs from the last one's.
        req.state = "login" + System.currentTimeMillis();
        if (!api.sendReq(req)) {
            EventBus.getDefault().unregister(answer);
            listener.loginFailure(new Exception("调用微信失败"));
        }
    }

    public static class WeixinAnswer {
        private final LoginListener listener;

        WeixinAnswer(LoginListener listener) {
            this.listener = listener;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onAnswer(AuthResult result) {
            // Unregisters first, so each registration handles one answer only; ThreadMode.MAIN
            // delivers that answer on the main thread.
            EventBus.getDefault().unregister(this);
            // SUCC yields a WxToken built from the auth code, ERROR_CANCLE is a cancel, and every
            // other code is a failure carrying the result's message.
            if (result.getErrorCode() == AuthResult.SUCC) {
                listener.loginSuccess(new LoginResult(WEIXIN, new WxToken(result.getAuthcode())));
            } else if (result.getErrorCode() == AuthResult.ERROR_CANCLE) {
                listener.loginCancel();
            } else {
                listener.loginFailure(new Exception(result.getMsg()));
            }
        }
    }

    /**
     * The Alipay SDK blocks while the user signs in, so it runs off the main thread.
     */
    private static void loginAlipay(Activity activity, LoginListener listener, String authInfo) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // authV2 blocks until the user finishes; true asks the SDK to show its loading screen.
            Map<String, String> answer = new AuthTask(activity).authV2(authInfo, true);
            AliAuthResult result = new AliAuthResult(answer, true);
            main.post(() -> {
                // Success needs both status 9000 and result code 200. Status 9000 with any other
                // code falls through to failure, and status 6001 is a cancel.
                if ("9000".equals(result.getResultStatus()) && "200".equals(result.getResultCode())) {
                    listener.loginSuccess(new LoginResult(ALIPAY, new AliPayToken(result.getAuthCode())));
                } else if ("6001".equals(result.getResultStatus())) {
                    listener.loginCancel();
                } else {
                    listener.loginFailure(new Exception(result.toString()));
                }
            });
        }, "alipay-auth").start();
    }
}
