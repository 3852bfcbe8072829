package com.cylalix.device.utils;

import android.util.Log;

/**
 * SDK log, printed only while allowed.
 */
public class LogManager {
    private static boolean allowLogPrint = false;

    public static void setAllowLogPrint(boolean allow) {
        allowLogPrint = allow;
    }

    /** level "e", "w", "i" or "d" (anything else). */
    public static void printLog(String level, String tag, String message) {
        if (!allowLogPrint) return;
        if ("e".equals(level)) Log.e(tag, message);
        else if ("w".equals(level)) Log.w(tag, message);
        else if ("i".equals(level)) Log.i(tag, message);
        else Log.d(tag, message);
    }
}
