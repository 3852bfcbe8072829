package com.renvora.mpos.ui.login;

import android.text.TextUtils;

import com.prisator.opensdk.location.LocationManager;
import com.renvora.mpos.bean.response.SmsCodeResponse;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.common.SpKeys;
import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.http.compose.RxSchedulers;
import com.renvora.mpos.http.config.ApiRouter;
import com.renvora.mpos.http.consumer.DataFunction;
import com.renvora.mpos.http.error.ExceptionHandle;
import com.renvora.mpos.thirdlogin.ThirdPlatform;
import com.renvora.mpos.util.ProgressHelper;
import com.renvora.mpos.util.SpUtils;
import com.renvora.mpos.weex.WXPageActivity;
import com.renvora.mpos.weex.constant.WxConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login screen's work: the gateway key and the privacy consent at start, then login by
 * password, by SMS code or through a third-party account, each through LoginHelper.
 */
public class LoginPresenter implements LoginContact.Presenter {
    private final LoginActivity activity;
    private final LoginContact.View view;
    /**
     * The token of the last SMS code sent; the SMS login sends it with the code.
     */
    private String tokenId;

    public LoginPresenter(LoginActivity activity, LoginContact.View view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Fetches the gateway key the password is encrypted with, and asks for the privacy consent
     * until it is given (after it, location starts here).
     */
    @Override
    public void start() {
        HttpClient.aesKey().compose(RxSchedulers.applyObservableHttp())
                .subscribe(key -> {
                }, e -> view.showMsg(ExceptionHandle.handleException(e).getMessage()));
        if (SpUtils.getPrefBoolean(SpKeys.KEY_AGREE_PRIVATE_PROTOCOL, false)) {
            LocationManager.with(activity).startLocation();
        } else {
            view.showPrivaceDialog();
        }
    }

    @Override
    public void regist() {
        WXPageActivity.newInstance(activity, WxConstants.REGIST_PAGE_DEBUG);
    }

    @Override
    public void login(String name, String pwd) {
        LoginHelper.with(activity).login(name, pwd);
    }

    @Override
    public void sendSms(String name) {
        if (TextUtils.isEmpty(name)) {
            view.showMsg("手机号不能为空");
            view.showSendSmsResult(false);
            return;
        }
        tokenId = null;
        JSONObject body = new JSONObject();
        try {
            body.put("verify_type", "7");
            body.put("captcha_type", "1");
            body.put("user_mp", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ProgressHelper.showProgresDialog(activity);
        HttpClient.request(ApiRouter.getUrlWithModuleApi("user", "h/user-srv/captcha"), body.toString())
                .map(new DataFunction<SmsCodeResponse>() {
                })
                .doFinally(ProgressHelper::dismiss)
                .subscribe(response -> {
                    tokenId = response.getToken_id();
                    view.showSendSmsResult(true);
                    view.showMsg(response.getMessage());
                }, e -> {
                    view.showSendSmsResult(false);
                    view.showMsg(ExceptionHandle.handleException(e).getMessage());
                });
    }

    @Override
    public void loginSms(String name, String sms) {
        LoginHelper.with(activity).loginSms(name, sms, tokenId);
    }

    @Override
    public void startThirdLogin(ThirdPlatform platform) {
        LoginHelper.with(activity).thirdLogin(platform);
    }

    /**
     * Moves to the next environment (release, debug, pre) and rebuilds what depends on it; the
     * key of the old one no longer applies.
     */
    @Override
    public void changeEnvironment() {
        int environment = (AppConfig.getEnvironment() + 1) % 3;
        AppConfig.setEnvironment(environment);
        AppConfig.setAesKey("");
        WxConstants.updateUrl();
        view.showMsg("当前环境: " + new String[]{"release", "debug", "pre"}[environment]);
    }
}
