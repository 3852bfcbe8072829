// Stand-in for the Weex SDK's manager (not served by any registry): keeps the start-up settings and runs work on the main thread.
package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

public class WXSDKManager {

    private static final WXSDKManager INSTANCE = new WXSDKManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InitConfig initConfig;

    public static WXSDKManager getInstance() {
        return INSTANCE;
    }

    public void postOnUiThread(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public InitConfig getInitConfig() {
        return initConfig;
    }

    void setInitConfig(InitConfig initConfig) {
        this.initConfig = initConfig;
    }
}
