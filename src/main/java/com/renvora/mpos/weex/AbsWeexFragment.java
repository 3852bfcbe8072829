/*
 * Ties one Weex page instance to a fragment's lifecycle. onCreate makes the instance on the host
 * activity and registers the fragment as its render listener. Each later lifecycle,
 * activity-result and permission callback is passed to the instance after the fragment's own
 * handling. Subclasses set mContainer, render into mInstance and choose the error page. Each
 * rendered view replaces whatever the container held, and on destroy the listener is unregistered
 * before the instance is destroyed.
 */
package com.renvora.mpos.weex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.renvora.mpos.base.BaseFragment;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;

/**
 * A fragment that hosts one Weex page (a tab of the main screen): it owns the page's instance,
 * hands it the lifecycle, and shows the rendered view in mContainer.
 */
public abstract class AbsWeexFragment extends BaseFragment implements IWXRenderListener {
    protected ViewGroup mContainer;
    protected WXSDKInstance mInstance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made before the view, since initData renders through it.
        mInstance = new WXSDKInstance(getActivity());
        // The fragment receives the instance's view and render callbacks below.
        mInstance.registerRenderListener(this);
        mInstance.onActivityCreate();
    }

    /**
     * Subclasses choose the page shown on a failure; this class has no loadUrl of its own.
     */
    public abstract void showErrorPage();

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // Clears any earlier render so only the newest page view is shown; mContainer must be set
        // before the first render reports its view.
        mContainer.removeAllViews();
        mContainer.addView(view);
    }

    /**
     * Render results and exceptions do nothing here; subclasses may override them.
     */
    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
    }

    @Override
    public void onStart() {
        super.onStart();
        mInstance.onActivityStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mInstance.onActivityResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mInstance.onActivityPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mInstance.onActivityStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The instance is told of destruction, unhooked from this fragment and then destroyed,
        // after the fragment's own teardown.
        mInstance.onActivityDestroy();
        mInstance.registerRenderListener(null);
        mInstance.destroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities and permission requests reach the instance after the fragment has
        // seen them.
        mInstance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
