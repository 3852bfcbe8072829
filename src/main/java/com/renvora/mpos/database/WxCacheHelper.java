/*
 * Keeps string values for the Weex layer in two shared-preference files: a flat key/value store,
 * and a module store where each module name maps to a JSON object string. Module calls parse that
 * string, then read or change the keys selected by a {"keys":[...]} argument. They write the whole
 * object back with commit(), so each write is synchronous and the last writer of a module wins. A
 * blank module name falls back to one shared default module, and JSON errors end in "{}" or false
 * rather than an exception.
 */
package com.renvora.mpos.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvora.mpos.JlClientManager;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WxCacheHelper {

    /**
     * File name of the module store, kept apart from the flat "WeexData" file so each can be
     * cleared on its own.
     */
    private static final String SP_WEEX_DEFAULT = "SP_WEEX_DEFAULT";
    /**
     * Module key used whenever the caller passes an empty name, so all nameless calls share one
     * JSON object.
     */
    private static final String MODULE_NAME_DEFAULT = "MODULE_NAME_DEFAULT";


    /**
     * Both handles are created lazily on first use from JlClientManager's context, which must be
     * available by then.
     */
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences moduleSp;

    private static SharedPreferences get() {
        if (sharedPreferences == null) {
            sharedPreferences = JlClientManager.getInstance().getAppContext().getSharedPreferences("WeexData", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    private static SharedPreferences getModueSp() {
        if (moduleSp == null) {
            moduleSp = JlClientManager.getInstance().getAppContext().getSharedPreferences(SP_WEEX_DEFAULT, Context.MODE_PRIVATE);
        }
        return moduleSp;
    }


    public static String getValue(String key, String defValue) {
        return get().getString(key, defValue);
    }

    public static boolean setValue(String key, String value) {
        // commit() writes synchronously and returns whether the write reached disk.
        return get().edit().putString(key, value).commit();
    }

    public static String getAll() {

        JSONObject result = null;
        try {
            // Any failure while building the JSON gives an empty object string instead of
            // throwing.
            Map<String, ?> all = get().getAll();

            result = new JSONObject(all);
        } catch (Exception e) {

            return "{}";
        }
        return result.toString();
    }

    public static boolean clear(String key) {

        try {
            return get().edit().remove(key).commit();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Clears both files but returns only the flat store's commit result; the module store's result
     * is discarded.
     */
    public static boolean clearAll() {
        //清空模块缓存和普通缓存
        getModueSp().edit().clear().commit();
        return get().edit().clear().commit();
    }

    /**
     * 模块缓存
     */
    public static String getModuleValue(String moduleName, String keysStr) {
        String result = "{}";
        if (TextUtils.isEmpty(moduleName)) {
            moduleName = MODULE_NAME_DEFAULT;
        }
        // An unknown module reads as "{}", so it yields an empty object rather than an error.
        String moduleValue = getModueSp().getString(moduleName, "{}");

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(moduleValue);
            // keysStr is expected as {"keys":["a","b"]}; an empty string, or a missing or empty
            // array, returns the whole module.
            if (TextUtils.isEmpty(keysStr)) {
                //返回整个模块的所有键值对

                result = jsonObject.toString();
            } else {

                //返回模块下的指定key值
                JSONObject _keysJson = new JSONObject(keysStr);
                JSONArray jsonArray = _keysJson.optJSONArray("keys");
                if (null == jsonArray || jsonArray.length() == 0) {
                    //返回整个模块的所有键值对
                    result = jsonObject.toString();
                } else {
                    JSONObject jsonResult = new JSONObject();

                    for (int index = 0; index < jsonArray.length(); index++) {
                        String key = jsonArray.optString(index);
                        // opt gives null for a missing key and put with null drops it, so for
                        // module {"a":1} and keys ["a","b"] the result is {"a":1}.
                        jsonResult.put(key, jsonObject.opt(key));
                    }
                    result = jsonResult.toString();
                }
            }
            return result;
        } catch (Exception e) {
            // A malformed stored value or keysStr ends here and yields "{}".
            e.printStackTrace();
        }
        return "{}";
    }

    public static boolean setModuleValue(String moduleName, String valueStr) {
        if (TextUtils.isEmpty(moduleName)) {
            moduleName = MODULE_NAME_DEFAULT;
        }
        String moduleValue = getModueSp().getString(moduleName, "{}");
        JSONObject valueStrJson = null;
        try {
            valueStrJson = new JSONObject(valueStr);
            // An empty object changes nothing, so this returns true without a write.
            if (valueStrJson.length() == 0) {
                return true;
            }
            JSONObject jsonObject = new JSONObject(moduleValue);
            Iterator<String> iterator = valueStrJson.keys();
            {

                // Merges shallowly: each incoming key overwrites the stored one and other keys
                // stay, so {"a":1,"b":2} merged with {"b":3} stores {"a":1,"b":3}.
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    jsonObject.put(key, valueStrJson.opt(key));
                }
                return getModueSp().edit().putString(moduleName, jsonObject.toString()).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 移除指定模块name的数据值
     */
    public static boolean removeModuleValue(String moduleName, String keysJsonString) {
        if (TextUtils.isEmpty(moduleName)) {
            moduleName = MODULE_NAME_DEFAULT;
        }
        String moduleValue = getModueSp().getString(moduleName, "{}");
        JSONObject jsonObject = null;
        try {
            // No key list means the whole module is reset to an empty object.
            if (TextUtils.isEmpty(keysJsonString)) {
                //移除模块的所有值或对象
                return getModueSp().edit().putString(moduleName, "{}").commit();
            }
            //移除模块中的指定key值
            JSONObject _keysJsonObject = new JSONObject(keysJsonString);
            JSONArray jsonArray = _keysJsonObject.optJSONArray("keys");
            // Parsed before the key list is checked, so a malformed stored value makes even the
            // reset-all branch below fail and return false.
            JSONObject originJsonObject = new JSONObject(moduleValue);
            if (null == jsonArray || jsonArray.length() == 0) {
                //移除模块的所有值或对象
                return getModueSp().edit().putString(moduleName, "{}").commit();
            } else {
                // 移除模块中的某几个值
                for (int index = 0; index < jsonArray.length(); index++) {
                    // Keys not present in the module are skipped; the trimmed object then replaces
                    // the stored string.
                    if (originJsonObject.has(jsonArray.getString(index))) {
                        originJsonObject.remove(jsonArray.getString(index));
                    }
                }
                return getModueSp().edit().putString(moduleName, originJsonObject.toString()).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears only the module store; flat values written by setValue stay.
     */
    public static boolean removeAllModuleValue() {
        return getModueSp().edit().clear().commit();
    }
}
