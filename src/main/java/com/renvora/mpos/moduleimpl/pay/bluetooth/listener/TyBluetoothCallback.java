/*
 * Delegate given to the FA device API. Only its connect and disconnect callbacks act, each sending
 * the matching BluetoothHelper broadcast. The key, card, PIN, fallback, signature, MAC and error
 * callbacks have empty bodies, so those events have no effect through this delegate. In
 * particular, an FA error sends no broadcast, and a failed connect is then reported only by the
 * helper's 20-second timeout.
 */
package com.renvora.mpos.moduleimpl.pay.bluetooth.listener;

import static com.renvora.mpos.moduleimpl.pay.bluetooth.BluetoothHelper.ACTION_GATT_CONNECTED;
import static com.renvora.mpos.moduleimpl.pay.bluetooth.BluetoothHelper.ACTION_GATT_DISCONNECTED;

import android.content.Context;
import android.content.Intent;

import com.cylalix.tymposapi.IDeviceDelegate;

import java.util.HashMap;

public class TyBluetoothCallback implements IDeviceDelegate {

    /**
     * May be null. sendBluetoothBroadcast then sends nothing.
     */
    private Context mContext = null;

    public TyBluetoothCallback(Context context) {
        this.mContext = context;
    }

    /** 连接成功回调
     * @param b
     */
    @Override
    public void onConnectedDevice(boolean b) {
        // The boolean argument is ignored, so this broadcasts success whatever value the SDK
        // passes.
        sendBluetoothBroadcast(ACTION_GATT_CONNECTED);

    }

    /**
     * 断开连接回调
     * @param b
     */
    @Override
    public void onDisconnectedDevice(boolean b) {
        // Also ignores its argument and always broadcasts a disconnect.
        sendBluetoothBroadcast(ACTION_GATT_DISCONNECTED);

    }

    /**
     * 更新工作密钥
     * @param booleans
     */
    @Override
    public void onUpdateWorkingKey(boolean[] booleans) {

    }

    /**
     * 设备等待状态回调
     */
    @Override
    public void onWaitingcard() {

    }

    /**
     * 读取银行卡数据回调
     * @param hashMap
     */
    @Override
    public void onReadCardData(HashMap hashMap) {

    }

    /**
     * 请求读取磁条卡,IC卡等信息
     * @param hashMap
     */
    @Override
    public void onReadCard(HashMap hashMap) {

    }

    /**
     * 接收终端返回的持卡人PIN
     * @param hashMap
     */
    @Override
    public void onGetPinBlock(HashMap hashMap) {

    }

    /**
     * 降级交易
     * @param hashMap
     */
    @Override
    public void onDownGradeTransaction(HashMap hashMap) {

    }

    /**
     * 获取签名结果
     * @param bytes
     */
    @Override
    public void onGetSignData(byte[] bytes) {

    }

    /**
     * 获取mac结果
     * @param bytes
     */
    @Override
    public void onGetMacWithMKIndex(byte[] bytes) {

    }

    /**
     * 错误信息回调
     * @param hashMap
     */
    @Override
    public void onHandleError(HashMap hashMap) {

    }

    /*
    * 发送蓝牙状态广播消息
     */
    private void sendBluetoothBroadcast(String action) {
        // Without a context nothing is sent, so a waiting listener would learn the outcome only
        // from the timeout.
        if(mContext != null) {
            Intent intent = new Intent();
            intent.setAction(action);
            // Keeps the broadcast inside this app, matching the not-exported receiver.
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
    }

}
