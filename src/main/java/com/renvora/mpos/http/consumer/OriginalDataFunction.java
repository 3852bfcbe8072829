/*
 * Maps a body without the envelope straight to the subclass's type argument for an RxJava map
 * step. A BaseResponse payload with a failing code is thrown as JLException after the Z8 login
 * check; any other result runs onSucc and onString and is returned. No AES-key handling happens
 * here.
 */
package com.renvora.mpos.http.consumer;

import com.renvora.mpos.bean.response.BaseResponse;
import com.renvora.mpos.database.Repository;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.ui.login.LoginHelper;
import com.renvora.mpos.util.GsonUtil;
import com.renvora.mpos.util.LogUtil;

import io.reactivex.functions.Function;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public class OriginalDataFunction<T> implements Function<ResponseBody, T>  {
    @Override
    public T apply(ResponseBody responseBody) throws Exception {
        String json = responseBody.string();
        // The whole body is the payload; no biz_context is extracted.
        T data = GsonUtil.get(json,getType());
        if (data instanceof BaseResponse) {
            if (((BaseResponse) data).isOk()) {
                onSucc(data);
                onString(json);
            } else {
                checkLoginStatus(((BaseResponse) data).getRet_code(), ((BaseResponse) data).getRet_msg());
                // Throwing turns the business failure into an onError downstream instead of a
                // returned value.
                throw new JLException(((BaseResponse) data).getRet_code(), ((BaseResponse) data).getRet_msg());
            }
        } else {
            onSucc(data);
            onString(json);
        }
        return data;
    }

    private void checkLoginStatus(String ret_code, String ret_msg) {
        if ("Z8".equals(ret_code)) { //登录过期
            Repository.getInstance().clear();
            LoginHelper.toLoginPage();
        }
    }

    /**
     * Needs a subclass with a concrete T, e.g. new OriginalDataFunction<Foo>(){}; otherwise this
     * throws.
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
     * Hook run after onSucc with the raw body text.
     */
    public void onString(String str) {

    }

    public void onSucc(T data){

    }
}
