// Stand-in for the Weex SDK's component base (not served by any registry): a page element that makes its host view and adds it to its parent's view.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

public abstract class WXComponent<T extends View> {

    private final WXSDKInstance mInstance;
    private final WXVContainer mParent;
    private final BasicComponentData mData;
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
        mParent = parent;
        mData = basicComponentData;
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy,
                       BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    public String getRef() {
        return mData == null ? null : mData.getRef();
    }

    public Context getContext() {
        return mInstance.getUIContext();
    }

    public WXVContainer getParent() {
        return mParent;
    }

    public T getHostView() {
        return mHost;
    }

    protected abstract T initComponentHostView(Context context);

    protected void createViewImpl() {
        mHost = initComponentHostView(getContext());
    }

    /** Makes the host view and adds it to the parent's view. */
    public void createView() {
        createViewImpl();
        if (mParent != null && mParent.getRealView() != null && mHost != null) {
            mParent.getRealView().addView(mHost);
        }
    }
}
