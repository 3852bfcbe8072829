/*
 * Lets Weex pages change native app settings by posting events on the default EventBus. Each event
 * is tagged with the current Weex instance id, so receivers can tell which page it came from.
 * updateAppConfig forwards the raw JSON string, while updateTitleBar first parses the JSON into a
 * TitleBarEvent. Both reply through the optional JSCallback with a ModuleHelper response.
 */
package com.renvora.mpos.module;

import android.text.TextUtils;

import com.renvora.mpos.bean.event.AppConfigEvent;
import com.renvora.mpos.bean.event.TitleBarEvent;
import com.renvora.mpos.moduleimpl.ModuleHelper;
import com.renvora.mpos.util.GsonUtil;
import com.renvora.mpos.util.LogUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改设置项
 */
public class PreferenceModule extends WXModule {

    /**
     * Posts the event and reports success straight away. Nothing here parses jsonConfig, so even
     * null or malformed JSON still gets a success reply.
     */
    @JSMethod()
    public void updateAppConfig(String jsonConfig, JSCallback jsCallback) {
        AppConfigEvent appConfigEvent = new AppConfigEvent();
        appConfigEvent.setInstantceId(mWXSDKInstance.getInstanceId());
        appConfigEvent.setJsonConfig(jsonConfig);
        EventBus.getDefault().post(appConfigEvent);
        if (jsCallback != null) {
            jsCallback.invoke(ModuleHelper.getSuccResponse().toString());
        }
    }

    @JSMethod()
    public void updateTitleBar(final String json, final JSCallback jsCallback) {
        LogUtil.json(json);
        // Flowable.just is used with no schedulers, so the whole chain, callbacks included, runs
        // on the calling thread before updateTitleBar returns.
        Flowable.just(json)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        // The test uses the captured json, which is the same value as s. When the
                        // filter rejects the input, the chain simply completes, so the failure
                        // reply has to be sent from inside the filter.
                        if (TextUtils.isEmpty(json)) {
                            if (jsCallback != null) {
                                jsCallback.invoke(ModuleHelper.getFailResponse("参数不能为空").toString());
                            }
                            return false;
                        } else {
                            return true;
                        }
                    }
                })
                .map(new Function<String, TitleBarEvent>() {
                    @Override
                    public TitleBarEvent apply(String s) throws Exception {
                        // A null parse result is caught by the next filter. Any exception thrown
                        // here goes to the error consumer, which sends the same failure message.
                        return GsonUtil.get(json, TitleBarEvent.class);
                    }
                })
                .filter(new Predicate<TitleBarEvent>() {
                    @Override
                    public boolean test(TitleBarEvent titleBarEvent) throws Exception {
                        if (titleBarEvent == null) {
                            //修改标题栏失败
                            if (jsCallback != null) {
                                jsCallback.invoke(ModuleHelper.getFailResponse("传入参数有误请检查").toString());
                            }
                            return false;
                        } else {
                            return true;
                        }
                    }
                })
                .subscribe(new Consumer<TitleBarEvent>() {
                    @Override
                    public void accept(TitleBarEvent titleBarEvent) throws Exception {
                        // The instance id is set after parsing, so it overwrites any value the
                        // JSON may have supplied.
                        titleBarEvent.setInstanceId(mWXSDKInstance.getInstanceId());
                        EventBus.getDefault().post(titleBarEvent);
                        if (jsCallback != null) {
                            jsCallback.invoke(ModuleHelper.getSuccResponse().toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //修改标题栏失败
                        if (jsCallback != null) {
                            jsCallback.invoke(ModuleHelper.getFailResponse("传入参数有误请检查").toString());
                        }
                    }
                });
    }
}
