/*
 * buildAuthInfoMap fills the fixed authorisation fields plus the caller's ids and signature type.
 * buildOrderParam serialises such a map in a deterministic key order, so the same map always
 * yields the same string.
 */
package com.renvora.mpos.thirdlogin.impl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the parameters of an Alipay account authorisation (app login), which the server then
 * signs (h/user-srv/getAppSign).
 */
public class OrderInfoUtil2_0 {

    public static Map<String, String> buildAuthInfoMap(String pid, String appId, String targetId, boolean rsa2) {
        Map<String, String> map = new HashMap<>();
        map.put("apiname", "com.alipay.account.auth");
        map.put("method", "alipay.open.auth.sdk.code.get");
        map.put("app_id", appId);
        map.put("app_name", "mc");
        map.put("biz_type", "openservice");
        map.put("pid", pid);
        map.put("product_id", "APP_FAST_LOGIN");
        map.put("scope", "kuaijie");
        map.put("target_id", targetId);
        map.put("auth_type", "AUTHACCOUNT");
        // rsa2 selects "RSA2", otherwise "RSA".
        map.put("sign_type", rsa2 ? "RSA2" : "RSA");
        return map;
    }

    /**
     * "key=value" pairs sorted by key and joined with "&", values URL-encoded as UTF-8.
     */
    public static String buildOrderParam(Map<String, String> map) {
        List<String> keys = new ArrayList<>(map.keySet());
        // Natural String order, so the fixed keys run apiname, app_id, app_name, auth_type,
        // biz_type, method, pid, product_id, scope, sign_type, target_id.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Only values are encoded; keys are appended as they are.
            sb.append(key).append('=').append(encode(map.get(key)));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            // A null value encodes as empty, e.g. a null targetId gives "target_id="; URLEncoder
            // turns spaces into "+".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this raw-value fallback is not expected to
            // run.
            return value;
        }
    }
}
