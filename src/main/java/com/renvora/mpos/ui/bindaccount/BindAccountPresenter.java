/*
 * Binds a third-party sign-in identity to a phone account and then logs in with that identity.
 * Each bind method builds a RegistRequest from its inputs and from the AccessTokenResponse given
 * at construction. Validation failures are thrown inside the Rx chain, so they reach the view as
 * messages. bindAndLogin then requires the location permission and a cached location fix, posts
 * the register request, builds a LoginRequest from the same token and passes it to LoginHelper.
 * The SMS path needs sendSms to have succeeded first, because its response supplies the token id
 * and is cleared at the start of every send.
 */
package com.renvora.mpos.ui.bindaccount;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.prisator.opensdk.location.LocationManager;
import com.prisator.opensdk.location.bean.LocationData;
import com.renvora.mpos.bean.LoginRequest;
import com.renvora.mpos.bean.RegistRequest;
import com.renvora.mpos.bean.response.AccessTokenResponse;
import com.renvora.mpos.bean.response.RegistResponse;
import com.renvora.mpos.bean.response.SmsCodeResponse;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.http.config.ApiRouter;
import com.renvora.mpos.http.consumer.DataFunction;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.ui.login.LoginHelper;
import com.renvora.mpos.util.AppUtils;
import com.renvora.mpos.util.Base64Util;
import com.renvora.mpos.util.LocationFormatUtil;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.util.ProgressHelper;
import com.renvora.mpos.util.SHA256Util;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountPresenter implements BindAccountContact.Presenter {
    BindAccountContact.View mView;
    Context context;
    /**
     * Token data from the third-party sign-in. Its platform, access token and union id fill both
     * the register request and the login request.
     */
    AccessTokenResponse accessTokenResponse;
    /**
     * Null until sendSms succeeds. bindWithSms refuses to run without it, and it supplies the
     * token id.
     */
    SmsCodeResponse smsCodeResponse;

    public BindAccountPresenter(Context context, BindAccountContact.View view, AccessTokenResponse accessTokenResponse) {
        this.context = context;
        this.mView = view;
        this.accessTokenResponse = accessTokenResponse;
    }

    @Override
    public void bindWithPwd(String phone, String password) {
        // Starting from just(0) lets the checks below throw inside the chain, so a blank field
        // reaches loginFailConsumer and is shown as a message.
        Observable.just(0).map(new Function<Integer, RegistRequest>() {
            @Override
            public RegistRequest apply(Integer integer) throws Exception {
                if (TextUtils.isEmpty(phone)) {
                    throw new JLException("用户名不能为空");
                } else if (TextUtils.isEmpty(password)) {
                    throw new JLException("密码不能为空");
                } else {
                    RegistRequest request = new RegistRequest();
                    // Type "2" carries the password. For this type, bindRequest sends the phone as
                    // Base64 of its SHA-256 hash.
                    request.setReg_type("2");
                    request.setUser_mp(phone);
                    request.setUser_pwd(password);
                    request.setApp_id(AppConfig.app_id());
                    request.setThird_app_type(accessTokenResponse.getPlatform());
                    request.setAccess_token(accessTokenResponse.getAccess_token());
                    request.setThird_app_account(accessTokenResponse.getUnion_id());
                    return request;
                }
            }
        })
                .compose(bindAndLogin())
                .subscribe(loginSuccConsumer, loginFailConsumer);
    }

    @Override
    public void bindWithSms(String phone, String smscode) {
        Observable.just(0).map(new Function<Integer, RegistRequest>() {
            @Override
            public RegistRequest apply(Integer integer) throws Exception {
                // This check comes first, so without a sent code the user sees this message even
                // when the fields are blank.
                if (smsCodeResponse == null) {
                    throw new JLException("请先获取验证码");
                } else if (TextUtils.isEmpty(phone)) {
                    throw new JLException("用户名不能为空");
                } else if (TextUtils.isEmpty(smscode)) {
                    throw new JLException("验证码不能为空");
                } else {
                    RegistRequest request = new RegistRequest();
                    // Type "3" sends the phone unhashed, together with the code and the token id
                    // from the SMS response.
                    request.setReg_type("3");
                    request.setUser_mp(phone);
                    request.setCaptcha(smscode);
                    request.setToken_id(smsCodeResponse.getToken_id());
                    request.setApp_id(AppConfig.app_id());
                    request.setThird_app_type(accessTokenResponse.getPlatform());
                    request.setAccess_token(accessTokenResponse.getAccess_token());
                    request.setThird_app_account(accessTokenResponse.getUnion_id());
                    return request;
                }

            }
        })
                .compose(bindAndLogin())
                .subscribe(loginSuccConsumer, loginFailConsumer);
    }

    /**
     * 绑定登录请求
     */
    private ObservableTransformer<RegistRequest, LoginRequest> bindAndLogin() {
        // Moves to the main thread first so that the permission request and the progress dialog
        // run there. RxPermissions.ensure turns each item into a single Boolean for the two
        // location permissions.
        return upstream -> upstream.observeOn(AndroidSchedulers.mainThread())
                .compose(new RxPermissions((FragmentActivity) context).ensure(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
                .compose(new ObservableTransformer<Boolean, RegistRequest>() {
                    @Override
                    public ObservableSource<RegistRequest> apply(Observable<Boolean> upstream1) {
                        return upstream1.flatMap(new Function<Boolean, ObservableSource<RegistRequest>>() {
                            @Override
                            public ObservableSource<RegistRequest> apply(Boolean granted) throws Exception {
                                // Without a cached fix, location is started and the attempt fails
                                // with a "locating" message, so the user must try again once a fix
                                // exists. With a fix, the request comes from subscribing to the
                                // original upstream again, which reruns the field checks.
                                if (LocationManager.getLocationData() == null) {
                                    LocationManager.with(context).startLocation();
                                    return Observable.error(new Exception("正在定位中..."));
                                } else {
                                    return upstream;
                                }
                            }
                        });

                    }
                })
                .doOnNext(new Consumer<RegistRequest>() {
                    @Override
                    public void accept(RegistRequest registRequest) throws Exception {
                        // Shown only after the permission and location steps pass. doFinally
                        // dismisses it on success, on error or on dispose.
                        ProgressHelper.showProgresDialog((Activity) context);
                    }
                })
                .flatMap(new Function<RegistRequest, ObservableSource<RegistResponse>>() {
                    @Override
                    public ObservableSource<RegistResponse> apply(RegistRequest request) throws Exception {
                        return bindRequest(request);
                    }
                })
                .map(new Function<RegistResponse, LoginRequest>() {
                    @Override
                    public LoginRequest apply(RegistResponse registResponse) throws Exception {
                        LoginRequest request = new LoginRequest();
                        // An unrecognised platform string leaves the login type unset.
                        if ("weixin".equals(accessTokenResponse.getPlatform())) {
                            request.setLogin_type(LoginHelper.LOGIN_TYPE_WECHAT);
                        } else if ("qq".equals(accessTokenResponse.getPlatform())) {
                            request.setLogin_type(LoginHelper.LOGIN_TYPE_QQ);
                        } else if ("alipay".equals(accessTokenResponse.getPlatform())) {
                            request.setLogin_type(LoginHelper.LOGIN_TYPE_ALIPAY);
                        }
                        request.setAccess_token(accessTokenResponse.getAccess_token());
                        request.setApp_id(AppConfig.app_id());
                        // The login sends the union id, not the phone, as user_mp.
                        request.setUser_mp(accessTokenResponse.getUnion_id());
                        return request;

                    }
                })
                .doOnNext(new Consumer<LoginRequest>() {
                    // LoginHelper runs the login and reports through its own callback. The
                    // LoginRequest still flows on to loginSuccConsumer, so success of this chain
                    // does not mean the login succeeded.
                    @Override
                    public void accept(LoginRequest loginRequest) throws Exception {
                        //开始登录
                        LoginHelper.with((Activity) context)
                                .callback(new LoginHelper.Callback() {
                                    @Override
                                    public void onError(String retCode, String errorMsg) {
                                        //登录失败，自动跳转登录页面
                                        LoginHelper.toLoginPage();
                                    }

                                    @Override
                                    public void onSucc() {
                                        //登录成功，无需其他处理
                                    }
                                })
                                .login(loginRequest);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        ProgressHelper.dismiss();
                    }
                });
    }

    /**
     * 发起绑定请求
     */
    private Observable<RegistResponse> bindRequest(RegistRequest registRequest) {

        JSONObject body = new JSONObject();
        // Base64 of the phone's SHA-256 hash, which is sent for every reg type except "3".
        String user_mp = Base64Util.strToBaseString(SHA256Util.getSHA256StrJava(registRequest.getUser_mp()));
        try {
            body.put("reg_type", registRequest.getReg_type());
            if ("3".equals(registRequest.getReg_type())) {
                body.put("user_mp", registRequest.getUser_mp());
            } else {
                body.put("user_mp", user_mp);
            }
            // Fields the request never set are passed as null, and JSONObject.put with a null
            // value removes the key, so those fields are left out of the body.
            body.put("user_pwd", registRequest.getUser_pwd());
            body.put("captcha", registRequest.getCaptcha());
            body.put("token_id", registRequest.getToken_id());

            body.put("third_app_type", registRequest.getThird_app_type());
            body.put("access_token", registRequest.getAccess_token());
            body.put("third_app_account", registRequest.getThird_app_account());

            body.put("trans_ip", AppUtils.getIp());
            LocationData data = LocationManager.getLocationData();
            // Without a fix, the coordinates are sent as "0" and the address as an empty string.
            body.put("longitude", data == null ? "0" : data.getLongitude());
            body.put("latitude", data == null ? "0" : data.getLatitude());
            body.put("address", data == null ? "" : LocationFormatUtil.getFormatAddress(data));
            body.put("app_id", AppConfig.app_id());
        } catch (JSONException e) {
            // A failed put only prints the stack trace, and the request is still sent with the
            // keys added so far.
            e.printStackTrace();
        }

        // The returned stream is subscribed inside bindAndLogin's flatMap, and its errors go to
        // loginFailConsumer.
        return HttpClient.request(ApiRouter.getUrlWithModuleApi("user", "h/user-srv/register"), body.toString())
                .map(new DataFunction<RegistResponse>() {

                });
    }

    @Override
    public void sendSms(String phone) {
        Observable.just(phone)
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String phone) throws Exception {
                        // This plain Exception is wrapped into a JLException by the error consumer
                        // below, which keeps its message.
                        if (TextUtils.isEmpty(phone)) {
                            throw new Exception("手机号不能为空");
                        } else {
                            ProgressHelper.showProgresDialog((Activity) context);
                        }
                    }
                })
                .flatMap(new Function<String, ObservableSource<SmsCodeResponse>>() {
                    @Override
                    public ObservableSource<SmsCodeResponse> apply(String s) throws Exception {
                        // Cleared before each send, so a failed resend also blocks bindWithSms
                        // until a later send succeeds.
                        smsCodeResponse = null;//每次获取验证前重置原来保存的信息
                        JSONObject body = new JSONObject();
                        try {
                            body.put("verify_type", "7");//验证方式
                            body.put("captcha_type", "1");
                            body.put("user_mp", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return HttpClient.request(ApiRouter.getUrlWithModuleApi("user", "h/user-srv/captcha"), body.toString())
                                .map(new DataFunction<SmsCodeResponse>() {
                                });
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> ProgressHelper.dismiss())
                .subscribe(new Consumer<SmsCodeResponse>() {
                    @Override
                    public void accept(SmsCodeResponse smsCodeResponse) throws Exception {
                        // The lambda parameter has the same name as the field, so the qualified
                        // name is needed to store the response on the presenter.
                        BindAccountPresenter.this.smsCodeResponse = smsCodeResponse;
                        mView.showSendSmsResult(true);
                        mView.showMsg(smsCodeResponse.getMessage());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        JLException exception;
                        // A non-JLException is wrapped so that the view always receives a message
                        // string from the same field.
                        if (throwable instanceof JLException) {
                            exception = ((JLException) throwable);
                        } else {
                            exception = new JLException(throwable.getMessage());
                        }

                        LogUtil.d(exception.toString());
                        mView.showSendSmsResult(false);
                        mView.showMsg(exception.message);
                    }
                });
    }


    //登录结果
    Consumer<Object> loginSuccConsumer = new Consumer<Object>() {
        @Override
        public void accept(Object o) throws Exception {
            // Receives the LoginRequest built in bindAndLogin, not a login result, and only logs
            // it.
            LogUtil.d(o.toString());
        }
    };
    /**
     * Handles the validation, permission-stream, location and bind-request errors from both bind
     * methods. The progress dialog is dismissed by doFinally, not here.
     */
    Consumer<Throwable> loginFailConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            JLException exception;
            if (throwable instanceof JLException) {
                exception = ((JLException) throwable);
            } else {
                exception = new JLException(throwable.getMessage());
            }

            LogUtil.d(exception.toString());

            // The message is shown as-is, and a wrapped error keeps the original throwable's
            // message.
            mView.showMsg(exception.message);

        }
    };
}
