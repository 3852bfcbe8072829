/*
 * Exposes two script-callable methods that turn a JSON request string from Weex into an HTTP call
 * and report the outcome through the JS callback. request checks the JSON and its "api" field,
 * then routes on the "module" field: "jlcard" goes to jlcardRequest, and any other value,
 * including none, goes to lishuaRequest. lishuaRequest resolves relative api paths through
 * ApiRouter. upload checks url, file_name and file_base64 before handing the whole JSON to
 * HttpClient.upload. Results are wrapped in ModuleHelper success or fail envelopes, with the body
 * nested as a JSON object when it parses and kept as a string otherwise.
 */
package com.renvora.mpos.module;

import android.text.TextUtils;

import com.renvora.mpos.R;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.http.config.ApiRouter;
import com.renvora.mpos.http.consumer.HttpStringFunction;
import com.renvora.mpos.http.consumer.RouterStringFunction;
import com.renvora.mpos.http.error.ExceptionHandle;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.moduleimpl.ModuleHelper;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.util.ResourceUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP
 */
public class HttpModule extends WXModule {

    /**
     * Compared with the request's "module" field to choose jlcardRequest over lishuaRequest.
     */
    private final String MODULE_JLCARD = "jlcard";

    /**
     * 调用商户后台接口
     *
     * @param callback
     */
    @JSMethod
    public void request(final String json, final JSCallback callback) {
        LogUtil.d("weex请求--->");
        LogUtil.json(json);
        // compose calls apply once, when the chain is built, and checks the captured json rather
        // than the emitted items. Returning upstream passes the original string on unchanged.
        // Returning an error observable replaces the stream, so flatMap never runs and the error
        // consumer answers the script.
        Observable.just(json).compose(new ObservableTransformer<String, String>() {
            @Override
            public ObservableSource<String> apply(Observable<String> upstream) {
                JSONObject jsonObject;
                if (TextUtils.isEmpty(json)) {
                    return Observable.error(new Exception(ResourceUtil.getString(R.string.string_cannot_empty)));
                }
                try {
                    jsonObject = new JSONObject(json);
                    String api = jsonObject.optString("api");
                    // optString gives "" for a missing key, so a missing "api" and an empty "api"
                    // are both rejected here.
                    if (TextUtils.isEmpty(api)) {
                        return Observable.error(new JLException(ResourceUtil.getString(R.string.api_cannot_empty)));
                    }
                    return upstream;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return Observable.error(new Exception(ResourceUtil.getString(R.string.json_parse_error)));
                }
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String json) throws Exception {
                // The same string already parsed in the compose step, so this parse repeats work
                // that succeeded there.
                JSONObject jsonObject = new JSONObject(json);
                // A missing "module" reads as "", which does not match, so such requests take the
                // router path.
                if (MODULE_JLCARD.equals(jsonObject.optString("module"))) {
                    return jlcardRequest(json);
                } else {
                    return lishuaRequest(json);
                }
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String json) throws Exception {
                JSONObject jsonObject1 = ModuleHelper.getSuccResponse();
                try {
                    // A body that is a JSON object is nested as an object. A plain text or array
                    // body such as "[1,2]" fails this constructor and is stored as a string
                    // instead.
                    jsonObject1.put("response", new JSONObject(json));
                } catch (JSONException e) {
                    jsonObject1.put("response", json);
                }
                String result = jsonObject1.toString();
                LogUtil.d("返回给weex--->");
                LogUtil.json(result);
                // With no callback the result is still built and logged but goes nowhere.
                if (callback != null) {
                    callback.invoke(result);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Every failure, including the validation errors above, is first turned into a
                // JLException by ExceptionHandle, so script always gets the same fail envelope
                // shape.
                String result = ModuleHelper.getFailResponse(ExceptionHandle.handleException(throwable)).toString();
                LogUtil.d("返回给weex--->");
                LogUtil.json(result);
                if (callback != null) {
                    callback.invoke(result);
                }
            }
        });
    }

    /**
     * 按模块路由的接口请求
     *
     * @param json
     * @return
     */
    private Observable<String> lishuaRequest(String json) {
        // biz_content falls back to "{}" when the key is absent, so the request always carries a
        // body string.
        try {
            JSONObject jo = new JSONObject(json);
            String api = jo.optString("api");
            String biz_content = jo.optString("biz_content", "{}");
            if (TextUtils.isEmpty(api)) {
                return Observable.error(new Exception(ResourceUtil.getString(R.string.request_type_not_support)));
            }
            // Absolute http or https URLs are used as given. Any other value is treated as a path
            // inside a module, for example api "order/query" with module "pay" is passed to
            // ApiRouter.getUrlWithModuleApi("pay", "order/query"). The trim applies only to this
            // test, not to the value sent.
            if (!api.trim().startsWith("http://") && !api.trim().startsWith("https://")) {
                String module = jo.optString("module");
                if (TextUtils.isEmpty(module)) {
                    return Observable.error(new JLException(ResourceUtil.getString(R.string.module_connot_empty)));
                }
                // The module must be one ApiRouter.check accepts before a URL is built from it.
                if (!ApiRouter.check(module)) {
                    return Observable.error(new JLException(ResourceUtil.getString(R.string.check_module)));
                }
                api = ApiRouter.getUrlWithModuleApi(module, api);
            }
            // Router responses go through RouterStringFunction, while jlcard responses use
            // HttpStringFunction.
            return HttpClient.request(api, biz_content).map(new RouterStringFunction() {});
        } catch (JSONException e) {
            e.printStackTrace();
            return Observable.error(new Exception(ResourceUtil.getString(R.string.json_parse_error)));
        }
    }

    /**
     * jlcard 模块请求
     *
     * @param json
     * @return
     */
    private Observable<String> jlcardRequest(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            String api = jo.optString("api");
            String biz_content = jo.optString("biz_content", "{}");
            if (TextUtils.isEmpty(api)) {
                return Observable.error(new Exception(ResourceUtil.getString(R.string.request_type_not_support)));
            }
            if (!api.trim().startsWith("http://") && !api.trim().startsWith("https://")) {
                // Relative jlcard paths get the jlcard root from AppConfig. Unlike the router
                // path, no module check applies.
                api = AppConfig.jlcardRootUrl(api);
            }
            return HttpClient.jlcardRequest(api, biz_content).map(new HttpStringFunction() {});
        } catch (JSONException e) {
            e.printStackTrace();
            return Observable.error(new Exception(ResourceUtil.getString(R.string.json_parse_error)));
        }
    }

    /**
     * 上传文件
     *
     * @param json
     * @param callback
     */
    @JSMethod
    public void upload(final String json, final JSCallback callback) {
        LogUtil.d("upload--->" + json);
        LogUtil.d(json);
        // just(0) only triggers the chain, so the field checks run inside flatMap each time it is
        // subscribed. Each validation error carries code "-1".
        Observable.just(0).flatMap(new Function<Integer, ObservableSource<ResponseBody>>() {
            @Override
            public ObservableSource<ResponseBody> apply(Integer integer) throws Exception {
                String url = null;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    url = jsonObject.optString("url");
                    if (TextUtils.isEmpty(url)) {
                        return Observable.error(new JLException("-1", ResourceUtil.getString(R.string.url_cannot_empty)));
                    }
                    String file_name = jsonObject.optString("file_name");
                    if (TextUtils.isEmpty(file_name)) {
                        return Observable.error(new JLException("-1", ResourceUtil.getString(R.string.filename_cannot_empty)));
                    }
                    String file_base64 = jsonObject.optString("file_base64");
                    if (TextUtils.isEmpty(file_base64)) {
                        return Observable.error(new JLException("-1", ResourceUtil.getString(R.string.file_content_cannot_empty)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return Observable.error(new JLException("-1", ResourceUtil.getString(R.string.json_parse_error)));
                }
                // The original JSON string is forwarded unchanged; the checked fields serve only
                // as a gate.
                return HttpClient.upload(json);
            }
        }).map(new HttpStringFunction() {}).subscribe(new Consumer<String>() {
            @Override
            public void accept(String json) throws Exception {
                // Unlike request, nothing is logged when no callback is given.
                if (callback != null) {
                    JSONObject jsonObject = ModuleHelper.getSuccResponse();
                    try {
                        jsonObject.put("response", new JSONObject(json));
                    } catch (JSONException e) {
                        jsonObject.put("response", json);
                    }
                    String result = jsonObject.toString();
                    LogUtil.json(result);
                    callback.invoke(result);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                JLException jlException = ExceptionHandle.handleException(throwable);
                // Both message and error code are passed, so the "-1" validation codes reach
                // script.
                String result = ModuleHelper.getFailResponse(jlException.getMessage(), jlException.getErrorCode()).toString();
                LogUtil.d("上传失败");
                LogUtil.json(result);
                if (callback != null) {
                    callback.invoke(result);
                }
            }
        });
    }
}
