// Stand-in for the Weex SDK's page instance (not served by any registry; a plain stand-in, not a renderer): render and renderByUrl read
// the bundle and answer through IWXRenderListener with a plain container view; the instance keeps its modules and forwards the host's lifecycle to them.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.taobao.weex.adapter.DefaultWXHttpAdapter;
import com.taobao.weex.adapter.URIAdapter;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXFileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {

    public static final String ERR_EMPTY_BUNDLE = "wx_empty_bundle";
    public static final String ERR_READ_BUNDLE = "wx_read_bundle";

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final Context mContext;
    private final String mInstanceId;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WXModule> mModules = new LinkedHashMap<>();
    private final List<Map<String, Object>> mFiredEvents = new ArrayList<>();
    private final AtomicInteger mNextRef = new AtomicInteger(1);
    private IWXRenderListener mRenderListener;
    private WXVContainer mRootComponent;
    private String mTemplate;
    private boolean mDestroyed;

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(NEXT_ID.getAndIncrement());
    }

    public Context getContext() {
        return mContext;
    }

    public Context getUIContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    /** The root container made by the last successful render; null before it. */
    public WXComponent getRootComponent() {
        return mRootComponent;
    }

    /** The bundle text of the last successful render. */
    public String getTemplate() {
        return mTemplate;
    }

    /**
     * Takes the bundle text: an empty one answers onException, any other gives a new root
     * container to onViewCreated, then onRenderSuccess. The answers come on the main thread after
     * this call returns.
     */
    public void render(String pageName, final String template, Map<String, Object> options, String jsonInitData,
                       WXRenderStrategy flag) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishRender(template, null);
            }
        });
    }

    /**
     * Reads the bundle at url (passed through the URI adapter given at initialize) and renders it
     * as render does: "file://assets/..." is an asset, "file://" a file, anything else is read with
     * the HTTP adapter on a background thread. An unreadable bundle answers onException.
     */
    public void renderByUrl(final String pageName, String url, final Map<String, Object> options,
                            final String jsonInitData, final WXRenderStrategy flag) {
        InitConfig config = WXSDKManager.getInstance().getInitConfig();
        URIAdapter uriAdapter = config == null ? null : config.getURIAdapter();
        if (uriAdapter != null && !TextUtils.isEmpty(url)) {
            url = uriAdapter.rewrite(this, "bundle", Uri.parse(url)).toString();
        }
        final String bundleUrl = url;
        if (TextUtils.isEmpty(bundleUrl)) {
            render(pageName, "", options, jsonInitData, flag);
        } else if (bundleUrl.startsWith("file://")) {
            String path = bundleUrl.startsWith("file://assets/") ? bundleUrl : bundleUrl.substring("file://".length());
            render(pageName, WXFileUtils.loadFileOrAsset(path, mContext), options, jsonInitData, flag);
        } else {
            final DefaultWXHttpAdapter http = config != null && config.getHttpAdapter() != null
                    ? config.getHttpAdapter() : new DefaultWXHttpAdapter();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String text = null;
                    String error = null;
                    try {
                        text = http.loadText(bundleUrl);
                    } catch (Exception e) {
                        error = bundleUrl + ": " + e;
                    }
                    final String template = text;
                    final String readError = error;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finishRender(template, readError);
                        }
                    });
                }
            }, "weex-bundle").start();
        }
    }

    private void finishRender(String template, String readError) {
        IWXRenderListener listener = mRenderListener;
        if (mDestroyed || listener == null) {
            return;
        }
        if (readError != null) {
            listener.onException(this, ERR_READ_BUNDLE, readError);
            return;
        }
        if (TextUtils.isEmpty(template)) {
            listener.onException(this, ERR_EMPTY_BUNDLE, "the page bundle is empty");
            return;
        }
        mTemplate = template;
        mRootComponent = new WXVContainer(this, null, new BasicComponentData("_root", "div", null, null));
        mRootComponent.createView();
        View view = mRootComponent.getRealView();
        listener.onViewCreated(this, view);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        listener.onRenderSuccess(this, metrics.widthPixels, metrics.heightPixels);
    }

    String nextRef() {
        return String.valueOf(mNextRef.getAndIncrement());
    }

    /** This instance's module of that name, created on first use; null when none is registered. */
    public synchronized WXModule getModule(String name) throws Exception {
        WXModule module = mModules.get(name);
        if (module == null) {
            Class<? extends WXModule> moduleClass = WXSDKEngine.getModuleClass(name);
            if (moduleClass == null) {
                return null;
            }
            module = moduleClass.newInstance();
            module.mWXSDKInstance = this;
            mModules.put(name, module);
        }
        return module;
    }

    /** Sends an event to the component with that ref; the page side is kept in getFiredEvents(). */
    public void fireEvent(String ref, String type) {
        recordEvent(ref, type, null);
    }

    /** Sends a global event to the page; kept in getFiredEvents(). */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        recordEvent(null, eventName, params);
    }

    private synchronized void recordEvent(String ref, String type, Map<String, Object> data) {
        Map<String, Object> event = new HashMap<>();
        event.put("ref", ref);
        event.put("type", type);
        event.put("data", data);
        mFiredEvents.add(event);
    }

    /** Every event sent to the page so far, oldest first: maps with "ref", "type" and "data". */
    public synchronized List<Map<String, Object>> getFiredEvents() {
        return new ArrayList<>(mFiredEvents);
    }

    // The app's modules take only resume, pause and destroy, so the other host calls carry nothing.
    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
        for (WXModule module : modules()) {
            module.onActivityResume();
        }
    }

    public void onActivityPause() {
        for (WXModule module : modules()) {
            module.onActivityPause();
        }
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        for (WXModule module : modules()) {
            module.onActivityDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    private synchronized List<WXModule> modules() {
        return new ArrayList<>(mModules.values());
    }

    public void destroy() {
        mDestroyed = true;
        mRenderListener = null;
        synchronized (this) {
            mModules.clear();
        }
    }
}
