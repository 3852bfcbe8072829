// Stand-in for the MTA analytics service (not served by any registry; an analytics service, so a plain stand-in that calls nothing
// outside): every report is written to the log under the tag "StatService".
package com.tencent.stat;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class StatService {

    private static final String TAG = "StatService";

    public static void startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
        if (appKey == null || appKey.length() == 0) {
            throw new MtaSDkException("no app key");
        }
        Log.i(TAG, "start " + appKey + " " + sdkVersion);
    }

    /**
     * Only logs the package name and registers no callbacks on the Application, unlike MTA, which
     * uses them to track each activity's resume and pause by itself.
     */
    public static void registerActivityLifecycleCallbacks(Application application) {
        Log.i(TAG, "lifecycle of " + application.getPackageName());
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getName());
    }

    public static void trackBeginPage(Context context, String pageName) {
        Log.i(TAG, "begin page " + pageName);
    }

    public static void trackEndPage(Context context, String pageName) {
        Log.i(TAG, "end page " + pageName);
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        Log.i(TAG, "event " + eventId + " " + properties);
    }

    public static void reportAppMonitorStat(Context context, StatAppMonitor monitor) {
        Log.i(TAG, "monitor " + monitor);
    }

    public static void reportMultiAccount(Context context, StatMultiAccount account) {
        Log.i(TAG, "account " + account);
    }

    public static void removeMultiAccount(Context context, StatMultiAccount.AccountType type) {
        Log.i(TAG, "remove account " + type);
    }
}
