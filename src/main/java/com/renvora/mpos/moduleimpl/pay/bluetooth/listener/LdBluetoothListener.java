/*
 * Adapts the LD reader SDK's connection callbacks into the in-app broadcasts that BluetoothHelper
 * listens for, so the SDK result reaches the waiting listener.
 */
package com.renvora.mpos.moduleimpl.pay.bluetooth.listener;

import static com.renvora.mpos.moduleimpl.pay.bluetooth.BluetoothHelper.ACTION_GATT_CONNECTED;
import static com.renvora.mpos.moduleimpl.pay.bluetooth.BluetoothHelper.ACTION_GATT_DISCONNECTED;

import android.content.Context;
import android.content.Intent;

import com.landicorp.android.mpos.newReader.PublicInterface;
import com.renvora.mpos.util.ToastUtils;

/*
 * 蓝牙连接回调
 */
public class LdBluetoothListener implements PublicInterface.ConnectDeviceListener {
    private Context mContext = null;
    /**
     * Suppresses repeated success callbacks. Only the first success after a disconnect broadcasts.
     */
    private boolean isConnect = false;
    public   LdBluetoothListener(Context context)
    {
        this.mContext = context;
    }

    @Override
    public void deviceDisconnect() {
        isConnect = false;
        // Resets the flag, so the next success broadcasts again.
        sendBluetoothBroadcast(ACTION_GATT_DISCONNECTED);
    }

    @Override
    public void connectSuccess() {
        if(!isConnect){
            isConnect = true;
            sendBluetoothBroadcast(ACTION_GATT_CONNECTED);
        }
    }

    @Override
    public void connectFailed(String error) {
        // Only shows a toast and sends no broadcast. A failed LD connect therefore reaches the
        // listener through BluetoothHelper's 20-second timeout.
        ToastUtils.showToast("蓝牙通讯失败");
    }

    /*
    * 发送蓝牙状态广播消息
     */
    private void sendBluetoothBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        // Addresses the intent to this app's package, matching the not-exported receiver in
        // BluetoothHelper.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
