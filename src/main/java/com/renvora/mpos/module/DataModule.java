/*
 * Lets Weex scripts read and write a string key-value cache held by WxCacheHelper, plus a separate
 * module-scoped store reached through getModuleValue and related calls. Every method answers
 * through its JSCallback with a JSON string built from ModuleHelper's success or failure response.
 * A null callback only suppresses the reply. Where a method validates input, the checks run first
 * and return early, so nothing is written or removed for empty or malformed input.
 */
package com.renvora.mpos.module;

import android.text.TextUtils;

import com.renvora.mpos.database.WxCacheHelper;
import com.renvora.mpos.moduleimpl.ModuleHelper;
import com.renvora.mpos.util.LogUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DataModule extends WXModule {

    /**
     * Takes a JSON object and stores each top-level member under its own name. optString stores
     * nested objects or arrays as their JSON text and numbers or booleans as strings, so {"a":1}
     * stores "1" under a.
     */
    @JSMethod
    public void setValue(String dataString, JSCallback callback) {
        if (TextUtils.isEmpty(dataString)) {
            if (callback != null) {
                callback.invoke(ModuleHelper.getFailResponse("传入参数不能为空").toString());
            }
            return;
        }

        // Only the JSONObject constructor can throw in this block, so a malformed string fails
        // before any key is written.
        try {
            JSONObject datajson = new JSONObject(dataString);
            Iterator<String> keycollection = datajson.keys();
            while (keycollection.hasNext()) {
                String key = keycollection.next();
                String value = datajson.optString(key);
                WxCacheHelper.setValue(key, value);
            }

            if (callback != null) {
                callback.invoke(ModuleHelper.getSuccResponse().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.invoke(ModuleHelper.getFailResponse("Json数据格式错误").toString());
            }
        }
    }

    /**
     * dataString is the key itself, not JSON, unlike removeValue.
     */
    @JSMethod
    public void getValue(String dataString, JSCallback callback) {
        if (TextUtils.isEmpty(dataString)) {
            if (callback != null) {
                callback.invoke(ModuleHelper.getFailResponse("传入key不能为空").toString());
            }
            return;
        }

        String value = WxCacheHelper.getValue(dataString, null);
        String result = null;
        try {
            // For a missing key the lookup returns the null default, and org.json's put with a
            // null value stores nothing, so the reply then has no value field.
            result = ModuleHelper.getSuccResponse().put("value", value).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            result = ModuleHelper.getFailResponse("JSON格式转换错误").toString();
        }

        if (callback != null) {
            callback.invoke(result);
        }
    }

    @JSMethod
    public void getAllValue(JSCallback callback) {
        // The whole cache comes back as one string, which is placed under allkeys as a string
        // value rather than a nested object.
        String result = WxCacheHelper.getAll();
        try {
            JSONObject jsonObject = ModuleHelper.getSuccResponse().put("allkeys", result);
            if (callback != null) {
                callback.invoke(jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.invoke(ModuleHelper.getFailResponse("Json格式错误").toString());
            }
        }
    }

    @JSMethod
    public void removeAllValue(JSCallback callback) {
        String result = WxCacheHelper.clearAll() ? ModuleHelper.getSuccResponse().toString() : ModuleHelper.getFailResponse("删除失败").toString();
        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * Expects JSON such as {"key":"k"}; a missing or empty key is rejected with the same message
     * as empty input.
     */
    @JSMethod
    public void removeValue(String dataString, JSCallback callback) {
        if (TextUtils.isEmpty(dataString)) {
            if (callback != null) {
                callback.invoke(ModuleHelper.getFailResponse("传入参数不能为空").toString());
            }
            return;
        }

        String jsonKey;
        try {
            JSONObject jsonObject = new JSONObject(dataString);
            jsonKey = jsonObject.optString("key");
            if (TextUtils.isEmpty(jsonKey)) {
                if (callback != null) {
                    callback.invoke(ModuleHelper.getFailResponse("传入参数不能为空").toString());
                }
                return;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.invoke(ModuleHelper.getFailResponse("Json数据格式错误").toString());
            }
            return;
        }

        String result = WxCacheHelper.clear(jsonKey) ? ModuleHelper.getSuccResponse().toString() : ModuleHelper.getFailResponse("删除失败").toString();
        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * Arguments reach WxCacheHelper in (module, key) order. The stored text must parse as a JSON
     * object, or the parse throws inside the try and produces the generic failure. That parse
     * happens only when a callback is present.
     */
    @JSMethod
    public void getModuleValue(String key, String module, JSCallback callback) {

        try {
            String moduleKey = WxCacheHelper.getModuleValue(module, key);
            if (callback != null) {
                JSONObject jsonObject = ModuleHelper.getSuccResponse().put("allkeys", new JSONObject(moduleKey));
                callback.invoke(jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.invoke(ModuleHelper.getFailResponse("失败").toString());
            }
        }
    }

    /**
     * WxCacheHelper receives value before key. Its boolean result picks the reply, and any
     * exception also yields the generic failure.
     */
    @JSMethod
    public void setModuleValue(String key, String value, JSCallback callback) {

        try {
            boolean isInsertSucc = WxCacheHelper.setModuleValue(value, key);
            String result = isInsertSucc? ModuleHelper.getSuccResponse().toString() : ModuleHelper.getFailResponse("失败").toString();

            if (callback != null) {
                callback.invoke(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.invoke(ModuleHelper.getFailResponse("失败").toString());
            }
        }
    }

    /**
     * Uses the same (value, key) argument order as setModuleValue, and logs both arguments before
     * the call.
     */
    @JSMethod
    public void removeModuleValue(String key, String value, JSCallback callback) {

        LogUtil.d("removeModuleValue\n" + key + "\n" + value);
        try {
            boolean isInsertSucc = WxCacheHelper.removeModuleValue(value, key);
            String result = isInsertSucc? ModuleHelper.getSuccResponse().toString() : ModuleHelper.getFailResponse("失败").toString();

            if (callback != null) {
                callback.invoke(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.invoke(ModuleHelper.getFailResponse("失败").toString());
            }
        }
    }

    /**
     * Any exception from WxCacheHelper is reported with the same failure response as a false
     * result.
     */
    @JSMethod
    public void removeAllModuleValue(JSCallback callback) {

        LogUtil.d("removeAllModuleValue");
        try {
            boolean isInsertSucc = WxCacheHelper.removeAllModuleValue();
            String result = isInsertSucc? ModuleHelper.getSuccResponse().toString() : ModuleHelper.getFailResponse("失败").toString();

            if (callback != null) {
                callback.invoke(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.invoke(ModuleHelper.getFailResponse("失败").toString());
            }
        }
    }

}
