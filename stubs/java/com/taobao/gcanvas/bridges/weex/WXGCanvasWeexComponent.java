// Stand-in for GCanvas's Weex component (not served by any registry; a canvas renderer, so a plain stand-in): its host view is a plain, empty View.
package com.taobao.gcanvas.bridges.weex;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

public class WXGCanvasWeexComponent extends WXComponent<View> {

    public WXGCanvasWeexComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(Context context) {
        return new View(context);
    }
}
