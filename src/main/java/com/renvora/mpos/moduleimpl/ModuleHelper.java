/*
 * Builds the JSON objects that Weex module callbacks return. Every reply carries ret_msg and
 * ret_code: ErrorCode.SUCC on success, and on failure the given code or the default one. Callers
 * turn the result into a string before invoking a JSCallback.
 */
package com.renvora.mpos.moduleimpl;

import com.renvora.mpos.http.error.JLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * desc: 封装module 一些公共方法<br/>
 */
public class ModuleHelper {
    public static JSONObject getSuccResponse() {
        return getSuccResponse("成功");
    }

    /**
     * Adds ret_msg "成功" and ret_code "00" to the caller's JSON object, overwriting those keys if
     * present. If msg does not parse as a JSON object, the plain success reply is returned
     * instead, so the result is always a success string.
     */
    public static String getSuccJsonWithJson(String msg){

        try {
            JSONObject jsonObject = new JSONObject(msg);
            jsonObject.put("ret_msg","成功");
            jsonObject.put("ret_code",ErrorCode.SUCC);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return getSuccResponse().toString();
        }

    }


    /**
     * 操作成功的回调
     */
    public static JSONObject getSuccResponse(String msg) {
        JSONObject object = new JSONObject();
        try {
            object.put("ret_msg", msg);
            object.put("ret_code", ErrorCode.SUCC);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static JSONObject getFailResponse(String msg) {
        // The one-argument form reports ErrorCode.ERROR_UNKNOWN, "-1".
        return getFailResponse(msg,ErrorCode.ERROR_UNKNOWN);
    }

    public static JSONObject getFailResponse(JLException e){
        return getFailResponse(e.getMessage(),e.getErrorCode());
    }

    /**
     * 操作失败的回调
     */
    public static JSONObject getFailResponse(String msg, String errorCode) {
        JSONObject object = new JSONObject();
        try {
            object.put("ret_msg", msg);
            object.put("ret_code", errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 交易密码填写完成后的回调
     */
    public static JSONObject getTradePwdResponse(String tradePwd){

        // Same shape as the success reply, plus the password field.
        JSONObject object = new JSONObject();
        try {
            object.put("password", tradePwd);
            object.put("ret_msg", "交易成功");
            object.put("ret_code", ErrorCode.SUCC);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;

    }

}
