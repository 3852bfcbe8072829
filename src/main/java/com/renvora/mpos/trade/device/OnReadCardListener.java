/*
 * Card-read listener yielding PayCardInfo; onInputPin is an optional no-op hook.
 */
package com.renvora.mpos.trade.device;

import com.renvora.mpos.trade.PayCardInfo;

public abstract class OnReadCardListener implements PayListener<PayCardInfo> {
    public void onInputPin() {
    }
}
