/*
 * Sets up crash reporting through BuglyUtils and usage statistics through MtaManager from a
 * context and two optional app IDs, then forwards static report calls to those wrappers. Callers
 * chain PerformanceManager.with(context), the ID setters and Builder.init, which builds an
 * instance and runs its init. Each SDK starts only when its ID is non-empty, so leaving an ID out
 * turns that SDK off. The static report methods keep no state here and go straight to the
 * wrappers.
 */
package com.prisator.performance;

import android.content.Context;
import android.text.TextUtils;

import com.prisator.performance.bugly.BuglyUtils;
import com.prisator.performance.bugly.MtaManager;

import java.util.Properties;

public class PerformanceManager {

    private Context context;
    private String mtaAppId;
    private String buglyAppId;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    private PerformanceManager(Builder builder) {
        context = builder.context;
        mtaAppId = builder.mtaAppId;
        buglyAppId = builder.buglyAppId;
    }

    /**
     * Throws when no context is held; a null or "" ID skips that SDK, so giving neither ID starts
     * nothing.
     */
    public void init() {
        if (context == null) {
            throw new RuntimeException("初始化context不能传入空");
        }

        if (!TextUtils.isEmpty(buglyAppId)) {
            BuglyUtils.init(context, buglyAppId);
        }

        if (!TextUtils.isEmpty(mtaAppId)) {
            MtaManager.init(context,mtaAppId);
        }
    }

    public static void reportError(Throwable e) {
        BuglyUtils.report(e);
    }

    public static void reportPageResume(Context context) {
        MtaManager.reportPageResume(context);
    }
    public static void reportPagePause(Context context) {
        MtaManager.reportPagePause(context);
    }

    public static void reportPageResume(Context context,String pageName) {
        MtaManager.reportPageResume(context,pageName);
    }
    public static void reportPagePause(Context context,String pageName) {
        MtaManager.reportPagePause(context,pageName);
    }

    public static void reportEvent(Context context,String eventId) {
        MtaManager.reportEvent(context,eventId);
    }

    public static void reportEvent(Context context,String eventId, Properties properties) {
        MtaManager.reportEvent(context,eventId,properties);
    }

    /**
     *设置场景tag
     * @param context
     * @param sceneTag
     */
    public static void setUserSceneTag(Context context,int sceneTag) {
        BuglyUtils.setUserSceneTag(context, sceneTag);
    }

    public static class Builder {

        private Context context;
        private String mtaAppId;
        private String buglyAppId;

        public Builder mtaAppId(String mtaAppId) {
            this.mtaAppId = mtaAppId;
            return this;
        }

        public Builder buglyAppId(String buglyAppId) {
            this.buglyAppId = buglyAppId;
            return this;
        }

        /**
         * Keeps the application context rather than the one passed in; a null argument fails here
         * with a NullPointerException.
         */
        Builder( Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * Private, so Builder.init is the only way to get and initialise a PerformanceManager.
         */
        private PerformanceManager build() {
            return new PerformanceManager(this);
        }

        public void init() {
            build().init();
        }
    }

}
