/*
 * Application subclass that, on process start, keeps itself in a static field and sets up Weex,
 * the JlClientManager singleton, RxJava error tracking, performance and crash reporting, and
 * sharing, in that order.
 */
package com.renvora.mpos;

import android.content.Context;

import com.renvora.base.BaseApp;

import com.prisator.performance.PerformanceManager;
import com.prisator.share.ShareManager;
import com.prisator.share.share.ShareConfig;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.util.RxjavaExceptionHandle;
import com.renvora.mpos.weex.WeexClient;
import com.renvora.mpos.weex.constant.WxConstants;
import com.tencent.bugly.crashreport.CrashReport;

public class WXApplication extends BaseApp {
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before init so that code run during setup can already reach getAppContext.
        mContext = this;

        init();
    }

    private void init() {
        WeexClient.init(this);
        JlClientManager.getInstance().init(this);
        RxjavaExceptionHandle.exceptionTracker();
        //性能分析
        PerformanceManager.with(this)
                .buglyAppId("YOUR_BUGLY_APP_ID")
                .mtaAppId("YOUR_MTA_APP_ID")
                .init();
        //关闭Bugly开发设备
        CrashReport.setIsDevelopmentDevice(this, false);
        // Builds where AppConfig.isRelease is false get the debug Weex error tag; release builds
        // get the release tag.
        PerformanceManager.setUserSceneTag(this, !AppConfig.isRelease()
                ? WxConstants.TAG_WEEX_ERROR_DEBUG : WxConstants.TAG_WEEX_ERROR_RELEASE);

        //分享appID
        ShareManager.init(ShareConfig.instance()
                .qqId("YOUR_QQ_APP_ID")
                .wxId("YOUR_WX_APP_ID"));
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return mContext;
    }

}
