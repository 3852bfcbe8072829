/*
 * Runs a third-party login for QQ, WeChat or Alipay through LoginUtil and hands an AuthResult to
 * the caller's listener on the main thread. startAuth turns the enum into a LoginUtil platform
 * code. For Alipay it first builds an authorization parameter string, has the server sign it, and
 * passes the signed string to LoginUtil in a Bundle; QQ and WeChat go straight to login. The
 * LoginListener callbacks become AuthResult items, and any exception along the chain is turned
 * into an ERROR_FAIL result instead of reaching the subscriber. The Activity given to get hosts
 * the progress dialog and the login call.
 */
package com.renvora.mpos.thirdlogin;

import android.app.Activity;
import android.os.Bundle;

import androidx.core.util.Pair;

import com.prisator.share.LoginUtil;
import com.prisator.share.login.LoginListener;
import com.prisator.share.login.LoginResult;
import com.prisator.share.login.result.AliPayToken;
import com.prisator.share.login.result.QQToken;
import com.prisator.share.login.result.WxToken;
import com.renvora.mpos.bean.response.SignResponse;
import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.http.config.ApiRouter;
import com.renvora.mpos.http.consumer.DataFunction;
import com.renvora.mpos.thirdlogin.impl.OrderInfoUtil2_0;
import com.renvora.mpos.util.ProgressHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdAuthHelper {
    /**
     * Shows the progress dialog while signing and is passed to LoginUtil.login.
     */
    private Activity mContext;
    private static ThirdAuthHelper INSTANCE;
    AuthTool loginTool;

    private ThirdAuthHelper(Activity context){
        this.mContext = context;
    }

    /**
     * Builds a new helper on every call, bound to the given Activity; the static INSTANCE field is
     * not consulted.
     */
    public static ThirdAuthHelper get(Activity context){
        return new ThirdAuthHelper(context);
    }


    /**
     * Returns at once; the result arrives later through the listener, and a null listener means it
     * is simply dropped.
     */
    public void startAuth(ThirdPlatform platform ,AuthLitener listener){
        Observable.just(platform)
                .map(new Function<ThirdPlatform, Integer>() {
            @Override
            public Integer apply(ThirdPlatform platform) throws Exception {
                // LoginUtil 平台编号：QQ=1，微信=3，支付宝=6
                int login_platform = -1;
                // Every ThirdPlatform constant has a case, so the -1 initial value is never
                // returned for a non-null platform.
                switch (platform){
                    case QQ:
                        login_platform = LoginUtil.QQ;
                        break;
                    case WEIXIN:
                        login_platform = LoginUtil.WEIXIN;
                        break;
                    case ALIPAY:
                        login_platform = LoginUtil.ALIPAY;
                        break;
                }
                return login_platform;
            }
        }).flatMap(new Function<Integer, ObservableSource<Pair<Integer,Bundle>>>() {
                    @Override
                    public ObservableSource<Pair<Integer, Bundle>> apply(Integer login_platform) throws Exception {
                        // Anything other than QQ or WeChat is handled as Alipay, which needs a
                        // server-signed auth string before login; QQ and WeChat pass straight
                        // through with a null Bundle.
                        if(login_platform != LoginUtil.QQ && login_platform != LoginUtil.WEIXIN){
                            return Observable.just(0)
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

                                            // The request body names the app type and carries the
                                            // unsigned parameter string as context; with these
                                            // string values the catch only logs.
                                            JSONObject object  = new JSONObject();
                                            try {
                                                object.put("third_app_type","alipay");
                                                object.put("context",s);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // The progress dialog opens when the sign request is
                                            // subscribed and is dismissed on the main thread once
                                            // the signed response or an error arrives.
                                            return  HttpClient.request(ApiRouter.getUrlWithModuleApi("user", "h/user-srv/getAppSign"),object.toString())
                                                    .map(new DataFunction<SignResponse>() {
                                                    }).doOnSubscribe(disposable -> ProgressHelper.showProgresDialog(mContext))
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .doOnNext(response -> ProgressHelper.dismiss())
                                                    .doOnError(error -> ProgressHelper.dismiss());
                                        }
                                    }).map(new Function<SignResponse, Pair<Integer,Bundle>>() {
                                        @Override
                                        public Pair<Integer, Bundle> apply(SignResponse response) throws Exception {
                                            Bundle bundle = new Bundle();
                                            // The signed string is carried under alipay_auth_code
                                            // and given to LoginUtil.login only when the platform
                                            // is Alipay.
                                            bundle.putString("alipay_auth_code",response.getContext());
                                            return  Pair.create(login_platform,bundle);
                                        }
                                    }).observeOn(Schedulers.newThread());
                        }else {
                            return Observable.just(Pair.create(login_platform,null));
                        }
            }
        }).flatMap(new Function<Pair<Integer,Bundle>, ObservableSource<AuthResult>>() {
                    @Override
                    public ObservableSource<AuthResult> apply(Pair<Integer, Bundle> pair) throws Exception {
                        // The login starts on whichever thread delivers the pair. For QQ and
                        // WeChat that is the caller's thread, because Observable.just emits
                        // synchronously. For Alipay it is a new thread, because of the observeOn
                        // placed after signing.
                        return Observable.create(new ObservableOnSubscribe<AuthResult>() {
                            @Override
                            public void subscribe(ObservableEmitter<AuthResult> emitter) throws Exception {
                                // The label matches platform.name().toLowerCase(); for example
                                // WEIXIN gives "weixin". This keeps normal results and
                                // error-resume results named alike.
                                AuthResult auth_result = new AuthResult();
                                auth_result.setPlatform(pair.first == LoginUtil.WEIXIN?"weixin":pair.first==LoginUtil.QQ?"qq":"alipay");
                                // The last argument is the signed Bundle for Alipay and null for
                                // the other platforms.
                                LoginUtil.login(mContext, pair.first, new LoginListener() {

                                    @Override
                                    public void loginSuccess(LoginResult result) {
                                        try {
                                            auth_result.setErrorCode(AuthResult.SUCC);
                                            // Each branch casts result.getToken() to that
                                            // platform's token type. The QQ branch packs openid,
                                            // expires_in and access_token under the keys id,
                                            // expire_in and access_token, the same shape
                                            // QQAuthToolImpl builds.
                                            switch (pair.first) {
                                                case LoginUtil.WEIXIN:
                                                    WxToken token = (WxToken) result.getToken();
                                                    auth_result.setAuthcode(token.getCode());
                                                    break;
                                                case LoginUtil.QQ:
                                                    QQToken qq_token = (QQToken) result.getToken();
                                                    JSONObject object = new JSONObject();
                                                    object.put("id",qq_token.getOpenid());
                                                    object.put("expire_in",qq_token.getExpires_in());
                                                    object.put("access_token",qq_token.getAccessToken());
                                                    auth_result.setAuthcode(object.toString());
                                                    break;
                                                case LoginUtil.ALIPAY:
                                                    AliPayToken ali_token = (AliPayToken)( result.getToken());
                                                    auth_result.setAuthcode(ali_token.getAuth_code());
                                                    break;
                                            }
                                            emitter.onNext(auth_result);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // This error is caught by onErrorResumeNext below and
                                            // becomes an ERROR_FAIL result carrying this message.
                                            emitter.onError(new Exception("授权数据格式错误.."));

                                        }
                                    }

                                    @Override
                                    public void loginFailure(Exception e) {
                                        // Failure and cancellation are emitted as normal items
                                        // rather than errors, so they keep their own code and
                                        // message and bypass onErrorResumeNext.
                                        auth_result.setErrorCode(AuthResult.ERROR_FAIL);
                                        auth_result.setMsg("授权失败");
                                        emitter.onNext(auth_result);
                                    }
                                    @Override
                                    public void loginCancel() {
                                        auth_result.setErrorCode(AuthResult.ERROR_CANCLE);
                                        auth_result.setMsg("授权取消");
                                        emitter.onNext(auth_result);
                                    }
                                }, pair.first == LoginUtil.ALIPAY?
                                        pair.second:null);
                            }
                        });
                    }
                }).onErrorResumeNext(new Function<Throwable, ObservableSource<AuthResult>>() {
                    @Override
                    public ObservableSource<AuthResult> apply(Throwable e) throws Exception {
                        // Example: if the sign request fails for ALIPAY, the listener gets
                        // errorCode 3, an empty authcode, the exception's message and platform
                        // "alipay".
                        return Observable.just(new AuthResult(AuthResult.ERROR_FAIL,"",e.getMessage(),platform.name().toLowerCase()));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AuthResult>() {
                    @Override
                    public void accept(AuthResult result) throws Exception {
                        if (listener != null) {
                            listener.onResult(result);
                        }

                    }
                });

    }

}
