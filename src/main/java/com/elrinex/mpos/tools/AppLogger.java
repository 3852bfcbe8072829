/*
 * Wraps android.util.Log so that a message is written only while LoggerBuildConfig.DEBUG is true.
 * Each message is prefixed with the class, method and line number of the code that called the
 * logger. Each public method checks the flag, then passes its message to buildMessage, which reads
 * the call stack to find that caller.
 */
package com.elrinex.mpos.tools;

import android.util.Log;

/**
 * AppLogger  Logcat日志管理类
 *
 */
public class AppLogger {

    /**
     * No instances can be created from outside, so only the static methods are used.
     */
    private AppLogger() {
    }

    public static void v(final String tag, String msg) {
        if (LoggerBuildConfig.DEBUG) {
            Log.v(tag, buildMessage(msg));
        }
    }

    public static void v(final String tag, String msg, Throwable thr) {
        if (LoggerBuildConfig.DEBUG) {
            Log.v(tag, buildMessage(msg), thr);
        }
    }

    /**
     * Uses the shared LoggerBuildConfig.TAG when no tag is given.
     */
    public static void d(String msg) {
        if (LoggerBuildConfig.DEBUG) {
            Log.d(LoggerBuildConfig.TAG, buildMessage(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (LoggerBuildConfig.DEBUG) {
            Log.d(tag, buildMessage(msg));
        }
    }

    public static void d(String tag, String msg, Throwable thr) {
        if (LoggerBuildConfig.DEBUG) {
            Log.d(tag, buildMessage(msg), thr);
        }
    }

    public static void i(String tag, String msg) {
        if (LoggerBuildConfig.DEBUG) {
            Log.i(tag, buildMessage(msg));
        }
    }

    public static void i(String tag, String msg, Throwable thr) {
        if (LoggerBuildConfig.DEBUG) {
            Log.i(tag, buildMessage(msg), thr);
        }
    }

    /**
     * Like d(String), this uses the shared LoggerBuildConfig.TAG.
     */
    public static void e(String msg) {
        if (LoggerBuildConfig.DEBUG) {
            Log.e(LoggerBuildConfig.TAG, buildMessage(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (LoggerBuildConfig.DEBUG) {
            Log.e(tag, buildMessage(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (LoggerBuildConfig.DEBUG) {
            Log.w(tag, buildMessage(msg));
        }
    }

    public static void w(String tag, String msg, Throwable thr) {
        if (LoggerBuildConfig.DEBUG) {
            Log.w(tag, buildMessage(msg), thr);
        }
    }

    public static void w(String tag, Throwable thr) {
        if (LoggerBuildConfig.DEBUG) {
            Log.w(tag, buildMessage(""), thr);
        }
    }

    public static void e(final String tag, String msg, Throwable thr) {
        if (LoggerBuildConfig.DEBUG) {
            Log.e(tag, buildMessage(msg), thr);
        }
    }

    protected static String buildMessage(String msg) {
        StackTraceElement caller = new Throwable().fillInStackTrace()
                .getStackTrace()[2];

        return caller.getClassName() + "." + caller.getMethodName() + "() line:" + caller.getLineNumber() + " " + msg;
    }
}
