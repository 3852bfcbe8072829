package com.renvora.mpos.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Indented JSON for the logs; text that is not a JSON object or array comes back as it is.
     */
    public static String jsonFormat(String json) {
        if (json == null) {
            return "null";
        }
        String text = json.trim();
        try {
            if (text.startsWith("{")) {
                return new JSONObject(text).toString(2);
            }
            if (text.startsWith("[")) {
                return new JSONArray(text).toString(2);
            }
        } catch (Exception e) {
            // not JSON: logged as it is
        }
        return json;
    }
}
