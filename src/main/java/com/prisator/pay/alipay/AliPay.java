/*
 * Runs an Alipay order through the Alipay SDK off the main thread and maps its result status to
 * PayCallback. pay first rejects a null parameter or empty order info. It then calls PayTask.payV2
 * on a new thread, observes the result on the main thread and sends success, cancel or fail from
 * there. An exception from the SDK call also ends in fail. The callback is optional, and every
 * path checks it for null.
 */
package com.prisator.pay.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.prisator.pay.PayCallback;
import com.prisator.pay.PayStrategy;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 支付宝支付
 */
public class AliPay implements PayStrategy<AlipayParam> {

    @Override
    public void pay(final Activity activity, final AlipayParam payParam, final PayCallback payCallback) {
        // Invalid input fails synchronously on the caller's thread, before any thread is started.
        if (payParam == null || TextUtils.isEmpty(payParam.getOrderInfo())) {
            if (payCallback != null) {
                payCallback.fail(ResultCode.getIntCodeByString("6005"), "非法的支付参数");
            }
            return;
        }

        Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                // payV2 blocks until the payment flow ends, which is why it is subscribed on a new
                // thread.
                return new PayTask(activity).payV2(payParam.getOrderInfo(), true);
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> payResult) throws Exception {
                        AliPayResult aliPayResult = new AliPayResult(payResult);
                        aliPayResult.getResult();
                        //同步返回的错误码，9000为支付成功，6001为用户取消支付等
                        String resultStatus = aliPayResult.getResultStatus();
                        // A null status matches neither check and reaches the fail branch.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            if (payCallback != null)
                                payCallback.success();
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            if (payCallback != null) payCallback.cancel();
                        } else {
                            if (payCallback != null) {
                                payCallback.fail(ResultCode.getIntCodeByString(resultStatus), ResultCode.getTextByCode(resultStatus));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any exception thrown inside payV2 arrives here, with the exception
                        // message as the failure text.
                        if (payCallback != null)
                            payCallback.fail(ResultCode.getIntCodeByString("6004"), throwable.getMessage());
                    }
                });

    }
}
