// Stand-in for BindingX's Weex plug-in (not served by any registry; it binds page animations inside the renderer, so a plain stand-in):
// the app's native code calls no BindingX method, so registering adds nothing.
package com.alibaba.android.bindingx.plugin.weex;

import com.taobao.weex.common.WXException;

public class BindingX {

    public static void register() throws WXException {
    }
}
