// Stand-in for GCanvas's Weex module (not served by any registry; a canvas renderer, so a plain stand-in): registered as "gcanvas", it has no methods.
package com.taobao.gcanvas.bridges.weex;

import com.taobao.weex.common.WXModule;

public class GCanvasWeexModule extends WXModule {
}
