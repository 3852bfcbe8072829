/*
 * Exposes three native actions to Weex JavaScript: sharing to social apps, third-party login
 * authorization, and in-app payment. Each action replies through its JSCallback with a JSON
 * success or failure response built by ModuleHelper. share and loginAuth are RxJava chains. They
 * validate the input, obtain a permission or an authorization, do background work, and then switch
 * to the main thread before calling the platform SDK or answering JavaScript. thirdPay builds a
 * payment parameter object for the chosen platform and passes it to PayContext. Its callback is
 * kept in a field so the asynchronous PayCallback can answer once and then clear it.
 */
package com.renvora.mpos.module;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.prisator.pay.AbsPayParam;
import com.prisator.pay.PayCallback;
import com.prisator.pay.PayContext;
import com.prisator.pay.PayStrategy;
import com.prisator.pay.alipay.AliPay;
import com.prisator.pay.alipay.AlipayParam;
import com.prisator.pay.wxpay.WXPayParam;
import com.prisator.pay.wxpay.WxPay;
import com.prisator.share.ShareUtil;
import com.prisator.share.share.ShareListener;
import com.renvora.mpos.bean.ShareBean;
import com.renvora.mpos.bean.response.AccessTokenResponse;
import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.http.config.ApiRouter;
import com.renvora.mpos.http.consumer.DataFunction;
import com.renvora.mpos.http.download.DownLoadManager;
import com.renvora.mpos.http.download.DownloadCallback;
import com.renvora.mpos.http.error.ExceptionHandle;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.moduleimpl.ModuleHelper;
import com.renvora.mpos.thirdlogin.AuthLitener;
import com.renvora.mpos.thirdlogin.AuthResult;
import com.renvora.mpos.thirdlogin.ThirdAuthHelper;
import com.renvora.mpos.thirdlogin.ThirdPlatform;
import com.renvora.mpos.util.GsonUtil;
import com.renvora.mpos.util.ImageUtil;
import com.renvora.mpos.util.LogUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformModule  extends WXModule {
    /**
     * Holds the callback of the latest thirdPay call. Each response path invokes it and then sets
     * it to null, so any later PayCallback event for the same payment sends nothing. A new
     * thirdPay call overwrites it, so an earlier payment's outcome then goes to the newer caller.
     */
    private JSCallback thirdPayJsClallback;
    /**
     * These are the share_type values that share accepts. Value 1 shares a title, content, a link
     * and a thumbnail bitmap; value 2 shares a bitmap on its own. Any other value, including 0, is
     * rejected during validation.
     */
    private final int SHARE_TYPE_RICH_TEXT = 1;
    private final int SHARE_TYPE_PIC = 2;

    /**
     * Shares a JSON-described ShareBean to WeChat, WeChat moments or QQ. The chain validates the
     * bean, asks for storage permission for image shares, and downloads pic_url into base64 when
     * pic_base64 is empty. It then calls ShareUtil on the main thread. Any error raised anywhere
     * in the chain skips the later steps and lands in the error consumer at the end.
     */
    @JSMethod
    public void share(final String json, final JSCallback jscallBack) {
        LogUtil.json(json);
        // Observable.just(0) only starts the chain. compose calls the transformer right away, on
        // the calling thread, and the transformer ignores its upstream. It returns either an error
        // Observable or a just holding the parsed bean, so an invalid request fails as soon as the
        // chain is subscribed.
        Observable.just(0).compose(new ObservableTransformer<Integer, ShareBean>() {
            @Override
            public ObservableSource<ShareBean> apply(Observable<Integer> upstream) {
                //对分享的数据，做进一下检查和转化
                if (TextUtils.isEmpty(json)) {
                    return Observable.error(new JLException("参数不能为空"));
                } else {
                    // A null result from GsonUtil is treated as a parse failure rather than an
                    // empty bean.
                    ShareBean shareBean = GsonUtil.get(json, ShareBean.class);
                    if (shareBean == null) {
                        return Observable.error(new JLException("解析失败"));
                    } else {
                        if (TextUtils.isEmpty(shareBean.getPlatform())) {
                            return Observable.error(new JLException("platform参数不能为空"));
                        }

                        int share_type = shareBean.getShare_type();
                        // share_type is an int, so 0 is what the bean holds when the field was not
                        // set. That value is reported as a missing parameter.
                        if (share_type == 0) {
                            return Observable.error(new JLException("share_type参数不能为空"));
                        }

                        // The empty if-branch lets only types 1 and 2 continue. For example,
                        // share_type 3 fails here with the unsupported-type error.
                        if (share_type == SHARE_TYPE_PIC || share_type == SHARE_TYPE_RICH_TEXT) {
                        } else {
                            return Observable.error(new JLException("暂不支持的分享类型"));
                        }

                        // The platform string must match exactly and is case-sensitive. A value
                        // such as "alipay" or "Weixin" fails with the unsupported-platform error.
                        if ("weixin".equals(shareBean.getPlatform())
                                || "qq".equals(shareBean.getPlatform())
                                || "weixin_timeline".equals(shareBean.getPlatform())) {
                            //可以分享
                        } else {
                            return Observable.error(new JLException("暂不支持的分享平台"));
                        }
                        // Either image source is enough to pass this check. When both are set,
                        // pic_base64 takes precedence later and pic_url is never downloaded.
                        if (TextUtils.isEmpty(shareBean.getPic_base64()) && TextUtils.isEmpty(shareBean.getPic_url())) {
                            return Observable.error(new JLException("图片内容不能为空"));
                        }
                        // Only rich-text shares need a link url. An image share with no url
                        // passes.
                        if (SHARE_TYPE_RICH_TEXT == share_type && TextUtils.isEmpty(shareBean.getUrl())) {
                            return Observable.error(new JLException("url不能为空"));
                        }
                        return Observable.just(shareBean);
                    }
                }
            }
        }).flatMap(new Function<ShareBean, ObservableSource<ShareBean>>() {
            @Override
            public ObservableSource<ShareBean> apply(final ShareBean shareBean) throws Exception {
                //如果需要分享图片，需要读写手机存储权限
                if (SHARE_TYPE_PIC == shareBean.getShare_type()) {
                    // The UI context must be a FragmentActivity for RxPermissions. A context of
                    // any other type would throw a ClassCastException inside flatMap, which also
                    // ends in the error consumer.
                    RxPermissions rxPermissions = new RxPermissions(((FragmentActivity) mWXSDKInstance.getUIContext()));
                    return Observable.just(0).compose(
                            rxPermissions.ensure(Manifest.permission.READ_EXTERNAL_STORAGE
                                    , Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            .flatMap(new Function<Boolean, ObservableSource<ShareBean>>() {
                                @Override
                                public ObservableSource<ShareBean> apply(Boolean aBoolean) throws Exception {
                                    if (aBoolean) {
                                        return Observable.just(shareBean);
                                    } else {
                                        return Observable.error(new JLException("未获取到权限"));
                                    }
                                }
                            });
                } else {
                    return Observable.just(shareBean);
                }
            }
        }).observeOn(Schedulers.newThread())
                .flatMap(new Function<ShareBean, ObservableSource<ShareBean>>() {
                    @Override
                    public ObservableSource<ShareBean> apply(final ShareBean shareBean) throws Exception {
                        // The base64 image is forwarded unchanged. The download branch is used
                        // only when pic_base64 is empty, which after validation means pic_url is
                        // set.
                        if (!TextUtils.isEmpty(shareBean.getPic_base64())) {
                            //不需要下载 直接转发
                            return Observable.just(shareBean);
                        } else {
                            return Observable.create(new ObservableOnSubscribe<ShareBean>() {
                                @Override
                                public void subscribe(final ObservableEmitter<ShareBean> emitter) throws Exception {
                                    // On success, the file at path is encoded to base64, stored
                                    // back into the same bean, and that one bean is emitted. On
                                    // error, the download message is replaced by a generic
                                    // image-processing failure.
                                    DownLoadManager.download(shareBean.getPic_url(), new DownloadCallback() {
                                        @Override
                                        public void onError(String msg, String path) {
                                            emitter.onError(new Exception("图片处理失败"));
                                        }

                                        @Override
                                        public void onSucess(String path) {
                                            shareBean.setPic_base64(ImageUtil.picToBase64(path));
                                            emitter.onNext(shareBean);
                                        }
                                    });
                                }
                            });
                        }

                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ShareBean>() {
                    @Override
                    public void accept(ShareBean shareBean) throws Exception {
                        // Both branches decode pic_base64 into a Bitmap. An image share sends only
                        // the bitmap; the rich-text branch below also passes title, content and
                        // url to ShareUtil.shareMedia.
                        if (SHARE_TYPE_PIC == shareBean.getShare_type()) {
                            ShareUtil.shareImage(mWXSDKInstance.getUIContext(),
                                    shareBean.getSharePlatform(),
                                    ImageUtil.base64ToBitmap(shareBean.getPic_base64()),
                                    new ShareListener() {
                                        @Override
                                        public void shareSuccess() {
                                            // Every listener outcome checks for a null callback.
                                            // The JS side may omit it, and then sharing still runs
                                            // but nobody is told the result.
                                            if (jscallBack != null) {
                                                JSONObject result = ModuleHelper.getSuccResponse("分享成功");
                                                LogUtil.d(result.toString());
                                                jscallBack.invoke(result.toString());
                                            }
                                        }

                                        @Override
                                        public void shareFailure(Exception e) {
                                            if (jscallBack != null) {
                                                JSONObject result = ModuleHelper.getFailResponse("分享失败:" + e.getMessage());
                                                LogUtil.d(result.toString());
                                                jscallBack.invoke(result.toString());
                                            }
                                        }

                                        @Override
                                        public void shareCancel() {
                                            if (jscallBack != null) {
                                                // A cancellation goes out through getFailResponse,
                                                // so JavaScript sees a failure response whose
                                                // message says the share was cancelled.
                                                JSONObject result = ModuleHelper.getFailResponse("分享取消");
                                                LogUtil.d(result.toString());
                                                jscallBack.invoke(result.toString());
                                            }
                                        }
                                    });
                        } else if (SHARE_TYPE_RICH_TEXT == shareBean.getShare_type()) {
                            //普通分享
                            ShareUtil.shareMedia(
                                    mWXSDKInstance.getUIContext(),
                                    shareBean.getSharePlatform(),
                                    shareBean.getTitle(),
                                    shareBean.getContent(),
                                    shareBean.getUrl(),
                                    ImageUtil.base64ToBitmap(shareBean.getPic_base64()),
                                    new ShareListener() {
                                        @Override
                                        public void shareSuccess() {
                                            if (jscallBack != null) {
                                                JSONObject result = ModuleHelper.getSuccResponse("分享成功");
                                                LogUtil.d(result.toString());
                                                jscallBack.invoke(result.toString());
                                            }
                                        }

                                        @Override
                                        public void shareFailure(Exception e) {
                                            if (jscallBack != null) {
                                                // The failure message is the fixed prefix followed
                                                // by the exception's own message, so JavaScript can
                                                // see the SDK's reason.
                                                JSONObject result = ModuleHelper.getFailResponse("分享失败:" + e.getMessage());
                                                LogUtil.d(result.toString());
                                                jscallBack.invoke(result.toString());
                                            }
                                        }

                                        @Override
                                        public void shareCancel() {
                                            if (jscallBack != null) {
                                                JSONObject result = ModuleHelper.getFailResponse("分享取消");
                                                LogUtil.d(result.toString());
                                                jscallBack.invoke(result.toString());
                                            }
                                        }
                                    });
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // ExceptionHandle turns any Throwable, including the JLExceptions created
                        // above, into a JLException. Its message and error code are both passed
                        // into the failure response.
                        JLException ex = ExceptionHandle.handleException(throwable);
                        String result = ModuleHelper.getFailResponse(ex.getMessage(), ex.getErrorCode()).toString();
                        LogUtil.d("分享失败--->" + result);
                        if (jscallBack != null) {
                            jscallBack.invoke(result);
                        }
                    }
                });
    }

    /**
     * Logs in through WeChat, QQ or Alipay. The chain maps the platform string to a ThirdPlatform
     * and runs ThirdAuthHelper to get an auth code. It exchanges that code for a token at the user
     * service's getAccessToken endpoint, then returns bind_status, access_token and union_id to
     * JavaScript.
     */
    @JSMethod
    public void loginAuth(final String json, final JSCallback jscallBack) {

        Observable.just(json)
                .map(new Function<String, ThirdPlatform>() {
                    @Override
                    public ThirdPlatform apply(String s) throws Exception {
                        // Exceptions thrown inside map are caught by RxJava and delivered to the
                        // error consumer, so these throws end the chain without crashing.
                        if (TextUtils.isEmpty(s)) {
                            throw new JLException("输入参数不能为空");
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // optString returns an empty string when platform is missing. That
                            // empty string falls through to the unsupported-type error.
                            String thirdAppType = jsonObject.optString("platform");
                            if ("weixin".equals(thirdAppType)) {
                                return ThirdPlatform.WEIXIN;
                            } else if ("qq".equals(thirdAppType)) {
                                return ThirdPlatform.QQ;
                            } else if ("alipay".equals(thirdAppType)) {
                                return ThirdPlatform.ALIPAY;
                            } else {
                                throw new JLException("暂不支持的授权类型");
                            }
                        } catch (JSONException e) {
                            throw new JLException("参数格式错误");
                        }
                    }
                })
                .flatMap(new Function<ThirdPlatform, ObservableSource<AuthResult>>() {
                    @Override
                    public ObservableSource<AuthResult> apply(final ThirdPlatform platform) throws Exception {
                        //授权
                        return Observable.create(new ObservableOnSubscribe<AuthResult>() {
                            @Override
                            public void subscribe(final ObservableEmitter<AuthResult> emitter) throws Exception {
                                // Authorization starts when the chain is subscribed. Success emits
                                // the AuthResult. The cancel code gets its own cancellation
                                // message, and any other code uses the message supplied by the
                                // auth result.
                                ThirdAuthHelper.get(((Activity) mWXSDKInstance.getUIContext()))
                                        .startAuth(platform, new AuthLitener() {
                                            @Override
                                            public void onResult(AuthResult authResult) {
                                                if (authResult.getErrorCode() == AuthResult.SUCC) {
                                                    emitter.onNext(authResult);
                                                } else if (authResult.getErrorCode() == AuthResult.ERROR_CANCLE) {
                                                    emitter.onError(new JLException("授权取消"));
                                                } else {
                                                    emitter.onError(new JLException(authResult.getMsg()));
                                                }
                                            }
                                        });
                            }
                        });
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<AuthResult, ObservableSource<AccessTokenResponse>>() {
                    @Override
                    public ObservableSource<AccessTokenResponse> apply(AuthResult authResult) throws Exception {

                        // The request body carries the platform and auth code reported by the
                        // AuthResult, under the server's field names third_app_type and auth_code.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("third_app_type", authResult.getPlatform());
                            jsonObject.put("auth_code", authResult.getAuthcode());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The request is built after observeOn(main), so HttpClient.request is
                        // called on the main thread. The empty anonymous DataFunction subclass
                        // records AccessTokenResponse as a type argument in its class signature,
                        // where reflection can read it.
                        return HttpClient.request(ApiRouter.getUrlWithModuleApi("user", "h/user-srv/getAccessToken"), jsonObject.toString())
                                .map(new DataFunction<AccessTokenResponse>() {
                                });
                    }
                })
                .subscribe(new Consumer<AccessTokenResponse>() {
                    @Override
                    public void accept(AccessTokenResponse accessTokenResponse) throws Exception {
                        // The success response is extended with the three token fields before it
                        // is sent.
                        JSONObject successResponse = ModuleHelper.getSuccResponse();
                        successResponse.put("bind_status", accessTokenResponse.getBind_status());
                        successResponse.put("access_token", accessTokenResponse.getAccess_token());
                        successResponse.put("union_id", accessTokenResponse.getUnion_id());
                        if (jscallBack != null) {
                            jscallBack.invoke(successResponse.toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        JLException exception;
                        // A JLException keeps its own message and error code. Any other Throwable
                        // is wrapped using only its message, so it carries whatever default code
                        // JLException has.
                        if (throwable instanceof JLException) {
                            exception = (JLException) throwable;
                        } else {
                            exception = new JLException(throwable.getMessage());
                        }
                        String result = ModuleHelper.getFailResponse(exception.message, exception.errorCode).toString();
                        LogUtil.d(result);
                        if (jscallBack != null) {
                            jscallBack.invoke(result);
                        }
                    }
                });
    }

    /**
     * Starts an Alipay or WeChat payment from JSON. platform defaults to "weixin" when it is
     * absent. Alipay uses only pay_info. WeChat copies seven fields, some under new names:
     * partner_id becomes partnerid, nonce becomes nonceStr, and package becomes packageValue.
     * Every missing field becomes an empty string.
     */
    @JSMethod
    public void thirdPay(String json, JSCallback jscallBack) {
        LogUtil.d("入参：" + json);
        // The callback is stored before parsing, so the unsupported-type and parse-error paths
        // below answer through the same field and clear it.
        thirdPayJsClallback = jscallBack;
        Activity activity = (Activity) mWXSDKInstance.getUIContext();
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(json);
            // The "weixin" default means a request such as {"pay_info":"x"} with no platform goes
            // down the WeChat branch, where every WeChat field is empty.
            String thirdAppType = jsonObject.optString("platform", "weixin");
            PayStrategy strategy = null;
            AbsPayParam payParam = null;
            switch (thirdAppType) {
                case "alipay": {
                    // Alipay gets a new strategy on each call, while WeChat reuses the WxPay
                    // singleton.
                    strategy = new AliPay();
                    payParam = new AlipayParam();
                    ((AlipayParam) payParam).setOrderInfo(jsonObject.optString("pay_info", ""));
                    break;
                }
                case "weixin": {
                    strategy = WxPay.getInstance();
                    payParam = new WXPayParam();
                    ((WXPayParam) payParam).setTimestamp(jsonObject.optString("timestamp", ""));
                    ((WXPayParam) payParam).setSign(jsonObject.optString("sign", ""));
                    ((WXPayParam) payParam).setPrepayId(jsonObject.optString("prepay_id", ""));
                    ((WXPayParam) payParam).setPartnerid(jsonObject.optString("partner_id", ""));
                    ((WXPayParam) payParam).setAppid(jsonObject.optString("app_id", ""));
                    ((WXPayParam) payParam).setNonceStr(jsonObject.optString("nonce", ""));
                    ((WXPayParam) payParam).setPackageValue(jsonObject.optString("package", ""));
                    break;
                }
                default: {
                    // An unsupported platform answers and returns before PayContext.pay, so no
                    // payment SDK is started.
                    if (thirdPayJsClallback != null) {
                        JSONObject result = ModuleHelper.getFailResponse("暂不支持的支付类型");
                        thirdPayJsClallback.invoke(result.toString());
                        thirdPayJsClallback = null;
                    }
                    return;
                }
            }

            // PayContext.pay runs the chosen strategy with the Activity and parameters. Each of
            // the three outcomes below answers the stored callback once and then nulls it.
            PayContext.pay(strategy, ((Activity) mWXSDKInstance.getUIContext()), payParam, new PayCallback() {
                @Override
                public void success() {
                    if (thirdPayJsClallback != null) {
                        JSONObject result = ModuleHelper.getSuccResponse();
                        thirdPayJsClallback.invoke(result.toString());
                        thirdPayJsClallback = null;
                    }
                }

                @Override
                public void cancel() {
                    if (thirdPayJsClallback != null) {
                        // A cancellation is reported as a failure with a user-cancelled message.
                        JSONObject result = ModuleHelper.getFailResponse("用户取消");
                        thirdPayJsClallback.invoke(result.toString());
                        thirdPayJsClallback = null;
                    }
                }

                @Override
                public void fail(int errorCode, String msg) {
                    if (thirdPayJsClallback != null) {
                        // Only msg reaches JavaScript. The errorCode is not included in the
                        // response.
                        JSONObject result = ModuleHelper.getFailResponse(msg);
                        thirdPayJsClallback.invoke(result.toString());
                        thirdPayJsClallback = null;
                    }
                }
            });
        } catch (JSONException e) {
            // Unparseable JSON is logged and reported to jscallBack as a failure.
            e.printStackTrace();
            if (thirdPayJsClallback != null) {
                JSONObject result = ModuleHelper.getFailResponse("参数格式错误");
                thirdPayJsClallback.invoke(result.toString());
                thirdPayJsClallback = null;
            }
        }
    }
}
