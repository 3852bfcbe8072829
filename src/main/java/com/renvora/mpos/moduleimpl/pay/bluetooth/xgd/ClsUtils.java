package com.renvora.mpos.moduleimpl.pay.bluetooth.xgd;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.nio.charset.StandardCharsets;

/**
 * Pairs the phone with a reader, answering the reader's pairing request with its PIN.
 */
public class ClsUtils {

    /**
     * Starts bonding with the device at the address unless it is bonded already; false when it
     * can't start.
     */
    public static boolean pair(String address, String pin) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            return true;
        }
        try {
            device.setPin(pin.getBytes(StandardCharsets.UTF_8));
            return device.createBond();
        } catch (SecurityException e) {
            return false;
        }
    }
}
