package com.renvora.mpos.weex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.renvora.mpos.base.BaseTitleActivity;
import com.renvora.mpos.weex.cache.WeexCache;
import com.renvora.mpos.weex.constant.WxConstants;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A screen that hosts one Weex page: it owns the page's instance, hands it the screen's lifecycle,
 * and shows the rendered view in mContainer (set by the subclass in initView).
 */
public abstract class AbsWeexActivity extends BaseTitleActivity implements IWXRenderListener {
    protected ViewGroup mContainer;
    protected WXSDKInstance mInstance;
    private INewIntentListerner newIntentListerner;

    /**
     * For modules that wait for an intent delivered to this screen (an NFC tag).
     */
    public interface INewIntentListerner {
        void onNewIntent(Intent intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The instance must exist before BaseActivity.onCreate runs initData, which loads the page.
        mInstance = new WXSDKInstance(this);
        mInstance.registerRenderListener(this);
        mInstance.onActivityCreate();
        super.onCreate(savedInstanceState);
    }

    public void loadUrl(String url) {
        loadUrl(url, null);
    }

    /**
     * Renders the page of the url from the cached bundle file, the assets or the server
     * (WeexCache); jsonData is the page's initial data.
     */
    public void loadUrl(String url, String jsonData) {
        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", url);
        String cachePath = WeexCache.getCacheWithUrl(url);
        if (TextUtils.isEmpty(cachePath)) {
            showErrorPage();
            return;
        }
        if (cachePath.startsWith("/")) {
            String template = WXFileUtils.loadFileOrAsset(cachePath, this);
            mInstance.render("Page", template, options, jsonData, WXRenderStrategy.APPEND_ASYNC);
        } else {
            mInstance.renderByUrl("Page", cachePath, options, jsonData, WXRenderStrategy.APPEND_ASYNC);
        }
    }

    public void showErrorPage() {
        loadUrl(WxConstants.LOCAL_ERROR_PAGE);
    }

    public void setNewIntentListerner(INewIntentListerner listener) {
        newIntentListerner = listener;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (newIntentListerner != null) {
            newIntentListerner.onNewIntent(intent);
        }
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // A new render (e.g. the error page) replaces the one before.
        mContainer.removeAllViews();
        mContainer.addView(view);
    }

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
    protected void onStart() {
        super.onStart();
        mInstance.onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mInstance.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mInstance.onActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mInstance.onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInstance.onActivityDestroy();
        mInstance.registerRenderListener(null);
        mInstance.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mInstance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
