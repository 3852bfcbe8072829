/*
 * Stores and reads strings in one private SharedPreferences file named by PRE_NAME, and the public
 * key constants name the licence, app id and app type entries.
 */
package com.prisator.face.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
    public static String SP_KEY_APP_LICENCE = "SP_KEY_W_FACE_APP_LICENCE";
    public static String SP_KEY_APP_ID = "SP_KEY_W_FACE_APP_ID";
    public static String SP_KEY_APP_TYPE = "SP_KEY_W_FACE_APP_TYPE";
    private static String PRE_NAME = "face";

    public static String getPrefString(Context context, String key, String defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PRE_NAME,
                Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }


    public static void setPrefString(final Context context,
                                     final String key, final String value) {
        final SharedPreferences prefs = context.getSharedPreferences(PRE_NAME,
                Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously, but a following getPrefString call already sees
        // the new value.
        prefs.edit().putString(key, value).apply();
    }
}
