/*
 * Performs Alipay authorization with the Alipay SDK's AuthTask and hands an AuthResult to the
 * listener. startAuth builds an authorization parameter string and sends it to the server's
 * getAppSign endpoint for signing while a progress dialog is shown. It then runs AuthTask.authV2
 * on a new thread with the signed string, and on the main thread maps the SDK's status and result
 * code to SUCC or ERROR_FAIL. An exception anywhere in the chain reaches the error consumer, which
 * reports ERROR_FAIL with the exception's message.
 */
package com.renvora.mpos.thirdlogin.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.renvora.mpos.bean.response.SignResponse;
import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.http.config.ApiRouter;
import com.renvora.mpos.http.consumer.DataFunction;
import com.renvora.mpos.thirdlogin.AliAuthResult;
import com.renvora.mpos.thirdlogin.AuthLitener;
import com.renvora.mpos.thirdlogin.AuthResult;
import com.renvora.mpos.thirdlogin.AuthTool;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.util.ProgressHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliAuthToolImpl implements AuthTool {
    /**
     * Cast to Activity for the progress dialog and for AuthTask. A non-Activity Context therefore
     * ends in a ClassCastException, which the error consumer reports as ERROR_FAIL.
     */
    private Context mContext;

    public AliAuthToolImpl(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void startAuth(AuthLitener listener) {
        // Because of the subscribeOn(mainThread) at the end, building the string, subscribing to
        // the request and showing the dialog all happen on the main thread.
        Observable.just(0)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        /**
                         * 构造授权参数列表
                         */
                        Map<String, String> authInfoMap = OrderInfoUtil2_0.buildAuthInfoMap("YOUR_ALIPAY_PID", "YOUR_ALIPAY_APP_ID", "feishuaProComeBack",true);

                        /**
                         * 拼接授权参数串
                         */
                        String authInfo_prepay = OrderInfoUtil2_0.buildOrderParam(authInfoMap);
                        return authInfo_prepay;
                    }
                }).flatMap(new Function<String, ObservableSource<SignResponse>>() {
                    @Override
                    public ObservableSource<SignResponse> apply(String s) throws Exception {
                        // Same request body as ThirdAuthHelper: the app type plus the unsigned
                        // string as context. With these string values the catch only logs.
                        JSONObject object  = new JSONObject();
                        try {
                            object.put("third_app_type","alipay");
                            object.put("context",s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The progress dialog opens on subscribe and is dismissed on the main
                        // thread once the signed response arrives or the request fails.
                        return  HttpClient.request(ApiRouter.getUrlWithModuleApi("user", "h/user-srv/getAppSign"),object.toString())
                                .map(new DataFunction<SignResponse>() {
                                }).doOnSubscribe(disposable -> ProgressHelper.showProgresDialog((Activity) mContext))
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(response -> ProgressHelper.dismiss())
                                .doOnError(throwable -> ProgressHelper.dismiss());
                    }
                }).observeOn(Schedulers.newThread())
                .map(new Function<SignResponse, AliAuthResult>() {
                    @Override
                    public AliAuthResult apply(SignResponse response) throws Exception {
                        // This step runs on a new thread because of the observeOn above. authV2
                        // returns the user's result synchronously, so calling it here keeps that
                        // wait off the main thread.
                        String authInfo = response.getContext();

                        // 构造AuthTask 对象
                        AuthTask authTask = new AuthTask((Activity) mContext);
                        // 调用授权接口，获取授权结果
                        Map<String, String> result = authTask.authV2(authInfo, true);

                        return new AliAuthResult(result,true);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .map(new Function<AliAuthResult, AuthResult>() {
            @Override
            public AuthResult apply(AliAuthResult result) throws Exception {
                AuthResult authResult;
                String resultStatus = result.getResultStatus();
                // 判断resultStatus 为“9000”且result_code
                // 为“200”则代表授权成功
                String authCode = result.getAuthCode();
                // Both values must match. For example, status "9000" with a result code other than
                // "200" still gives ERROR_FAIL. authCode is passed through in either case.
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(result.getResultCode(), "200")) {
                    authResult = new AuthResult(AuthResult.SUCC,authCode,"授权成功", "alipay");
                } else {
                    // 其他状态值则为授权失败
                    LogUtil.d(result.toString());
                    authResult = new AuthResult(AuthResult.ERROR_FAIL,authCode,"授权失败","alipay");
                }
                return authResult;
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AuthResult>() {
                    @Override
                    public void accept(AuthResult result) throws Exception {
                       if(listener != null){
                           listener.onResult(result);
                       }
                        LogUtil.d("支付宝授权成功:"+ result.getMsg());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Unlike the failure built in the map above, this result has a null
                        // authcode and takes its message from the exception, such as a network or
                        // cast error.
                        AuthResult result = new AuthResult();
                        result.setErrorCode(AuthResult.ERROR_FAIL);
                        result.setMsg(e.getMessage());
                        result.setPlatform("alipay");
                        if(listener != null){
                            listener.onResult(result);
                        }
                        LogUtil.d("支付宝授权失败:"+ result.toString());

                    }
                });
    }
}
