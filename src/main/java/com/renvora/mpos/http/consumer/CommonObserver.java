/*
 * Turns a network response body into callbacks as an RxJava observer. It parses the gateway
 * envelope, unwraps biz_context into the subclass's type argument and reports through the
 * NetCallBack methods. onNext drives everything: onSuccess then onString on success, onError with
 * a message and code on failure, then onComplete, and the body is closed in finally. A Z8 failure
 * also clears the repository and opens the login page, and the gateway decrypt-error code clears
 * the stored AES key.
 */
package com.renvora.mpos.http.consumer;

import android.text.TextUtils;

import com.renvora.mpos.bean.response.BaseResponse;
import com.renvora.mpos.bean.response.RouterResponse;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.database.Repository;
import com.renvora.mpos.http.error.ExceptionHandle;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.ui.login.LoginHelper;
import com.renvora.mpos.util.GsonUtil;
import com.renvora.mpos.util.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommonObserver<T> implements Observer<ResponseBody>, NetCallBack<T> {
    /**
     * Gateway return code that makes checkAesKey clear the stored AES key.
     */
    private final String ERROR_AES_KEY = "ERROR.GATEWAY.DECRYPT";
    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(ResponseBody responseBody) {
        try {
            String json = responseBody.string();
            RouterResponse routerResponse = GsonUtil.get(json, RouterResponse.class);
            if (routerResponse == null) {
                throw new JSONException("解析异常");
            }
            // Envelope-level success is required before biz_context is read at all.
            if (routerResponse.isOk()) {
                String bizContext = new JSONObject(json).optString("biz_context");
                // An absent or empty biz_context makes the whole response text the payload
                // instead.
                if (TextUtils.isEmpty(bizContext)) {
                    bizContext = json;
                }
                T data = GsonUtil.get(bizContext,getType());
                // Payloads extending BaseResponse carry their own return code; any other parsed
                // type counts as success.
                if (data instanceof BaseResponse) {
                    if (((BaseResponse) data).isOk()) {
                        onSuccess(data);
                        onString(bizContext);
                    } else {
                        onError(((BaseResponse) data).getRet_msg(), ((BaseResponse) data).getRet_code());
                        checkLoginStatus(((BaseResponse) data).getRet_code(), ((BaseResponse) data).getRet_msg());
                    }
                } else {
                    onSuccess(data);
                    onString(bizContext);
                }
            } else {
                // Envelope failure: report first, then clear the AES key if the code is the
                // decrypt error.
                onError(routerResponse.getRet_msg(), routerResponse.getRet_code());
                checkAesKey(routerResponse.getRet_code());
            }
            // Called directly here, so it also follows a reported failure, since those callbacks
            // do not throw.
            onComplete();
        } catch (Exception e) {
            // Parse errors and exceptions thrown inside the callbacks themselves all land here.
            e.printStackTrace();
            onError(e);
        }finally {
            responseBody.close();
        }
    }

    private void checkLoginStatus(String ret_code, String ret_msg) {
        if ("Z8".equals(ret_code)) { //登录过期
            Repository.getInstance().clear();
            LoginHelper.toLoginPage();
        }
    }

    private void checkAesKey(String ret_code) {
        if (ERROR_AES_KEY.equals(ret_code)) {
            AppConfig.setAesKey("");
        }
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof JLException) {
            onError((JLException) e);
        }else {
            onError(ExceptionHandle.handleException(e));
        }
    }

    @Override
    public void onComplete() {

    }

    /**
     * Reads T from the generic superclass, so the observer must be a subclass with a concrete type
     * argument, e.g. new CommonObserver<Foo>(){...} gives Foo; a raw subclass makes
     * getGenericSuperclass return a Class and this throws.
     */
    private Type getType() {
        Type superclass = this.getClass().getGenericSuperclass();
        if (superclass instanceof Class) {
            LogUtil.v("Missing type parameter.");
            throw new RuntimeException("须传入指定类型");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return parameterized.getActualTypeArguments()[0];
    }

    /**
     * Flattens a JLException into onError(msg, code), turning the code into a string; null gets a
     * fixed message and code -1000.
     */
    public void onError(JLException e){
        if(e != null){
            onError(e.message,e.errorCode+"");
        }else{
            onError("未知错误","-1000");
        }
    }

    /**
     * Optional hook that receives the payload text after onSuccess; empty by default.
     */
    public void onString(String str) {

    }
}
