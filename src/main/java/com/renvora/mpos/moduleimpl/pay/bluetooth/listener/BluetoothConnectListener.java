/*
 * Receives the outcome of one BluetoothHelper connect attempt: connected or failed.
 */
package com.renvora.mpos.moduleimpl.pay.bluetooth.listener;

public interface BluetoothConnectListener {

    void onBluetoothConnected();

    void onBluetoothDisConnected();

}
