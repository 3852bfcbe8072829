package com.prisator.pay;

import android.app.Activity;

/**
 * 策略模式上下文
 */

public class PayContext {

    /**
     * 支付方法
     *
     * @param strategy 支付策略
     * @param activity 当前上下文
     * @param param    支付参数
     * @param callback 支付回调接口
     * @param <T>
     */
    public static <T extends AbsPayParam> void pay(PayStrategy<T> strategy, Activity activity, T param, PayCallback callback) {
        // Only forwards to the strategy with no checks, so a null strategy throws
        // NullPointerException.
        strategy.pay(activity, param, callback);
    }

}
