// Stand-in for the Bugly crash-report SDK (an outside analytics service, so a plain stand-in): it
// keeps the settings the app gives and writes reported exceptions to the log; nothing is sent.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static String appId;
    private static boolean developmentDevice;
    private static int userSceneTag;

    public static void initCrashReport(Context context, String id, boolean debug) {
        appId = id;
    }

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
        developmentDevice = isDevelopmentDevice;
    }

    public static void setUserSceneTag(Context context, int tag) {
        userSceneTag = tag;
    }

    public static void postCatchedException(Throwable e) {
        Log.w(TAG, "caught exception (app " + appId + ", scene " + userSceneTag + ")", e);
    }
}
