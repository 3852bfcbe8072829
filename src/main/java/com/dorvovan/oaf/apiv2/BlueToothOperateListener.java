package com.dorvovan.oaf.apiv2;

import android.bluetooth.BluetoothDevice;

import org.scf4a.Event;

/**
 * Scan and connection events of the reader link.
 */
public interface BlueToothOperateListener {

    void onReceiveDiscoveredDevice(BluetoothDevice device);

    void onReceiveDeviceConnected(Event.BTConnected connected);

    void onReceiveDeviceDisConnected(Event.Disconnected disconnected);
}
