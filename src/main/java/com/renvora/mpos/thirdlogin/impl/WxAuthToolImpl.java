/*
 * Runs a WeChat login as one RxJava chain: it checks the context and the installed client,
 * registers for EventBus, sends the auth request, then waits for the reply as an EventBus event.
 * onReceiveWechat gets that event and passes it through mEmitter, the emitter kept by the last
 * chain step, which is the state the two share. Completion or failure then reaches doFinally,
 * which unregisters from EventBus. Registration has to happen before the request is sent so the
 * reply has a listener. Any exception along the way reaches the listener as a failed AuthResult.
 */
package com.renvora.mpos.thirdlogin.impl;

import android.content.Context;

import com.renvora.mpos.thirdlogin.AuthLitener;
import com.renvora.mpos.thirdlogin.AuthResult;
import com.renvora.mpos.thirdlogin.AuthTool;
import com.renvora.mpos.util.LogUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WxAuthToolImpl implements AuthTool {
    /**
     * Must be non-null when startAuth runs; a null context makes the first step throw, and the
     * listener gets a failure result with that message.
     */
    private Context mContext;

    public WxAuthToolImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public void startAuth(AuthLitener listener) {
        // The seed value 0 is ignored and only starts the chain; because of subscribeOn the checks
        // and the send below run on the Android main thread.
        Observable.just(0)
                .map(new Function<Integer, IWXAPI>() {
                    @Override
                    public IWXAPI apply(Integer integer) throws Exception {
                        LogUtil.d("检查微信");
                        if (mContext == null) {
                            throw new Exception("context为空");
                        }
                        IWXAPI iwxapi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
                        if (!iwxapi.isWXAppInstalled()) {
                            throw new Exception("您的手机不支持微信，可能是因为没有安装微信客户端");
                        }
                        // Registration happens only after both checks pass and before sendReq in
                        // the next step, so the reply event already has a subscriber when it is
                        // posted.
                        registEventBus();
                        LogUtil.d("检查微信 succ");
                        return iwxapi;
                    }
                })
                .flatMap(new Function<IWXAPI, ObservableSource<IWXAPI>>() {
                    @Override
                    public ObservableSource<IWXAPI> apply(IWXAPI iwxapi) throws Exception {
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        // The current millis are appended so each request has its own state value;
                        // a millis value of 123 gives "wechat_sdk_demo_test123".
                        req.state = "wechat_sdk_demo_test" + System.currentTimeMillis();
                        LogUtil.d("调起微信");
                        boolean b = iwxapi.sendReq(req);
                        LogUtil.d("调起微信成功?--->" + b);
                        // A false return from sendReq ends the chain with an error right away
                        // instead of waiting for a reply event.
                        if (!b) {
                            return Observable.error(new Exception("调用微信失败，请检查微信状态"));
                        }
                        return Observable.just(iwxapi);
                    }
                })
                .flatMap(new Function<IWXAPI, ObservableSource<AuthResult>>() {
                    @Override
                    public ObservableSource<AuthResult> apply(IWXAPI iwxapi) throws Exception {
                        // the result arrives later through EventBus in onReceiveWechat
                        return Observable.create(mEmitter -> {
                            // The emitter is kept so onReceiveWechat can push the result and
                            // complete, which lets doFinally unregister.
                            WxAuthToolImpl.this.mEmitter = mEmitter;
                        });
                    }
                })
                .doFinally(new Action() {
                    // Runs on completion, on error and on disposal; unregistEventBus checks
                    // isRegistered, so this is harmless when the chain failed before
                    // registEventBus ran.
                    @Override
                    public void run() throws Exception {
                        unregistEventBus();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AuthResult>() {
                    @Override
                    public void accept(AuthResult result) throws Exception {
                        LogUtil.d("WxAuthToolImpl " + result.toString());
                        if (listener != null) {
                            listener.onResult(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Every failure becomes ERROR_FAIL with the exception message and
                        // platform "weixin". This covers a missing context, a missing client and a
                        // failed send.
                        AuthResult result = new AuthResult();
                        result.setErrorCode(AuthResult.ERROR_FAIL);
                        LogUtil.d("WxAuthToolImpl " + e.getMessage());
                        result.setMsg(e.getMessage());
                        result.setPlatform("weixin");
                        if (listener != null) {
                            listener.onResult(result);
                        }
                    }
                });
    }

    /**
     * Holds the emitter of the pending login; it is set in the last flatMap and cleared after
     * delivery, and a second startAuth replaces it.
     */
    ObservableEmitter<AuthResult> mEmitter;

    /**
     * EventBus calls this on the main thread for any AuthResult posted while this object is
     * registered; clearing mEmitter makes a further event a no-op.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveWechat(AuthResult result) {
        if (mEmitter != null) {
            mEmitter.onNext(result);
            mEmitter.onComplete();
            mEmitter = null;
        }
    }

    /**
     * EventBus rejects registering the same subscriber twice, so the isRegistered check lets a
     * repeated startAuth pass.
     */
    private void registEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregistEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
