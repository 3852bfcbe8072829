// Stand-in for the Weex SDK's native-library check (not served by any registry): the stand-in needs no native library, so every CPU is supported.
package com.taobao.weex.utils;

public class WXSoInstallMgrSdk {

    public static boolean isCPUSupport() {
        return true;
    }
}
