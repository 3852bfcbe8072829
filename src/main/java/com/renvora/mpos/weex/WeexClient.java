/*
 * Starts the Weex runtime with image, URI and HTTP adapters, then makes native modules and
 * components reachable from JavaScript under fixed names such as "device", "pay" or "gcanvas", and
 * finally registers the BindingX plugin. Registration runs after WXSDKEngine.initialize in the
 * same call. The two try blocks are independent, so a registration error in the first still lets
 * BindingX register.
 */
package com.renvora.mpos.weex;

import android.app.Application;

import com.alibaba.android.bindingx.plugin.weex.BindingX;
import com.renvora.mpos.module.AdvanceModule;
import com.renvora.mpos.module.AnalysisModule;
import com.renvora.mpos.module.AuthModule;
import com.renvora.mpos.module.DataModule;
import com.renvora.mpos.module.DeviceModule;
import com.renvora.mpos.module.HttpModule;
import com.renvora.mpos.module.PrisatorWXNavigatorModule;
import com.renvora.mpos.module.LocationModule;
import com.renvora.mpos.module.ModalModule;
import com.renvora.mpos.module.NfcModule;
import com.renvora.mpos.module.PayModule;
import com.renvora.mpos.module.PlatformModule;
import com.renvora.mpos.module.PreferenceModule;
import com.renvora.mpos.module.RouterModule;
import com.renvora.mpos.module.UserModule;
import com.renvora.mpos.weex.extend.FontUriAdpater;
import com.renvora.mpos.weex.extend.ImageAdapter;
import com.renvora.mpos.widget.WxSafeEditText;
import com.taobao.gcanvas.bridges.weex.GCanvasWeexModule;
import com.taobao.gcanvas.bridges.weex.WXGCanvasWeexComponent;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.adapter.DefaultWXHttpAdapter;
import com.taobao.weex.common.WXException;

public class WeexClient {
    /**
     * JavaScript can only reach a native module or component by the name it is given here, so this
     * has to run before pages that use those names are loaded.
     */
    public static void init(Application application) {
        //初始化weex
        WXSDKEngine.initialize(application,
                new InitConfig.Builder()
                 .setImgAdapter(new ImageAdapter())
                        .setURIAdapter(new FontUriAdpater())
                        .setHttpAdapter(new DefaultWXHttpAdapter())
                        .build());
        // A WXException from any call in this block skips every registration after it, and the
        // exception is only printed, so the app keeps running with fewer modules.
        try {
            WXSDKEngine.registerModule("device", DeviceModule.class);
            WXSDKEngine.registerModule("nfc", NfcModule.class);
            WXSDKEngine.registerModule("location", LocationModule.class);
            WXSDKEngine.registerModule("router",RouterModule.class);
            WXSDKEngine.registerModule("preference",PreferenceModule.class);
            WXSDKEngine.registerModule("advance",AdvanceModule.class);
            WXSDKEngine.registerModule("analysis",AnalysisModule.class);
            WXSDKEngine.registerModule("user",UserModule.class);
            WXSDKEngine.registerModule("pay",PayModule.class);
            WXSDKEngine.registerModule("auth",AuthModule.class);
            WXSDKEngine.registerModule("http",HttpModule.class);
            WXSDKEngine.registerModule("platform",PlatformModule.class);
            WXSDKEngine.registerModule("data", DataModule.class);
            WXSDKEngine.registerModule("modal",ModalModule.class);
            WXSDKEngine.registerModule("navigator", PrisatorWXNavigatorModule.class);
            // Registered as a component, meaning it is used as a tag in a page template rather
            // than called as a module.
            WXSDKEngine.registerComponent("SafeEditText",WxSafeEditText.class);
            //注册gcanvas模块，js中通过"gcanvas"调用GCanvasWeexModule
            WXSDKEngine.registerModule("gcanvas", GCanvasWeexModule.class);
            // 注册渲染容器
            WXSDKEngine.registerComponent("gcanvas", WXGCanvasWeexComponent.class);

        } catch (WXException e) {
            e.printStackTrace();
        }
        // Kept in its own try so BindingX is still attempted when a module or component
        // registration above has failed.
        try {
            BindingX.register();
        } catch (WXException e) {
            e.printStackTrace();
        }
    }
}
