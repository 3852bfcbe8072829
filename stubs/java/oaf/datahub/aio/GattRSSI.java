/*
 * Stand-in for oaf.datahub.aio.GattRSSI: reads the signal strength of the BLE link.
 */
package oaf.datahub.aio;

import android.bluetooth.BluetoothGatt;

public class GattRSSI implements RSSI {
    private BluetoothGatt bluetoothGatt;

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }

    @Override
    public void getRSSI() {
        if (bluetoothGatt != null) {
            bluetoothGatt.readRemoteRssi();
        }
    }
}
