/*
 * Payment channel contract, typed by the channel's own parameter class.
 */
package com.prisator.pay;

import android.app.Activity;

/**
 * 抽象策略类
 */
public interface PayStrategy<T extends AbsPayParam> {

    void pay(Activity activity, T payParam, PayCallback payCallback);

}
