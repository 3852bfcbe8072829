/*
 * Forwards keypad results, either an entered amount or an entered PIN, to a
 * CallBackPeripheralInterface listener and logs each arrival. While no listener is set, the event
 * is only logged.
 */
package com.dorvovan.oaf.mpos;

import com.dorvovan.oaf.apiv2.CallBackPeripheralInterface;
import com.dorvovan.oaf.peripheral.ResultInputAmount;
import com.dorvovan.oaf.peripheral.ResultInputPIN;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PeripheralApiCallBack {
    private CallBackPeripheralInterface callback;

    Logger logger = LoggerFactory.getLogger(PeripheralApiCallBack.class);

    public void setCallback(CallBackPeripheralInterface callback) {
        this.callback = callback;
    }

    public void onEventMainThread(ResultInputAmount event) {
        logger.info("msg receive-- onEvent MoneyBack");
        if (callback != null) {
            // The whole result event is passed on, not just its value.
            callback.onReceiveAppointInputAmount(event);
        }
    }


    public void onEventMainThread(ResultInputPIN event) {
        logger.info("msg receive-- onEvent PinBack");
        if (callback != null) {
            callback.onReceiveAppointInputPIN(event);
        }
    }


}
