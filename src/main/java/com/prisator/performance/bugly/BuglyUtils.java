/*
 * Thin static wrappers over Bugly's CrashReport. init passes the application context and turns
 * debug mode off.
 */
package com.prisator.performance.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Crash and error reports through Bugly.
 */
public class BuglyUtils {

    public static void init(Context context, String appId) {
        CrashReport.initCrashReport(context.getApplicationContext(), appId, false);
    }

    public static void report(Throwable e) {
        // Sends an exception that the app caught itself and that would therefore not reach Bugly
        // as a crash.
        CrashReport.postCatchedException(e);
    }

    public static void setUserSceneTag(Context context, int sceneTag) {
        CrashReport.setUserSceneTag(context, sceneTag);
    }
}
