/*
 * Exposes payment actions to Weex pages: starting a payment, asking for a trade password in a
 * popup, opening a signed-order detail screen, and preparing a POS device over Bluetooth. Apart
 * from startPay, each method builds an RxJava chain from the JSON params string. Each outcome goes
 * back through the JSCallback as a success or failure response string built by ModuleHelper.
 * Errors that are not JLException are wrapped into one with PAY_CHECK. The popEnterPassword field
 * is state shared between successive getPayPwd calls.
 */
package com.renvora.mpos.module;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.moduleimpl.ErrorCode;
import com.renvora.mpos.moduleimpl.ModuleHelper;
import com.renvora.mpos.moduleimpl.pay.PosUtils;
import com.renvora.mpos.moduleimpl.pay.TradeHelper;
import com.renvora.mpos.moduleimpl.pay.bluetooth.BluetoothHelper;
import com.renvora.mpos.moduleimpl.pay.bluetooth.listener.BluetoothConnectListener;
import com.renvora.mpos.moduleimpl.pay.payutil.BusinessConfig;
import com.renvora.mpos.trade.consumer.MainKeyConsumer;
import com.renvora.mpos.ui.signorder.SignDetailActivity;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.view.keybord.PopEnterTradePassword;
import com.renvora.mpos.view.keybord.listener.PopTradePasswordReturnkListener;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx_activity_result2.Result;
import rx_activity_result2.RxActivityResult;

public class PayModule extends WXModule {

    /**
     * Holds the popup created by the latest getPayPwd call. A later call dismisses it first if it
     * is still showing, so this module keeps at most one visible password popup.
     */
    private PopEnterTradePassword popEnterPassword = null;

    /**
     * Passes the raw params and callback straight to the TradeHelper singleton. This module does
     * no parsing or response building for the payment itself.
     */
    @JSMethod
    public void startPay(String params, final JSCallback callback) {
        LogUtil.d(params);
        TradeHelper.getInstance().startPay((Activity) mWXSDKInstance.getUIContext(), params, callback);
    }

    @JSMethod
    public void getPayPwd(String params, final JSCallback pwdCallback) {
        LogUtil.d(params);
        // The chain runs a guard step, then a step that shows the popup and waits. It then reports
        // a single result or error through pwdCallback.
        Observable.just(params)
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String params) throws Exception {
                        Activity activity = (Activity) mWXSDKInstance.getUIContext();
                        // Only a non-null, finishing activity aborts here. A null context passes
                        // the guard.
                        if (activity != null && activity.isFinishing()) {
                            throw new JLException(ErrorCode.PAY_CHECK, "界面不可用");
                        }

                        // Dismisses and drops a popup still left from an earlier call before a new
                        // one is built below.
                        if (popEnterPassword != null && popEnterPassword.isShowing()) {
                            popEnterPassword.dismiss();
                            popEnterPassword = null;
                        }

                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(final String json) throws Exception {
                // Emission is driven by the popup listener, not by the subscription itself.
                // Nothing reaches pwdCallback until the user finishes or the popup reports an
                // error.
                return Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(final ObservableEmitter<String> emitter) throws Exception {

                            popEnterPassword = new PopEnterTradePassword((Activity) mWXSDKInstance.getUIContext(), new PopTradePasswordReturnkListener() {
                                @Override
                                public void passwordReturn(final String password) {
                                    LogUtil.d("passwordReturn");
                                    // The entered password is turned into a response JSON by
                                    // ModuleHelper, and that string is what pwdCallback receives.
                                    emitter.onNext(ModuleHelper.getTradePwdResponse(password).toString());
                                }

                                @Override
                                public void passwordReturnErr(String errMsg) {
                                    // onError ends the chain, so the error consumer below builds
                                    // the failure response from this JLException's message and
                                    // code.
                                    emitter.onError(new JLException(ErrorCode.PAY_CHECK, errMsg));
                                    LogUtil.d("passwordReturn" + errMsg);
                                }
                            });

                            // Only the mode value "jlcard" is applied. For example,
                            // {"mode":"jlcard"} sets it, while {"mode":"other"}, a missing key or
                            // non-JSON input leaves the popup in its default mode. Parse errors
                            // are swallowed so the popup still shows.
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String mode = jsonObject.optString("mode");
                                if ("jlcard".equals(mode)) {
                                    popEnterPassword.setmMode(mode);
                                }
                            } catch (Exception e) {

                            }

                            // Shown only after the mode has been applied, so the popup opens in
                            // the right mode.
                            popEnterPassword.show();
                        }
                    });
                }
            }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String result) throws Exception {
                if (pwdCallback != null) {
                    pwdCallback.invoke(result);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                // Keeps a JLException as it is. Any other throwable becomes PAY_CHECK with its
                // message after a fixed prefix, so the callback always gets a message and an error
                // code.
                JLException jlException = null;
                if (e instanceof JLException) {
                    jlException = (JLException) e;
                } else {
                    jlException = new JLException(ErrorCode.PAY_CHECK, "失败:" + e.getMessage());
                }
                if (pwdCallback != null) {
                    pwdCallback.invoke(ModuleHelper.getFailResponse(jlException.message, jlException.errorCode).toString());
                }
            }
        });

    }

    /**
     * Checks the params, extracts order_id and opens SignDetailActivity with it. Success is
     * reported as soon as the activity is started, not when it closes.
     */
    @JSMethod
    public void showSignOrder(String params, final JSCallback callback) {
        Observable.just(params)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String params) throws Exception {
                        // Null or empty params fail before JSON parsing.
                        if(TextUtils.isEmpty(params)){
                            throw new JLException(ErrorCode.PAY_CHECK, "传入参数不能为空");
                        }
                        try {
                            JSONObject jsonObject  = new JSONObject(params);
                            // optString returns an empty string for a missing key, so the isEmpty
                            // check below catches both a missing and an empty order_id. For
                            // example, {"order_id":"A1"} yields "A1".
                            String orderNo = jsonObject.optString("order_id");
                            if(TextUtils.isEmpty(orderNo)){
                                throw new JLException(ErrorCode.PAY_CHECK, "订单号不能为空");
                            }else{
                                return orderNo;
                            }
                        } catch (JSONException e) {
                            throw new JLException(ErrorCode.PAY_CHECK, "传入参数格式错误");
                        }
                    }}).doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String orderNo) throws Exception {
                        // The order number goes under the same key "order_id" that it was read
                        // from.
                        Context context = mWXSDKInstance.getUIContext();
                        Intent intent  =new Intent(context, SignDetailActivity.class);
                        intent.putExtra("order_id", orderNo);
                        context.startActivity(intent);
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        if (callback != null) {
                            // The success response carries no payload, and the emitted order
                            // number is ignored.
                            callback.invoke(ModuleHelper.getSuccResponse().toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        JLException jlException = null;
                        if (e instanceof JLException) {
                            jlException = (JLException) e;
                        } else {
                            jlException = new JLException(ErrorCode.PAY_CHECK, "失败:" + e.getMessage());
                        }
                        if (callback != null) {
                            callback.invoke(ModuleHelper.getFailResponse(jlException.message, jlException.errorCode).toString());
                        }
                    }
                });

    }


    /**
     * Runs a fixed sequence on the pos_sn from params: store it, drop any current Bluetooth link,
     * wait one second, make sure the adapter is enabled, connect, and for one model family reload
     * the main key. Any failing step skips the rest and reports failure.
     */
    @JSMethod
    public void preCheckDevice(String params, final JSCallback callback) {
        Observable.just(params)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String params) throws Exception {
                        if(TextUtils.isEmpty(params)){
                            throw new JLException(ErrorCode.PAY_CHECK, "传入数据不能为空");
                        }
                        // Unlike showSignOrder, malformed JSON is not caught here. It reaches the
                        // error consumer as a generic PAY_CHECK failure with the parser's message.
                        JSONObject jsonObject  = new JSONObject(params);
                        String pos_sn = jsonObject.optString("pos_sn");
                        if(TextUtils.isEmpty(pos_sn)){
                            throw new JLException(ErrorCode.PAY_CHECK, "机身号不能为空");
                        }else{
                            return pos_sn;
                        }

                    }
                })
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String pos_sn) throws Exception {
                        // The serial is stored in PosUtils before any connection attempt, and then
                        // an existing link is closed. The one-second delay that follows separates
                        // that disconnect from the enable check.
                        PosUtils.setPosn(pos_sn);
                        //如果已连接先断开蓝牙
                        if(BluetoothHelper.getInstance().isOnline()){
                            BluetoothHelper.getInstance().disconnected();
                        }

                    }
                })
                .delay(1, TimeUnit.SECONDS)
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(final String pos_sn) throws Exception {
                        // If Bluetooth is already on, the serial passes straight through.
                        // Otherwise the system enable dialog is launched through RxActivityResult,
                        // which needs the UI context to be a FragmentActivity.
                        if(BluetoothHelper.enableBuletooth()){
                            return Observable.just(pos_sn);
                        }else{
                            return  RxActivityResult.on((FragmentActivity) mWXSDKInstance.getUIContext())
                                    .startIntent(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                                    .map(new Function<Result<FragmentActivity>, String>() {
                                        @Override
                                        public String apply(Result<FragmentActivity> result) throws Exception {
                                            // Both RESULT_OK and a fresh enabled check are
                                            // required. Any other outcome fails with
                                            // ERROR_BLUETOOTH_PERMISSION.
                                            if (result.resultCode()== Activity.RESULT_OK && BluetoothHelper.enableBuletooth()) {
                                                return pos_sn;
                                            }else{
                                                throw new JLException(ErrorCode.ERROR_BLUETOOTH_PERMISSION, "蓝牙打开失败");
                                            }
                                        }
                                    });
                        }
                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(final String pos_sn) throws Exception {
                        return  Observable.create(new ObservableOnSubscribe<String>() {
                            // The emitter is held in a field and cleared after the first connect
                            // or disconnect callback. Only the first event from BluetoothHelper
                            // decides this step, and later callbacks emit nothing.
                            ObservableEmitter<String> mEmitter = null;
                            @Override
                            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                mEmitter = emitter;
                                Activity activity = (Activity) mWXSDKInstance.getUIContext();
                                // The listener turns connect and disconnect events into onNext
                                // with the serial or onError with ERROR_BLUETOOTH_OTHER.
                                BluetoothHelper.getInstance().startBluetoothManage(activity,  new BluetoothConnectListener() {
                                    @Override
                                    public void onBluetoothConnected() {
                                        if(mEmitter != null){
                                            mEmitter.onNext(pos_sn);
                                            mEmitter = null;
                                        }
                                    }

                                    @Override
                                    public void onBluetoothDisConnected() {
                                        if(mEmitter != null){
                                            mEmitter.onError(new JLException(ErrorCode.ERROR_BLUETOOTH_OTHER, "校验失败，蓝牙连接失败"));
                                            mEmitter = null;
                                        }
                                    }
                                });
                            }
                        });

                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String pos_sn) throws Exception {
                        // For serials that PosUtils classes as K100, the load-main-key flag is
                        // reset and MainKeyConsumer is run on the serial. Its output then reaches
                        // the success consumer. Other serials skip this step.
                        if(PosUtils.isK100Type(pos_sn)){
                            //K100 机型重新加载主密钥
                            BusinessConfig.getInstance().setLoadMainKeySucc(false);
                            return Observable.just(pos_sn).flatMap(new  MainKeyConsumer());
                        }else{
                            return Observable.just(pos_sn);
                        }
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        // The emitted value is ignored, and success always sends the same fixed
                        // message.
                        String response = ModuleHelper.getSuccResponse("检查成功").toString();
                        if(callback != null) {
                            callback.invoke(response);
                        }
                        LogUtil.d(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Errors are handled the same way as in the other methods. The failure
                        // response is both sent to the callback and logged.
                        JLException jlException = null;
                        if (e instanceof JLException) {
                            jlException = (JLException) e;
                        } else {
                            jlException = new JLException(ErrorCode.PAY_CHECK, "失败:" + e.getMessage());
                        }
                        String response = ModuleHelper.getFailResponse(jlException.message, jlException.errorCode).toString();
                        if(callback != null) {
                            callback.invoke(response);
                        }
                        LogUtil.d(response);
                    }
                });

    }
}
