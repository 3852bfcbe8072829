// Stand-in for the Weex SDK's module base class (not served by any registry): WXSDKInstance creates one per module name and hands it the host's lifecycle.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {

    /** The page instance that called the module; set when the instance creates the module. */
    public WXSDKInstance mWXSDKInstance;

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }
}
