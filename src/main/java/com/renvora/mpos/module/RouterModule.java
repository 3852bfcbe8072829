/*
 * Handles page navigation for Weex pages. openUrl hands a URL to AppRouter's scheme handling, and
 * push opens a new WXPageActivity for a URL, optionally removing pages first. pop removes a given
 * number of pages, and popToMainPage returns to the home page. Changes to the page stack go
 * through WeexPageRouter. Each method answers through the optional JSCallback, and failure
 * messages come from string resources.
 */
package com.renvora.mpos.module;

import android.text.TextUtils;

import com.renvora.mpos.R;
import com.renvora.mpos.moduleimpl.ModuleHelper;
import com.renvora.mpos.router.AppRouter;
import com.renvora.mpos.util.GsonUtil;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.util.ResourceUtil;
import com.renvora.mpos.weex.WXPageActivity;
import com.renvora.mpos.weex.WeexPageRouter;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterModule extends WXModule {
    /**
     * This is the Gson target for push arguments. pop_num stays 0 when the JSON omits it, and 0
     * means no pages are removed.
     */
    private class PushData {
        String url;
        int pop_num;

        public int getPop_num() {
            return pop_num;
        }

        public void setPop_num(int pop_num) {
            this.pop_num = pop_num;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Succeeds only when AppRouter.toScheme reports that it handled the url. A missing url, an
     * unhandled scheme and malformed JSON each produce their own resource-based failure message.
     */
    @JSMethod
    public void openUrl(String json, JSCallback jsCallback) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString returns an empty string when the key is missing, so the isEmpty check also
            // covers a JSON object without url.
            String url = jsonObject.optString("url");

            if (TextUtils.isEmpty(url)) {
                if (jsCallback != null) {
                    jsCallback.invoke(ModuleHelper.getFailResponse(ResourceUtil.getString(R.string.no_url)).toString());
                }
                return;
            }

            boolean canHandle = AppRouter.toScheme(mWXSDKInstance.getContext(), url);
            if (canHandle) {
                if (jsCallback != null) {
                    jsCallback.invoke(ModuleHelper.getSuccResponse().toString());
                }
            } else {
                if (jsCallback != null) {
                    jsCallback.invoke(ModuleHelper.getFailResponse(ResourceUtil.getString(R.string.scheme_not_support)).toString());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (jsCallback != null) {
                jsCallback.invoke(ModuleHelper.getFailResponse(ResourceUtil.getString(R.string.json_parse_error)).toString());
            }
        }
    }

    /**
     * The chain has no schedulers, so page removal, activity start and the callback all run on the
     * calling thread. Both error cases raise resource-based messages, but the error consumer only
     * logs them and replies with the generic failure string.
     */
    @JSMethod
    public void push(final String json, final JSCallback jsCallback) {
        Observable.just(0)
                .flatMap(new Function<Integer, ObservableSource<PushData>>() {
                    @Override
                    public ObservableSource<PushData> apply(Integer integer) throws Exception {
                        LogUtil.d("push--->");
                        LogUtil.json(json);
                        if (TextUtils.isEmpty(json)) {
                            return Observable.error(new Exception(mWXSDKInstance.getContext().getString(R.string.string_cannot_empty)));
                        } else {
                            PushData bean = GsonUtil.get(json, PushData.class);
                            if (bean == null) {
                                return Observable.error(new Exception(mWXSDKInstance.getContext().getString(R.string.json_parse_error)));
                            } else {
                                return Observable.just(bean);
                            }
                        }
                    }
                })
                .subscribe(new Consumer<PushData>() {
                    @Override
                    public void accept(PushData pushData) throws Exception {
                        int pop_num = pushData.getPop_num();
                        // Pages are deleted before the new page starts. For example, pop_num 2
                        // asks WeexPageRouter to delete two pages and then opens url. Zero or a
                        // negative value skips the deletion.
                        if(pop_num > 0){
                            WeexPageRouter.deletePageCount(pop_num);
                        }
                        // The url is not checked here, so an empty or missing url is passed to
                        // WXPageActivity.newInstance as it is.
                        WXPageActivity.newInstance(mWXSDKInstance.getContext(), pushData.getUrl());

                        if (jsCallback != null) {
                            jsCallback.invoke(ModuleHelper.getSuccResponse().toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.d(throwable.getMessage());
                        if (jsCallback != null) {
                            jsCallback.invoke(ModuleHelper.getFailResponse(ResourceUtil.getString(R.string.fail)).toString());
                        }
                    }
                });
    }

    @JSMethod
    public void pop(String json, JSCallback jsCallback) {
        // popNum stays 0 when parsing fails. Bad JSON therefore deletes nothing, yet the call
        // still reports success.
        int popNum = 0;
        try {
            JSONObject data = new JSONObject(json);
            // optInt falls back to 0 when pop_num is missing or not numeric.
            popNum = data.optInt("pop_num", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.d("pop--->" + popNum);
        if (popNum > 0) {
            WeexPageRouter.deletePageCount(popNum);
        }

        if (jsCallback != null) {
            jsCallback.invoke(ModuleHelper.getSuccResponse().toString());
        }
    }

    @JSMethod
    public void popToMainPage(JSCallback jsCallback) {
        // Takes no arguments and reports success unconditionally once popToHomePage returns.
        WeexPageRouter.popToHomePage();
        if (jsCallback != null) {
            jsCallback.invoke(ModuleHelper.getSuccResponse().toString());
        }
    }
}
