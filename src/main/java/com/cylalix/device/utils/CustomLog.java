package com.cylalix.device.utils;

import android.util.Log;

/**
 * Debug log and a trace of SDK calls.
 */
public class CustomLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    /** A trace line with the calling thread. */
    public static void recordTrace(String tag, String message) {
        Log.v(tag, "[" + Thread.currentThread().getName() + "] " + message);
    }
}
