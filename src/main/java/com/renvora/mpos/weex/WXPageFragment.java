/*
 * Shows a Weex page inside a fragment. initData takes the URL from the field or the fragment
 * arguments, converts it, and loads it at once or after polling every 100 ms until the Weex engine
 * is initialized. loadUrl resolves the URL through WeexCache: with no cache entry it shows the
 * error page, with an absolute file path it renders the file's contents, and otherwise it renders
 * by URL, always passing mUrl as bundleUrl. While the error page is showing, the container is
 * enabled as a click target that retries mUrl. An AppConfigEvent for this instance can only tint
 * the status bar.
 */
package com.renvora.mpos.weex;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.gyf.immersionbar.ImmersionBar;
import com.prisator.performance.PerformanceManager;
import com.renvora.mpos.R;
import com.renvora.mpos.bean.event.AppConfigEvent;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.weex.cache.WeexCache;
import com.renvora.mpos.weex.constant.WeexUriUtils;
import com.renvora.mpos.weex.constant.WxConstants;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;
import com.taobao.weex.utils.WXSoInstallMgrSdk;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WXPageFragment extends AbsWeexFragment {
    /**
     * Set through setUrl or read from the arguments, then replaced by the Weex URL in initData; it
     * is also the bundleUrl option and the URL a retry loads.
     */
    public String mUrl;
    public Uri mUri;
    @BindView(R.id.container)
    RelativeLayout container;

    public ProgressBar mProgressBar;

    long pageStartTime;

    private static final String ARG_URL = "url";

    private Disposable mInitDisposable;

    /**
     * True while the most recent loadUrl call was for LOCAL_ERROR_PAGE; it stops a missing cache
     * entry or an exception from reloading the error page in a loop.
     */
    private boolean mShowingErrorPage;

    /**
     * The URL is kept in a field and also in the fragment arguments, so it survives recreation.
     */
    public static WXPageFragment newInstance(String url) {
        WXPageFragment fragment = new WXPageFragment();
        fragment.setUrl(url);
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * The no-argument version is empty; view setup happens in initView(View), which onCreateView
     * calls with the inflated root.
     */
    @Override
    protected void initView() {

    }

    public void initView(View v) {
        mContainer = (ViewGroup) v.findViewById(R.id.container);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress);

        // Set when the view is created, so costTime in onException counts from view creation.
        pageStartTime=System.currentTimeMillis();

    }

    @Override
    public void initData() {
        // A URL set directly wins; the arguments are read only when the field is empty, e.g. after
        // the fragment is recreated.
        if (TextUtils.isEmpty(mUrl) && getArguments() != null) {
            mUrl = getArguments().getString(ARG_URL);
        }
        if (!TextUtils.isEmpty(mUrl)) {
            mUri = Uri.parse(mUrl);
        }
        if (mUri != null && WXSoInstallMgrSdk.isCPUSupport()) {
            mUrl = WeexUriUtils.getWeexUrl(mUri);

            if (WXSDKEngine.isInitialized()) {
                LogUtil.d("加载url--->" + mUrl);
                loadUrl(mUrl);
            } else {
                showLoading();
                // Polls every 100 ms, where the activity version polls once a second.
                mInitDisposable = Observable.interval(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                LogUtil.d("重试次数--->" + aLong + " weex初始化结果:" + WXSDKEngine.isInitialized());
                                if (WXSDKEngine.isInitialized()) {
                                    LogUtil.d("加载url--->" + mUrl);
                                    loadUrl(mUrl);
                                    // Disposing after the first successful tick means the page is
                                    // loaded only once.
                                    mInitDisposable.dispose();
                                }

                            }
                        });
            }
        } else {
            showErrorPage();
        }
    }

    private String finalLoadUrl;

    public void loadUrl(String loadUrl) {
        showLoading();
        LogUtil.d("远程链接 weexUrl -->" + mUrl);
        LogUtil.d("实际加载 weexUrl -->" + loadUrl);
        Map<String, Object> options = new HashMap<String, Object>();
        // bundleUrl is always mUrl, even when a cache path or the error page is what gets
        // rendered.
        options.put("bundleUrl", mUrl);

        // Set before the cache lookup so the early return below and onException both know whether
        // this load is the error page.
        mShowingErrorPage = WxConstants.LOCAL_ERROR_PAGE.equals(loadUrl);
        String cachePath=WeexCache.getCacheWithUrl(loadUrl);
        // With no cache entry for this URL, the error page is loaded instead, unless this URL is
        // the error page itself.
        if(TextUtils.isEmpty(cachePath)){
            if (!mShowingErrorPage) {
                showErrorPage();
            }
            return;
        }
        // finalLoadUrl keeps the resolved path, not the file contents that cachePath may hold
        // next, and it is what onException reports.
        finalLoadUrl = cachePath;
        // 本地缓存路径读取文件内容渲染，否则按链接渲染
        if(cachePath.startsWith("/")){
            // cachePath is reused to hold the file's text, so render receives template source
            // rather than a location.
            cachePath=WXFileUtils.loadFileOrAsset(cachePath, getActivity());
            mInstance.render("Page", cachePath, options, null, WXRenderStrategy.APPEND_ASYNC);
        }else{
            mInstance.renderByUrl("Page", cachePath, options, null, WXRenderStrategy.APPEND_ASYNC);
        }
    }



    @Override
    public void showErrorPage() {
        loadUrl(WxConstants.LOCAL_ERROR_PAGE);
        // Enabling the container turns it into the retry target that calls retryLoadUrl.
        container.setEnabled(true);
    }

    /**
     * Has no body; in this fragment the progress bar is only ever hidden, never shown.
     */
    private void showLoading() {
    }

    private void hideLoading() {
        mProgressBar.setVisibility(View.GONE);
        dismissProgressDialog();
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        hideLoading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // EventBus registration is tied to the view: it happens here and is undone in
        // onDestroyView.
        View root = inflater.inflate(getResourceId(), null);
        initView(root);
        EventBus.getDefault().register(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // The init poll is disposed before the base class is torn down, so no later tick loads
        // into a destroyed fragment.
        if (mInitDisposable != null) {
            mInitDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // Reports finalLoadUrl, the resolved cache path, not mUrl; it is null if no load has
        // reached the cache step.
        String errMag = "url:" + WeexUriUtils.getRelativePath(finalLoadUrl)
                + "\nerrorCode:" + errCode
                + "\t errorMsg:" + msg
                + "\ncostTime:" + (System.currentTimeMillis() - pageStartTime) + "ms";
        PerformanceManager.reportError(new WXException(errMag));
        LogUtil.e(errMag);
        hideLoading();
        // Unlike the activity, any exception outside the error page replaces the content with the
        // error page.
        if (!mShowingErrorPage) {
            showErrorPage();
        }
    }

    /**
     * Reloads the page's own URL, then disables the container so it no longer acts as the retry
     * target.
     */
    @OnClick(R.id.container)
    public void retryLoadUrl() {
        loadUrl(mUrl);
        container.setEnabled(false);
    }


    /**
     * Only base_color is applied here; unlike the activity, forbid_sideslip is not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAppConfig(AppConfigEvent event) {
        if (event != null && event.getJsonConfig() != null) {
            String jsonConfig = event.getJsonConfig();
            if (event.getInstantceId() != null) {
                String instantceId = event.getInstantceId();
                if (!mInstance.getInstanceId().equals(instantceId)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(jsonConfig);
                    jsonObject.optString("base_color");
                    String baseColor = jsonObject.optString("base_color");
                    if (!TextUtils.isEmpty(baseColor)) {
                        ImmersionBar.with(this).statusBarColor(baseColor).init();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }
    }

    public int getWeexHeight() {
        return mContainer.getHeight();
    }


    @Override
    public int getResourceId() {
        return R.layout.activity_wx_page_fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports are keyed by the relative path of mUrl, not of the resolved cache path.
        PerformanceManager.reportPageResume(getActivity(), WeexCache.getRelativePath(mUrl));
    }

    @Override
    public void onPause() {
        super.onPause();
        PerformanceManager.reportPagePause(getActivity(), WeexCache.getRelativePath(mUrl));
    }
}
