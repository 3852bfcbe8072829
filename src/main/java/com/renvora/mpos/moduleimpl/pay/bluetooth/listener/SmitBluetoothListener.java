/*
 * Relays Smit SDK events for GW readers into BluetoothHelper's broadcasts. Connect and disconnect
 * each send their action. Responses are only logged, and the scan, found-device and error
 * callbacks do nothing. Because errors send nothing, a GW connect failure reaches the listener
 * only as a disconnect event or through the helper's timeout.
 */
package com.renvora.mpos.moduleimpl.pay.bluetooth.listener;

import static com.renvora.mpos.moduleimpl.pay.bluetooth.BluetoothHelper.ACTION_GATT_CONNECTED;
import static com.renvora.mpos.moduleimpl.pay.bluetooth.BluetoothHelper.ACTION_GATT_DISCONNECTED;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.renvora.mpos.util.LogUtil;

import java.util.List;

import smit.app.lib.Smit;

/*
 * 蓝牙连接回调
 */
public class SmitBluetoothListener implements Smit.OnSmitListener {
    /**
     * Used only to read the package name and send broadcasts.
     */
    private Context mContext = null;
    public   SmitBluetoothListener(Context context)
    {
        this.mContext = context;
    }

    /**
     * 通讯时的response回调
     * @param code
     * @param response
     */
    @Override
    public void onResponse(int code, Object response) {

        // Responses are logged only. They do not affect connection state.
        LogUtil.d("国微回调信息:" + response);
    }

    /**
     * 蓝牙扫描完成后返回的结果
     * @param devices
     */
    @Override
    public void onScanFinished(List<BluetoothDevice> devices) {

    }

    /**
     * 发现蓝牙后返回的结果
     * @param devices
     * @param device
     */
    @Override
    public void onFoundDevice(List<BluetoothDevice> devices, BluetoothDevice device) {

    }

    /**
     * 蓝牙设备连接成功
     * @param bluetoothDevice
     */
    @Override
    public void onDeviceConnected(BluetoothDevice bluetoothDevice) {
        LogUtil.d("国微设备链接成功");
        // Unlike the LD listener, this has no duplicate guard, so every connect event broadcasts.
        // The helper's null listener check absorbs repeats.
        sendBluetoothBroadcast(ACTION_GATT_CONNECTED);

    }

    /**
     * 蓝牙设备断开连接
     * @param bluetoothDevice
     */
    @Override
    public void onDeviceDisconnect(BluetoothDevice bluetoothDevice) {
        LogUtil.d("国微设备断开链接");
        // Ends up in onDisconnect, which reports failure only while a listener is still waiting.
        sendBluetoothBroadcast(ACTION_GATT_DISCONNECTED);
    }

    /*
    * 发送蓝牙状态广播消息
     */
    private void sendBluetoothBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        // Restricts delivery to this app, matching the not-exported receiver registration.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * 错误回调
     * @param code 错误码
     * @param message 错误信息
     */
    @Override
    public void onError(int code, String message) {

    }
}
