package com.dorvovan.common;

import android.util.Log;

/**
 * SDK log with slf4j-style "{}" placeholders. Debug and trace lines are written only while debug
 * is enabled; errors always.
 */
public class LogUtils {
    private static final String TAG = "mpos";
    private static boolean debugEnable = true;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static void trace(String format, Object... args) {
        if (debugEnable) Log.v(TAG, format(format, args));
    }

    public static void debug(String format, Object... args) {
        if (debugEnable) Log.d(TAG, format(format, args));
    }

    public static void info(String format, Object... args) {
        if (debugEnable) Log.i(TAG, format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    /**
     * Fills each "{}" with the next argument; arguments left over are appended after the message,
     * so error(tag, message) gives "tag message".
     */
    static String format(String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        String f = String.valueOf(format);
        int from = 0;
        int i = 0;
        int at;
        while (args != null && i < args.length && (at = f.indexOf("{}", from)) >= 0) {
            sb.append(f, from, at).append(args[i++]);
            from = at + 2;
        }
        sb.append(f.substring(from));
        while (args != null && i < args.length) {
            sb.append(' ').append(args[i++]);
        }
        return sb.toString();
    }
}
