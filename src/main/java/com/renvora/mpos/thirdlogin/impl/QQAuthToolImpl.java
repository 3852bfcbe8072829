/*
 * Runs QQ login through the Tencent SDK and hands an AuthResult to the listener. startAuth checks
 * that the Context is a non-null Activity and creates the Tencent instance. It then wraps
 * tencent.login in an Observable whose IUiListener callbacks become results: success packs openid,
 * expires_in and access_token into a JSON authcode, while SDK errors and cancellation become
 * ERROR_FAIL and ERROR_CANCLE items. Exceptions from the checks or from parsing go to the error
 * consumer, which reports ERROR_FAIL with the exception's message. No scheduler is set, so the
 * whole chain starts on the caller's thread.
 */
package com.renvora.mpos.thirdlogin.impl;

import android.app.Activity;
import android.content.Context;

import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.thirdlogin.AuthLitener;
import com.renvora.mpos.thirdlogin.AuthResult;
import com.renvora.mpos.thirdlogin.AuthTool;
import com.renvora.mpos.util.LogUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuthToolImpl implements AuthTool {
    /**
     * Assigned on each startAuth run. The flatMap below uses a parameter of the same name that
     * holds the same instance.
     */
    Tencent tencent;
    Context mContext;
    /**
     * Any Context is accepted here; the non-null and Activity checks only run inside startAuth.
     */
    public QQAuthToolImpl(Context context) {
        this.mContext = context;
    }


    @Override
    public void startAuth(AuthLitener listener) {
        Observable.just(0)
                .map(new Function<Integer, Tencent>() {
                    @Override
                    public Tencent apply(Integer integer) throws Exception {
                        LogUtil.d("检查QQ");
                        // These checks run before createInstance. A wrong Context then fails with
                        // a readable message instead of a ClassCastException at the Activity cast
                        // in login.
                        if(mContext == null){
                            throw new JLException("需传入Context");
                        }

                        if(mContext instanceof Activity == false) {
                            throw new JLException("需传入Activity类型的Context");
                        }

                        // The SDK instance is built with the application context, while login
                        // below still receives the Activity itself.
                        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext.getApplicationContext());

                        if(tencent == null){
                            throw new JLException("分享初始化失败");
                        }
                        LogUtil.d("检查QQ 通过");
                        return tencent;
                    }
                }).flatMap(new Function<Tencent, ObservableSource<AuthResult>>() {
                    @Override
                    public ObservableSource<AuthResult> apply(Tencent tencent) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<AuthResult>() {
                            @Override
                            public void subscribe(ObservableEmitter<AuthResult> emitter) throws Exception {
                                tencent.login((Activity) mContext, "all", new IUiListener() {
                                    @Override
                                    public void onComplete(Object o) {
                                        // A null payload becomes an error, which the error
                                        // consumer reports as ERROR_FAIL with this message and
                                        // platform "qq".
                                        if(o == null){
                                            emitter.onError(new JLException("QQ返回数据错误"));
                                        }else {

                                            // The cast assumes the SDK delivers a JSONObject.
                                            // getString throws JSONException when openid,
                                            // expires_in or access_token is missing, and that is
                                            // reported as a parse error.
                                            JSONObject response = (JSONObject) o;
                                            // The keys are renamed to id, expire_in and
                                            // access_token, the same shape ThirdAuthHelper builds
                                            // for QQ, so callers read either result the same way.
                                            JSONObject object = new JSONObject();
                                            try {
                                                object.put("id",response.getString("openid"));
                                                object.put("expire_in",response.getString("expires_in"));
                                                object.put("access_token",response.getString("access_token"));
                                                AuthResult result = new AuthResult(
                                                        AuthResult.SUCC,
                                                        object.toString(),
                                                        "授权成功",
                                                        "qq");
                                                emitter.onNext(result);
                                            } catch (JSONException e) {
                                                emitter.onError(new JLException("数据解析错误"));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(UiError uiError) {
                                        LogUtil.d("QQ授权失败："+uiError.errorMessage);
                                        // SDK errors are emitted as items, not errors, so the
                                        // listener sees ERROR_FAIL with the SDK's own text
                                        // appended after the fixed prefix and an empty authcode.
                                        AuthResult result = new AuthResult(
                                                AuthResult.ERROR_FAIL,
                                                "",
                                                "授权失败"+uiError.errorMessage,
                                                "qq");
                                        emitter.onNext(result);
                                    }

                                    @Override
                                    public void onCancel() {
                                         LogUtil.d("授权取消");
                                        // Cancellation is also an item, carrying ERROR_CANCLE so
                                        // callers can tell it apart from a failure.
                                        AuthResult result = new AuthResult(
                                                AuthResult.ERROR_CANCLE,
                                                "",
                                                "授权取消",
                                                "qq");
                                        emitter.onNext(result);
                                    }
                                });

                            }
                        });
                    }
                }).subscribe(new Consumer<AuthResult>() {
                    @Override
                    public void accept(AuthResult result) throws Exception {
                        LogUtil.d("QQ授权成功:"+ result.getMsg());
                        // Cancellation and SDK failures also come through here, not only
                        // successes; the listener must check getErrorCode.
                        if(listener != null){
                            listener.onResult(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Example: a null Context gives errorCode 3, msg "需传入Context", platform
                        // "qq" and a null authcode.
                        AuthResult result = new AuthResult();
                        result.setErrorCode(AuthResult.ERROR_FAIL);
                        result.setMsg(e.getMessage());
                        result.setPlatform("qq");
                        if(listener != null){
                            listener.onResult(result);
                        }
                        LogUtil.d("QQ授权失败:"+ result);
                    }
                });
    }
}
