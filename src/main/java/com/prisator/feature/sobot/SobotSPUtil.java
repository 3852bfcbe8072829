package com.prisator.feature.sobot;

import android.content.Context;

/**
 * The customer-service settings kept in the app's preferences.
 */
public class SobotSPUtil {
    private static final String PREFS_NAME = "sobot_config";

    public static void saveStringData(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
