/*
 * Hands a connected BluetoothGatt to two consumers. setRssi passes the gatt from a BLEInit event
 * into the owned GattRSSI, and a main-thread BluetoothGatt event forwards any non-null gatt to the
 * OtaUpdateManager singleton.
 */
package oaf.datahub;

import android.bluetooth.BluetoothGatt;

import oaf.datahub.aio.GattRSSI;
import oaf.datahub.aio.OtaUpdateManager;

import org.scf4a.Event;

public class K100Init {
    private GattRSSI rssi = new GattRSSI();

    public void setRssi(Event.BLEInit bleInit) {
        rssi.setBluetoothGatt(bleInit.getBluetoothGatt());
    }

    public GattRSSI getRssi() {
        return rssi;
    }

    public void onEventMainThread(BluetoothGatt bluetoothGatt){
        initK100Ota(bluetoothGatt);
    }

    public void initK100Ota(BluetoothGatt bluetoothGatt){

        if (bluetoothGatt != null){
            OtaUpdateManager.getInstance().initBluetoothGatt(bluetoothGatt);

        }
    }

}
