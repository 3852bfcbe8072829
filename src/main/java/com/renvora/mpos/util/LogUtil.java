package com.renvora.mpos.util;

import android.text.TextUtils;
import android.util.Log;

import com.renvora.mpos.ui.log.LogToFileUtils;

/**
 * App log: writes to logcat and to the log file that the debug log screens list.
 */
public class LogUtil {
    private static final String TAG = "mpos";

    public static void d(String msg) {
        print(Log.DEBUG, TAG, msg);
    }

    /**
     * With a "{}" in the first argument it is a pattern for the second, otherwise it is the tag.
     */
    public static void d(String tagOrPattern, Object msg) {
        if (tagOrPattern != null && tagOrPattern.contains("{}")) {
            print(Log.DEBUG, TAG, tagOrPattern.replace("{}", String.valueOf(msg)));
        } else {
            print(Log.DEBUG, tagOrPattern, String.valueOf(msg));
        }
    }

    public static void v(String msg) {
        print(Log.VERBOSE, TAG, msg);
    }

    public static void e(String msg) {
        print(Log.ERROR, TAG, msg);
    }

    public static void json(String json) {
        print(Log.DEBUG, TAG, JsonUtil.jsonFormat(json));
    }

    private static void print(int priority, String tag, String msg) {
        String text = msg == null ? "null" : msg;
        Log.println(priority, TextUtils.isEmpty(tag) ? TAG : tag, text);
        LogToFileUtils.write(tag + ": " + text);
    }
}
