package com.dorvovan.oaf.apiv2;

import com.dorvovan.oaf.peripheral.ResultInputAmount;
import com.dorvovan.oaf.peripheral.ResultInputPIN;

/**
 * Answers to RequestPeripheralInterface.
 */
public interface CallBackPeripheralInterface {

    void onReceiveAppointInputPIN(ResultInputPIN resultInputPIN);

    void onReceiveAppointInputAmount(ResultInputAmount resultInputAmount);

    void onPinPress(byte key);

    void onReceiveCardHolderInputPin(boolean result, int pinTryCount);
}
