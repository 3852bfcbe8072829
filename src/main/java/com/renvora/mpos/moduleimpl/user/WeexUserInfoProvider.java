/*
 * Keeps a per-user JSON object in preferences, stored under the current user id, so Weex pages can
 * read it whole and merge updates into it. Reads return "{}" when nothing is stored. Updates merge
 * the incoming object's top-level keys over the stored ones before writing back.
 */
package com.renvora.mpos.moduleimpl.user;

import android.text.TextUtils;

import com.renvora.mpos.database.Repository;
import com.renvora.mpos.util.SpUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 方便weex页面使用用户信息数据
 */

public class WeexUserInfoProvider {
    public static String getUserInfoJson(){
        return SpUtils.getPrefString(Repository.getInstance().getUserId(), "{}");
    }

    public static boolean updateUserInfo(String swissKnifeJson) {
        String userInfoJson = updateUserInfo(getUserInfoJson(), swissKnifeJson);
        // A null merge result means one side failed to parse, so the stored data is left unchanged
        // and false is returned.
        if (userInfoJson == null) {
            return false;
        }
        return SpUtils.setPrefString(Repository.getInstance().getUserId(), userInfoJson);
    }
    public static void clear() {
        SpUtils.setPrefString(Repository.getInstance().getUserId(), new JSONObject().toString());
    }

    /**
     * If one side is empty, the other string is returned without parsing. Otherwise each top-level
     * key of target is copied into source, overwriting it, so {"a":1,"b":2} with {"b":3} gives
     * {"a":1,"b":3}. Nested objects are replaced, not merged. Unparsable JSON yields null.
     */
    private static String updateUserInfo(String source, String target) {
        try {
            if (TextUtils.isEmpty(source)) {
                return target;
            }
            if (TextUtils.isEmpty(target)) {
                return source;
            }
            JSONObject sourceJson = new JSONObject(source);
            JSONObject targetJson = new JSONObject(target);
            Iterator<String> sIterator = targetJson.keys();
            try {
                while (sIterator.hasNext()) {
                    String key = sIterator.next();
                    Object value = targetJson.opt(key);
                    sourceJson.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return sourceJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
