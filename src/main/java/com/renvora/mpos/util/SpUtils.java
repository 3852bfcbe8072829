/*
 * Reads and writes string, boolean and long values in one private preferences file, which is
 * fetched through the application context on each call; each write uses commit.
 */
package com.renvora.mpos.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvora.mpos.WXApplication;

/**
 * The app's preferences. Values written as "settings" and as "prefs" share one file, so either
 * getter reads what either setter wrote.
 */
public class SpUtils {
    private static final String PREFS_NAME = "SP_MPOS";

    private static SharedPreferences sp() {
        return WXApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getPrefString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static boolean setPrefString(String key, String value) {
        // commit writes to disk before returning, and its boolean tells the caller whether the
        // write succeeded.
        return sp().edit().putString(key, value).commit();
    }

    public static boolean getPrefBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void setPrefBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    public static long getPrefLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    /**
     * The long goes into the same file as every other value, so getPrefLong reads it back.
     */
    public static void setSettingLong(String key, long value) {
        sp().edit().putLong(key, value).commit();
    }
}
