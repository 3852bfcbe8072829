package com.symedex.framework.swiper.nfc;

import android.util.Log;

/**
 * Log of the contactless kernel.
 */
public class HPLog {

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
