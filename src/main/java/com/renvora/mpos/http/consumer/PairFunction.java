/*
 * Transforms a stream of response bodies into pairs of the parsed biz_context payload and its raw
 * text, applied through compose. Each body is flat-mapped. A null envelope, an envelope failure or
 * a failing BaseResponse becomes Observable.error carrying a JSONException or JLException, rather
 * than a thrown exception. The same side effects as the other envelope consumers apply: the
 * decrypt-error code clears the stored AES key, and Z8 clears the repository and opens the login
 * page.
 */
package com.renvora.mpos.http.consumer;

import androidx.core.util.Pair;

import com.renvora.mpos.bean.response.BaseResponse;
import com.renvora.mpos.bean.response.RouterResponse;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.database.Repository;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.ui.login.LoginHelper;
import com.renvora.mpos.util.GsonUtil;
import com.renvora.mpos.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PairFunction<T> implements ObservableTransformer<ResponseBody, Pair<T, String>> {
    private final String ERROR_AES_KEY = "ERROR.GATEWAY.DECRYPT";

    @Override
    public ObservableSource<Pair<T, String>> apply(Observable<ResponseBody> upstream) {
        // flatMap lets each body yield either one pair or an error; an exception thrown in this
        // function, such as from new JSONObject, also reaches onError.
        return upstream.flatMap(new Function<ResponseBody, ObservableSource<Pair<T, String>>>() {
            @Override
            public ObservableSource<Pair<T, String>> apply(ResponseBody responseBody) throws Exception {
                String json = responseBody.string();
                RouterResponse routerResponse = GsonUtil.get(json, RouterResponse.class);
                if (routerResponse == null) {
                    return Observable.error(new JSONException("解析异常"));
                }
                if (!routerResponse.isOk()) {
                    checkAesKey(routerResponse.getRet_code());
                    return Observable.error(new JLException(routerResponse.getRet_code(), routerResponse.getRet_msg()));
                }
                String bizContext = new JSONObject(json).optString("biz_context");
                // getType is the outer method, so it reads the type argument of the PairFunction
                // subclass, not of this anonymous Function.
                T data = GsonUtil.get(bizContext,getType());
                if (data instanceof BaseResponse){
                    if (!((BaseResponse) data).isOk()) {
                        checkLoginStatus(((BaseResponse) data).getRet_code(), ((BaseResponse) data).getRet_msg());
                        return Observable.error(new JLException(((BaseResponse) data).getRet_code(), ((BaseResponse) data).getRet_msg()));
                    }
                }
                // first is the parsed object and second the exact biz_context text it came from;
                // the raw Pair constructor relies on an unchecked conversion.
                return Observable.just(new Pair(data,bizContext));
            }
        });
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

    /**
     * Must be created as a subclass with a concrete T, e.g. new PairFunction<Foo>(){}, or this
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
}
