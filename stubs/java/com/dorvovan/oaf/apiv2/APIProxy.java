/*
 * Stand-in for com.dorvovan.oaf.apiv2.APIProxy, the entry of the K100/K200 (dorvovan) SDK. It
 * wires the SDK's own parts: the card requests go through CardAPI and reach the app through its
 * shared subscriber; device, key and peripheral answers reach the app through DeviceAPICallBack,
 * KeyAPICallBack and PeripheralApiCallBack; the connect handshake runs in BluetoothEventHandler.
 * The device, key and peripheral requests, whose implementations the tree lacks, go straight to
 * the test reader (testreader.XgdDevice). Passing null detaches the callback.
 */
package com.dorvovan.oaf.apiv2;

import com.dorvovan.oaf.device.MultiLineAttributes;
import com.dorvovan.oaf.key.WorkingKeys;
import com.dorvovan.oaf.mpos.BluetoothEventHandler;
import com.dorvovan.oaf.mpos.CardAPI;
import com.dorvovan.oaf.mpos.DeviceAPICallBack;
import com.dorvovan.oaf.mpos.KeyAPICallBack;
import com.dorvovan.oaf.mpos.PeripheralApiCallBack;

import de.greenrobot.event.EventBus;

import testreader.XgdDevice;

public class APIProxy {
    private static CardAPI card;
    private static DeviceAPICallBack deviceCallBack;
    private static KeyAPICallBack keyCallBack;
    private static PeripheralApiCallBack peripheralCallBack;
    private static BluetoothEventHandler bluetoothHandler;

    private static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static synchronized RequestCardInterface getCard(CallBackCardInterface callback) {
        if (card == null) {
            card = new CardAPI();
        }
        card.setCallback(callback);
        return card;
    }

    public static synchronized RequestDeviceInterface getDevice(CallBackDeviceInterface callback) {
        if (deviceCallBack == null) {
            deviceCallBack = new DeviceAPICallBack();
            register(deviceCallBack);
        }
        deviceCallBack.setCallback(callback);
        return DEVICE;
    }

    public static synchronized RequestKeyInterface getKey(CallBackKeyInterface callback) {
        if (keyCallBack == null) {
            keyCallBack = new KeyAPICallBack();
            register(keyCallBack);
        }
        keyCallBack.setCallback(callback);
        return KEY;
    }

    public static synchronized RequestPeripheralInterface getPeripheral(CallBackPeripheralInterface callback) {
        if (peripheralCallBack == null) {
            peripheralCallBack = new PeripheralApiCallBack();
            register(peripheralCallBack);
        }
        peripheralCallBack.setCallback(callback);
        return PERIPHERAL;
    }

    public static synchronized void getBlueTooth(BlueToothOperateListener listener) {
        if (bluetoothHandler == null) {
            bluetoothHandler = new BluetoothEventHandler();
            // ahead of the other subscribers, so the handshake can hold back the first connect event
            EventBus.getDefault().register(bluetoothHandler, 1);
        }
        bluetoothHandler.setOperateListener(listener);
    }

    private static final RequestDeviceInterface DEVICE = new RequestDeviceInterface() {
        @Override
        public void requestDeviceInfo() {
            XgdDevice.get().requestDeviceInfo();
        }

        @Override
        public void onRequestBatteryState() {
            XgdDevice.get().batteryState();
        }

        @Override
        public void onShowMultiLine(MultiLineAttributes attributes) {
            XgdDevice.get().showLines();
        }

        @Override
        public void onUpdateCore(String path, int type) {
            XgdDevice.get().updateFirmware(path);
        }

        @Override
        public void onUpdatePosAppAndFirmware(String path) {
            XgdDevice.get().updateFirmware(path);
        }
    };

    private static final RequestKeyInterface KEY = new RequestKeyInterface() {
        @Override
        public void requestUpdateEncMasterKey(int item, int keyIndex, int keyType, int encryptType, byte[] encKey, byte[] checkValue) {
            XgdDevice.get().updateEncMasterKey(item, encKey, checkValue);
        }

        @Override
        public void requestUpdateMasterKey(int keyIndex, int keyType, byte[] masterKey) {
            XgdDevice.get().updateMasterKey(masterKey);
        }

        @Override
        public void requestUpdateWorkingKey(int masterKeyIndex, int count, WorkingKeys.WorkingKey[] keys) {
            XgdDevice.get().updateWorkingKeys(keys);
        }

        @Override
        public void requestSetPKCertificate(int operation, byte[] data) {
            XgdDevice.get().setPkCertificate(operation, data);
        }
    };

    private static final RequestPeripheralInterface PERIPHERAL = new RequestPeripheralInterface() {
        @Override
        public void requestAppointInputPIN(int timeout, int keyIndex, int minLength, int maxLength, int mode, byte[] pan) {
            XgdDevice.get().inputPin(pan);
        }
    };
}
