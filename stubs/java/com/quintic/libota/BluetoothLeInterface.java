/*
 * Stand-in for com.quintic.libota.BluetoothLeInterface, the OTA library's hold on the BLE
 * connection.
 */
package com.quintic.libota;

import android.bluetooth.BluetoothGatt;

public class BluetoothLeInterface {
    private BluetoothGatt bluetoothGatt;

    public boolean bleInterfaceInit(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
        return bluetoothGatt != null;
    }
}
