/*
 * Wraps the StatService statistics SDK: init starts it and registers activity lifecycle callbacks,
 * and the report methods pass page and event calls straight through.
 */
package com.prisator.performance.bugly;

import android.app.Application;
import android.content.Context;

import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatService;

import java.util.Properties;

public class MtaManager {

    public static void init(Context context,String appId) {
        try {
            StatService.startStatService(context.getApplicationContext(), appId, "3.4.7");
            // The cast needs the application context to be an Application; otherwise a
            // ClassCastException escapes, since only MtaSDkException is caught.
            StatService.registerActivityLifecycleCallbacks((Application) context.getApplicationContext());
        } catch (MtaSDkException e) {
            // A startup failure is only printed, so callers never see it.
            e.printStackTrace();
        }
    }

    public static void reportPageResume(Context context) {
        StatService.onResume(context);
    }
    public static void reportPagePause(Context context) {
        StatService.onPause(context);
    }

    public static void reportPageResume(Context context, String pageName) {
        StatService.trackBeginPage(context, pageName);
    }
    public static void reportPagePause(Context context, String pageName) {
        StatService.trackEndPage(context, pageName);
    }

    public static void reportEvent(Context context,String EventId) {
        // No properties means an empty Properties, so both overloads go through
        // trackCustomKVEvent.
        reportEvent(context, EventId,new Properties());
    }
    public static void reportEvent(Context context,String EventId,Properties properties) {
        StatService.trackCustomKVEvent(context, EventId, properties);
    }

}
