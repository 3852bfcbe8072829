/*
 * Shows a Weex page inside an activity. initData takes the page URI from the "url" extra or the
 * intent data and converts it with WeexUriUtils.getWeexUrl. It loads the page at once if the Weex
 * engine is ready, and otherwise polls every second until it is. Render callbacks hide the
 * progress bar, and the first exception before any successful render switches to the error page.
 * EventBus events whose instance id matches this page tint the status bar, toggle slide-back and
 * configure the native title bar. Back, title and right-side clicks fire named events on the root
 * component before any native navigation.
 */
package com.renvora.mpos.weex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.gyf.immersionbar.ImmersionBar;
import com.prisator.features.imageload.ImageLoader;
import com.prisator.performance.PerformanceManager;
import com.renvora.mpos.R;
import com.renvora.mpos.bean.event.AppConfigEvent;
import com.renvora.mpos.bean.event.TitleBarEvent;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.webview.H5Activity;
import com.renvora.mpos.weex.cache.WeexCache;
import com.renvora.mpos.weex.constant.WeexUriUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXException;
import com.taobao.weex.ui.component.WXComponent;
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

public class WXPageActivity extends AbsWeexActivity {

    /**
     * Holds the raw "url" extra at first; initData replaces it with the Weex URL, which is then
     * used for loading, error messages and page resume and pause reports.
     */
    public String url;
    public String jsonData;

    public Uri mUri;

    public ProgressBar mProgressBar;

    @BindView(R.id.titlelayout)
    View titlelayout;
    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.im_back)
    ImageView im_back;

    @BindView(R.id.tv_title_right)
    TextView tv_title_right;

    @BindView(R.id.im_more)
    ImageView im_more;

    @BindView(R.id.title_underline)
    View title_underline;


    /**
     * Last TitleBarEvent received for this instance; while it is null, onBackClick just finishes
     * the activity.
     */
    TitleBarEvent mEvent;


    long pageStartTime;
    private Disposable mInitDisposable;
    /**
     * Set by the render success callback and never cleared here, so after the first successful
     * render onException no longer swaps in the error page.
     */
    boolean onRenderSuccess=false;
    /**
     * Set once the error page is loaded, so an exception while rendering it does not load it again.
     */
    boolean errorPageShown=false;

    /**
     * Starts the page with no JSON data; jsonData then reads back as null in initData.
     */
    public static void newInstance(Context context, String url) {
        newInstance(context, url, null);
    }

    /**
     * The extras use the same "url" and "jsonData" keys that initData reads.
     */
    public static void newInstance(Context context, String url, String jsonData) {
        Intent intent = new Intent(context, WXPageActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("jsonData", jsonData);
        context.startActivity(intent);
    }

    /**
     * Event names fired on the root component's ref when the title bar's left, title or right
     * views are clicked.
     */
    private final String EVENT_BACK_CLICK = "onTitlebarLeftClick";//标题栏左侧事件
    private final String EVENT_TITLE_CLICK = "onTitlebarTitleClick";//标题栏标题事件
    private final String EVENT_MORE_CLICK = "onTitlebarRightClick";//标题栏右侧按钮事件



    @Override
    public void initView() {
        // mContainer is the view whose height getWeexHeight returns.
        mContainer = (ViewGroup) findViewById(R.id.container);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
    }

    @Override
    public void initData() {
        // Baseline for the costTime value that onException reports.
        pageStartTime=System.currentTimeMillis();
        url = getIntent().getStringExtra("url");
        jsonData = getIntent().getStringExtra("jsonData");

        // A non-empty "url" extra wins; only when it is empty or absent is the intent's data URI
        // used, e.g. for an intent started from a link.
        if (TextUtils.isEmpty(url)) {
            mUri = getIntent().getData();
        } else {
            mUri = Uri.parse(url);
        }
        // A null URI, or a CPU that WXSoInstallMgrSdk reports as unsupported, goes straight to the
        // error page without touching the engine.
        if (mUri != null && WXSoInstallMgrSdk.isCPUSupport()) {
            url = WeexUriUtils.getWeexUrl(mUri);

            if (WXSDKEngine.isInitialized()) {
                LogUtil.d("加载url--->"+url);
                loadUrl(url, jsonData);
            }
            else{
                showLoading();

                // Ticks every second on the main thread; the subscription has no count limit and
                // ends only when it disposes itself below or in onDestroy.
                mInitDisposable = Observable.interval(1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                LogUtil.d("重试次数--->" + aLong + " weex初始化结果:" + WXSDKEngine.isInitialized());
                                if (WXSDKEngine.isInitialized()) {
                                    LogUtil.d("加载url--->" + url);
                                    loadUrl(url, jsonData);
                                    // Disposing right after the first successful load stops later
                                    // ticks, so the page is loaded only once.
                                    if (mInitDisposable != null) {
                                        mInitDisposable.dispose();
                                    }
                                }
                            }
                        });
            }
        } else {
            showErrorPage();
        }
    }



    @Override
    public void loadUrl(String loadUrl) {
        // The progress bar and title bar are shown before the base class starts loading.
        showLoading();
        super.loadUrl(loadUrl);
    }

    private void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        // The title bar is forced visible while loading; a later TitleBarEvent with show_titlebar
        // false hides it again.
        titlelayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        mProgressBar.setVisibility(View.GONE);
        dismissProgressDialog();
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        hideLoading();
        onRenderSuccess=true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInitDisposable != null) {
            mInitDisposable.dispose();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // Builds a message such as "url:<relative path>", then the error code and message, then
        // "costTime:1500 ms" when the exception arrives 1.5 s after initData.
        String errMag = "url:"+WeexUriUtils.getRelativePath(url)
                +"\nerrorCode:"+errCode
                +"\t errorMsg:"+msg
                +"\ncostTime:"+(System.currentTimeMillis()-pageStartTime)+" ms";
        PerformanceManager.reportError(new WXException(errMag));
        LogUtil.e(errMag);
        // The progress bar is hidden whether or not the error page follows.
        hideLoading();
        // Once the page has rendered, or the error page is loaded, an exception is only reported
        // and logged.
        if (!onRenderSuccess && !errorPageShown){
            showErrorPage();
        }
    }

    @Override
    public void showErrorPage() {
        errorPageShown=true;
        super.showErrorPage();
    }


    /**
     * Reads from mInstance, so it assumes the Weex instance has already been created.
     */
    public String getInstanceId() {
        return mInstance.getInstanceId();
    }


    /**
     * Acts only when the event's instance id equals this page's. A non-empty base_color tints the
     * status bar through ImmersionBar, and forbid_sideslip (false when absent) feeds
     * supportSlideBack. Malformed JSON is printed and leaves both settings as they were.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAppConfig(AppConfigEvent event) {
        if (event != null && event.getJsonConfig() != null) {
            if (event.getInstantceId() != null && event.getInstantceId().equals(mInstance.getInstanceId())) {
                try {
                    JSONObject jsonObject = new JSONObject(event.getJsonConfig());
                    String baseColor = jsonObject.optString("base_color");
                    if (!TextUtils.isEmpty(baseColor)) {
                        ImmersionBar.with(this).statusBarColor(baseColor).init();
                    }
                    forbid_sideslip=jsonObject.optBoolean("forbid_sideslip",false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAppConfig(TitleBarEvent event) {
        // Events without an instance id, or whose id belongs to another page, are ignored.
        if (event != null && event.getInstanceId() != null) {
            String instantceId = event.getInstanceId();
            if (!mInstance.getInstanceId().equals(instantceId)) {
                return;
            }
            LogUtil.d(event.toString());
            // The event is stored before the visibility check, so its back-navigation rules apply
            // even when the title bar is hidden.
            mEvent=event;
            if (!event.isShow_titlebar()){
                titlelayout.setVisibility(View.GONE);
                return;
            }
            titlelayout.setVisibility(View.VISIBLE);
            title.setText(event.getTitle());
            im_back.setVisibility(event.isShow_left_arrow()?View.VISIBLE:View.GONE);
            if (!TextUtils.isEmpty(event.getBack_icon())){
                // Only the exact value "white" selects the white arrow; any other non-empty value
                // selects the default arrow, and an empty value leaves the current icon unchanged.
                if ("white".equals(event.getBack_icon())){
                    im_back.setImageResource(R.drawable.icon_arrow_back_white);
                }else {
                    im_back.setImageResource(R.drawable.icon_arrow_back);
                }
            }
            // Right text takes precedence: when it is set, the icon branch is skipped and im_more
            // keeps whatever visibility it already had.
            if (!TextUtils.isEmpty(event.getRight_text())){
                tv_title_right.setText(event.getRight_text());
                tv_title_right.setVisibility(View.VISIBLE);
            }else {
                tv_title_right.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(event.getRight_icon())){
                    // right_icon is used as an image URL loaded into im_more.
                    ImageLoader.with(this).setUrl(event.getRight_icon()).setImageView(im_more).load();
                    im_more.setVisibility(View.VISIBLE);
                }else {
                    im_more.setVisibility(View.GONE);
                }
            }
            if (!TextUtils.isEmpty(event.getText_color())) {
                // Color.parseColor throws IllegalArgumentException for an unknown color string; it
                // is swallowed here and the current colors stay.
                try {
                    int textColor = Color.parseColor(event.getText_color());
                    tv_title_right.setTextColor(textColor);
                    title.setTextColor(textColor);
                } catch (Exception e) {
                }
            }
            if (!TextUtils.isEmpty(event.getBackground_color())) {
                try {
                    int backgroundColor = Color.parseColor(event.getBackground_color());
                    titlelayout.setBackgroundColor(backgroundColor);
                } catch (Exception e) {
                }
            }

            // The underline follows show_underline only when the title bar is shown, because the
            // hidden case returned earlier.
            title_underline.setVisibility(event.isShow_underline()?View.VISIBLE:View.GONE);
        }
    }


    // WeexTitleBar controls
    @OnClick({R.id.tv_title_right, R.id.im_more})
    public void onMoreClick(View view) {

        // The right-click event is fired on the Weex side first; if right_target_url is set, the
        // URL is then also opened in H5Activity, so both can happen on one click.
        if ((mInstance != null)) {
            WXComponent rootComponent = mInstance.getRootComponent();
            mInstance.fireEvent(rootComponent.getRef(), EVENT_MORE_CLICK);
        }
        if (mEvent != null && !TextUtils.isEmpty(mEvent.getRight_target_url())) {
            H5Activity.newInstance(WXPageActivity.this, mEvent.getRight_target_url(), null);
        }
    }

    @OnClick({R.id.title})
    public void onTitleClick() {
        // Only notifies the Weex page; no native action follows a title click.
        WXComponent rootComponent = mInstance.getRootComponent();
        mInstance.fireEvent(rootComponent.getRef(), EVENT_TITLE_CLICK);
    }

    @OnClick({R.id.im_back})
    @Override
    public void onBackClick() {
        // The back event is always fired first; then navigation follows mEvent: with no event the
        // activity finishes, with back_available false it stays, with back_instanceid set
        // WeexPageRouter.popToPage is called, and otherwise it finishes.
        if ((mInstance != null)) {
            WXComponent rootComponent = mInstance.getRootComponent();
            if (rootComponent != null) {
                mInstance.fireEvent(rootComponent.getRef(), EVENT_BACK_CLICK);
            }
        }
        if (mEvent == null) {
            finish();
            return;
        }
        if (!mEvent.isBack_available()) {
            return;
        }

        if (!TextUtils.isEmpty(mEvent.getBack_instanceid())) {
            WeexPageRouter.popToPage(mEvent.getBack_instanceid());
        } else {
            this.finish();
        }
    }

    /**
     * 系统返回键
     */
    @Override
    public void onBackPressed() {
        // The global callback is fired after the default back handling has run.
        super.onBackPressed();
        noticeWxPageBack();
    }

    /**
     * Fires the global "navBackItemClicked" event with a map holding this page's instance id; it
     * is shared by the back key and a completed slide-back, and skipped while mInstance is null.
     */
    private void noticeWxPageBack() {
        if (mInstance != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("instanceId", mInstance.getInstanceId());
            mInstance.fireGlobalEventCallback("navBackItemClicked", data);
        }
    }

    @Override
    public void onSlideDone() {
        noticeWxPageBack();
    }

    public int getWeexHeight() {
        // Returns 0 until the container has been laid out.
        return mContainer.getHeight();
    }



    @Override
    public int getResourceId() {
        return R.layout.activity_wxpage;
    }

    @Override
    public int getTitleStr() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages are reported under the relative path that WeexCache derives from url.
        PerformanceManager.reportPageResume(this, WeexCache.getRelativePath(url));
    }

    @Override
    public void onPause() {
        super.onPause();
        PerformanceManager.reportPagePause(this, WeexCache.getRelativePath(url));
    }

    /**
     * Defaults to false and changes only through AppConfigEvent; supportSlideBack returns its
     * negation.
     */
    boolean forbid_sideslip = false;

    @Override
    protected boolean supportSlideBack() {
        return !forbid_sideslip;
    }

    @Override
    protected boolean canBeSlideBack() {
        // Always true, so whether slide-back is allowed depends on supportSlideBack alone.
        return true;
    }

}
