/*
 * Maps a response body to the typed payload inside the gateway envelope, for an RxJava map step.
 * Envelope or business failures are thrown as JLException so they reach the subscriber's onError.
 * Before throwing, the decrypt-error code clears the stored AES key and Z8 clears the repository
 * and opens the login page. The onSucc and onString hooks run only for successful BaseResponse
 * payloads.
 */
package com.renvora.mpos.http.consumer;

import com.renvora.mpos.bean.response.BaseResponse;
import com.renvora.mpos.bean.response.RouterResponse;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.database.Repository;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.ui.login.LoginHelper;
import com.renvora.mpos.util.GsonUtil;
import com.renvora.mpos.util.LogUtil;

import io.reactivex.functions.Function;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DataFunction<T> implements Function<ResponseBody, T> {
    private final String ERROR_AES_KEY = "ERROR.GATEWAY.DECRYPT";
    @Override
    public T apply(ResponseBody responseBody) throws Exception {
        String json = responseBody.string();
        RouterResponse routerResponse = GsonUtil.get(json, RouterResponse.class);
        if (routerResponse == null) {
            throw new JSONException("解析异常");
        }
        if (routerResponse.isOk()) {
            // An absent biz_context yields an empty string, which is passed to Gson as is.
            String bizContext = new JSONObject(json).optString("biz_context");
            T data = GsonUtil.get(bizContext,getType());
            if (data instanceof BaseResponse) {
                if (((BaseResponse) data).isOk()) {
                    onSucc(data);
                    onString(bizContext);
                } else {
                    // The login check runs before the throw so the session is cleared whatever the
                    // subscriber does with the error.
                    checkLoginStatus(((BaseResponse) data).getRet_code(), ((BaseResponse) data).getRet_msg());
                    throw new JLException(((BaseResponse) data).getRet_code(), ((BaseResponse) data).getRet_msg());
                }
            }
            // Payloads not extending BaseResponse are returned without running onSucc or onString.
            return data;
        } else {
            checkAesKey(routerResponse.getRet_code());
            throw new JLException(routerResponse.getRet_code(), routerResponse.getRet_msg());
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
    /**
     * A plain new DataFunction<Foo>() has Object as its superclass, which is a Class, so apply
     * throws; it must be created as new DataFunction<Foo>(){}.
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


    public void onString(String str) throws Exception {

    }

    public void onSucc(T data){

    }
}
