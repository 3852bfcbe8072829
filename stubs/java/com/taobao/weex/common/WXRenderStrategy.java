// Stand-in for the Weex SDK's render strategy (not served by any registry): every render of the stand-in answers later on the main thread.
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC
}
