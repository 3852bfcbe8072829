/*
 * Observer for responses without the gateway envelope: the whole body is parsed straight into the
 * subclass's type argument. Success, business failure and exceptions go through NetCallBack in the
 * same order as the envelope observer, but there is no login-expiry or AES-key handling.
 * onComplete is invoked after each handled body, and the body is closed in finally.
 */
package com.renvora.mpos.http.consumer;

import com.renvora.mpos.bean.response.BaseResponse;
import com.renvora.mpos.http.error.ExceptionHandle;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.util.GsonUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public abstract class CommonOriginalObserver<T> implements Observer<ResponseBody>,NetCallBack<T>  {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(ResponseBody responseBody) {
        try {
            String json = responseBody.string();
            // Building a JSONObject first makes non-object text fail with a JSONException; the
            // re-serialized string is what Gson and onString receive.
            JSONObject jsonObject = new JSONObject(json);
            Type type = getType();
            T data = GsonUtil.get(jsonObject.toString(),type);

            if (data instanceof BaseResponse) {
                if (((BaseResponse) data).isOk()) {
                    onSuccess(data);
                    onString(jsonObject.toString());
                } else {
                    // Business failures are only reported, not thrown, so onComplete still runs
                    // afterwards.
                    onError(((BaseResponse) data).getRet_msg(), ((BaseResponse) data).getRet_code());
                }
            } else {
                onSuccess(data);
                onString(jsonObject.toString());
            }
            onComplete();
        } catch (Exception e) {
            e.printStackTrace();
            onError(e);
        }finally {
            responseBody.close();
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
     * Requires a subclass declaring a concrete T; a raw subclass has a Class superclass and
     * throws.
     */
    private Type getType() {
        Type superclass = this.getClass().getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("须传入指定类型");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return parameterized.getActualTypeArguments()[0];
    }

    /**
     * A null exception is reported with a fixed message and code -1000.
     */
    public void onError(JLException e){
        if(e != null){
            onError(e.message,e.errorCode+"");
        }else{
            onError("未知错误","-1000");
        }
    }

    public void onString(String json) {

    }

}
