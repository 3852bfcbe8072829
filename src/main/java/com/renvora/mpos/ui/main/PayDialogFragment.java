/*
 * Shows a full-screen dialog whose content is a Weex page, drawn over a blurred snapshot of the
 * activity behind it. onCreate creates the WXSDKInstance and registers this fragment as its render
 * listener. onCreateView then inflates the layout, registers for EventBus and renders the page
 * whose script WeexCache holds for the url. The rendered root view is placed in the container from
 * onViewCreated, and a render exception or cache miss switches once to a local error page.
 * Lifecycle calls, permission results and activity results are passed on to the instance, and a
 * CancleHomePopwinEvent dismisses the dialog.
 */
package com.renvora.mpos.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.gyf.immersionbar.ImmersionBar;
import com.prisator.performance.PerformanceManager;
import com.renvora.mpos.R;
import com.renvora.mpos.bean.event.CancleHomePopwinEvent;
import com.renvora.mpos.util.BlurUtil;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.util.ScreenInfoUtils;
import com.renvora.mpos.weex.cache.WeexCache;
import com.renvora.mpos.weex.constant.WeexUriUtils;
import com.renvora.mpos.weex.constant.WxConstants;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;
import com.taobao.weex.utils.WXSoInstallMgrSdk;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayDialogFragment extends DialogFragment implements IWXRenderListener {

    /**
     * Set only by initData, from url when url is non-empty.
     */
    public Uri mUri;
    /**
     * Created in onCreate before any loadUrl call, and loadUrl uses it without a null check.
     */
    protected WXSDKInstance mInstance;
    /**
     * Receives the rendered Weex root view; stays null until initView runs.
     */
    protected ViewGroup mContainer;
    View nav_bar;
    View fl_bg;
    public String url;
    /** Set once the error page is loaded, so it is not loaded again when it fails too. */
    boolean errorPageShown;

    /**
     * The url is kept in a field and in the arguments bundle, so it survives recreation.
     */
    public static PayDialogFragment newInstance(String url) {
        PayDialogFragment myfragment = new PayDialogFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        myfragment.setArguments(args);
        myfragment.setUrl(url);
        return myfragment;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated by the system starts with a null field, while the arguments still
        // hold the url.
        if (url == null && getArguments() != null) {
            url = getArguments().getString("url");
        }
        // The instance has to exist before onCreateView, because its loadUrl renders through it.
        createWeexInstance();
        mInstance.onActivityCreate();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_payway_select, null);
        initView(view);
        // Unregistered in onDestroyView, so the subscription lasts as long as the view does.
        EventBus.getDefault().register(this);
        // The url goes to loadUrl unchanged, and WeexCache decides whether there is content for
        // it.
        loadUrl(url);

        initImmersionBar();
        return view;
    }

    private void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .autoStatusBarDarkModeEnable(true, 0.2f)
                .fitsSystemWindows(false)
                .init();
    }

    public void initView(View view) {
        mContainer = view.findViewById(R.id.container);
        fl_bg = view.findViewById(R.id.fl_bg);
        // The blurred snapshot of the activity window becomes the dialog backdrop;
        // getBackgroudBitmap returns null when no snapshot or blur is available.
        fl_bg.setBackground(new BitmapDrawable(getBackgroudBitmap()));

        nav_bar = view.findViewById(R.id.nav_bar);
        // A spacer as tall as the navigation bar is shown only when the bar is present, keeping
        // content clear of it.
        if (ScreenInfoUtils.navgationbarIsOpen(getActivity())) {
            nav_bar.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = nav_bar.getLayoutParams();
            layoutParams.height = ScreenInfoUtils.getNavigationBarHeight(getActivity());
            nav_bar.setLayoutParams(layoutParams);
        } else {
            nav_bar.setVisibility(View.GONE);
        }
    }

    /**
     * Turns url into a Weex url through WeexUriUtils and loads it. An empty url leaves mUri unset,
     * and that leads to the error page, as does a CPU that WXSoInstallMgrSdk reports as
     * unsupported.
     */
    public void initData() {
        if (!TextUtils.isEmpty(url)) {
            mUri = Uri.parse(url);
        }

        if (mUri != null && WXSoInstallMgrSdk.isCPUSupport()) {
            url = WeexUriUtils.getWeexUrl(mUri);
            loadUrl(url);
        } else {
            showErrorPage();
        }
    }

    public void loadUrl(String url) {
        // onException reads this timestamp to report how long the page ran before failing.
        pageStartTime = System.currentTimeMillis();
        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", url);
        LogUtil.d("weexUrl -->" + url);
        // The cache holds either a local path or a url for the bundle; an empty result means there
        // is nothing to render.
        String content = WeexCache.getCacheWithUrl(url);
        if (TextUtils.isEmpty(content)) {
            showErrorPage();
            return;
        }
        // A leading slash marks a file or asset path, whose text is loaded and rendered as a
        // template; anything else goes to renderByUrl. Both append asynchronously, so results
        // arrive through the listener callbacks.
        if (content.startsWith("/")) {
            String template = WXFileUtils.loadFileOrAsset(content, getActivity());
            mInstance.render("Page", template, options, null, WXRenderStrategy.APPEND_ASYNC);
        } else {
            mInstance.renderByUrl("Page", content, options, null, WXRenderStrategy.APPEND_ASYNC);
        }
    }

    public void showErrorPage() {
        if (errorPageShown) {
            return;
        }
        // The flag is set before loading so that, if the error page is itself missing from the
        // cache, the nested showErrorPage call returns at once instead of recursing.
        errorPageShown = true;
        loadUrl(WxConstants.LOCAL_ERROR_PAGE);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mInstance != null) {
            mInstance.onActivityStart();
        }
        // A transparent window at full size lets the blurred backdrop cover the whole screen.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mInstance != null) {
            mInstance.onActivityResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mInstance != null) {
            mInstance.onActivityPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mInstance != null) {
            mInstance.onActivityStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInstance != null) {
            mInstance.onActivityDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The check keeps unregister from being called on an instance that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The Weex instance sees the result before the fragment's own handling.
        if (mInstance != null) {
            mInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mInstance != null) {
            mInstance.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        if (mContainer != null) {
            // Clears any earlier page, for example the failed page when the error page renders
            // after it.
            mContainer.removeAllViews();
            mContainer.addView(view);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {

    }

    long pageStartTime;

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // With pageStartTime 1000 and the exception at 1350, the message ends in costTime:350ms.
        String errMsg = "url:" + url + "\n" + "errorCode:" + errCode + "\t errorMsg:" + msg + "\n" + "costTime:" + (System.currentTimeMillis() - pageStartTime) + "ms";
        PerformanceManager.reportError(new WXException(errMsg));
        LogUtil.e(errMsg);
        LogUtil.d(msg);
        // After the first call the error flag stays set, so a later exception is only reported and
        // logged.
        showErrorPage();
    }

    /**
     * destory current weex instance
     */
    protected void destoryWeexInstance() {
        if (mInstance != null) {
            // The listener is detached before destroy so the old instance can no longer call back
            // into this fragment.
            mInstance.registerRenderListener(null);
            mInstance.destroy();
            mInstance = null;
        }
    }

    /**
     * create a new weex instance
     */
    protected void createWeexInstance() {
        // Any previous instance is torn down first, so each fragment keeps only one live instance.
        destoryWeexInstance();
        mInstance = new WXSDKInstance(this.getContext());
        mInstance.registerRenderListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveCancle(CancleHomePopwinEvent bus) {
        // Allows the dismissal even after the host's state has been saved.
        dismissAllowingStateLoss();
    }

    private Bitmap getBackgroudBitmap() {
        View view = getActivity().getWindow().getDecorView();
        // Renders the activity's decor view into its drawing cache to take a snapshot of what lies
        // behind the dialog.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap == null) {
            return null;
        }
        // The copy is made before destroyDrawingCache, which releases the cache bitmap;
        // BlurUtil.fastBlur then blurs the copy.
        Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // 销毁缓存信息
        view.destroyDrawingCache();
        final Bitmap blur = BlurUtil.fastBlur(temp, 5f);
        if (blur != null) {
            return blur;
        }
        return null;
    }
}
