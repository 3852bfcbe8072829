/*
 * Maps an enveloped response to its raw biz_context text and fails the stream on any error code.
 * Envelope failures throw JLException after the AES-key check, and a failing inner BaseResponse
 * throws JLException after the Z8 login check. It differs from RouterStringFunction only in
 * throwing on inner failures.
 */
package com.renvora.mpos.http.consumer;

import com.renvora.mpos.bean.response.BaseResponse;
import com.renvora.mpos.bean.response.RouterResponse;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.database.Repository;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.ui.login.LoginHelper;
import com.renvora.mpos.util.GsonUtil;

import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class StringFunction implements Function<ResponseBody, String> {

    private final String ERROR_AES_KEY = "ERROR.GATEWAY.DECRYPT";

    @Override
    public String apply(ResponseBody responseBody) throws Exception {
        String json = responseBody.string();
        RouterResponse routerResponse = GsonUtil.get(json, RouterResponse.class);
        if (routerResponse == null) {
            throw new JSONException("解析异常");
        }
        if (routerResponse.isOk()) {
            String bizContext = new JSONObject(json).optString("biz_context");
            // Parsing as BaseResponse reads only the common return fields, whatever type the
            // payload really is.
            BaseResponse response = GsonUtil.get(bizContext, BaseResponse.class);
            // If parsing yields null, no inner code is checked and the text is returned.
            if (response != null && !response.isOk()) {
                checkLoginStatus(response.getRet_code(), response.getRet_msg());
                throw new JLException(response.getRet_code(), response.getRet_msg());
            }
            return bizContext;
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
}
