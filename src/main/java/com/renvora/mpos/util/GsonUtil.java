/*
 * Wraps one shared Gson instance so parse failures are logged and give null instead of throwing,
 * while toJson serializes with Gson's default settings.
 */
package com.renvora.mpos.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    /**
     * Null for empty or unparseable JSON; callers test for null.
     */
    public static <T> T get(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            LogUtil.e("json parse error: " + e.getMessage());
            return null;
        }
    }

    /**
     * The Type form serves generic targets, such as the type from a TypeToken for a list of beans.
     */
    public static <T> T get(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            LogUtil.e("json parse error: " + e.getMessage());
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
