/*
 * Picks SPP or BLE for devices named with a K100Q prefix and remembers, per device name, the
 * transport that last succeeded. Callers call checkTypeSpp before connecting and then report the
 * outcome to reportConnectResult. A success is recorded with whatever transport is in the static
 * isLastSpp at that moment, and a failure bumps a static counter. With no cached success, two
 * failures make checkTypeSpp flip the transport and reset the counter.
 */
package com.renvora.mpos.moduleimpl.pay.bluetooth.xgd;

import android.text.TextUtils;

import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.util.SpUtils;

public class K100QConnectHelper {

    /**
     * One failure count shared by all devices; reset only when checkTypeSpp switches transport,
     * not on success.
     */
    private static int K100Q_ERROR_TIME = 0;
    private static final int MAX_RETRY_K100Q_ERROR_TIME = 2;
    /**
     * Starts true, so an uncached first attempt uses SPP.
     */
    private static boolean isLastSpp = true;
    private final String SP_KEY_K100Q_CONNECT_SUCC = "KEY_K100Q_CONNECT_SUCC";
    private static K100QConnectHelper instance;

    public static K100QConnectHelper getInstance() {
        if (instance == null) {
            synchronized (K100QConnectHelper.class) {
                if (instance == null) {
                    instance = new K100QConnectHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 向KEY_K100Q_CONNECT_SUCC存放记录，目的使可以按照设备名字进行缓存不同设备信息
     */
    public void reportConnectResult(boolean connectSucc, String deviceName) {
        LogUtil.d(deviceName + "  连接状态:" + (connectSucc ? "成功" : "失败"));
        if (TextUtils.isEmpty(deviceName)){
            return;
        }
        // Other devices are neither cached nor counted as failures.
        if (!deviceName.startsWith("K100Q")){
            return;
        }
        if (connectSucc) {
            //因为不知道当前的连接好状态是Spp还是Ble.所以这里通过记录一个缓存，找出真实的连接状态
            if (isLastSpp) {
                SpUtils.setPrefString(SP_KEY_K100Q_CONNECT_SUCC + deviceName, TYPE_SPP);
            } else {
                SpUtils.setPrefString(SP_KEY_K100Q_CONNECT_SUCC + deviceName, TYPE_BLE);
            }
            LogUtil.d("连接成功，记录当前连接状态 " + deviceName);
        } else {
            K100Q_ERROR_TIME++;
        }
    }

    private static String TYPE_SPP = "SPP";
    private static String TYPE_BLE = "BLE";

    public boolean checkTypeSpp(String deviceName) {
        boolean useSpp = isLastSpp;
        String lastType = SpUtils.getPrefString(SP_KEY_K100Q_CONNECT_SUCC + deviceName, "");
        // A cached success wins outright and also sets isLastSpp, so the next success report
        // stores the same type.
        if (!TextUtils.isEmpty(lastType)) {
            boolean cachedSpp = TYPE_SPP.equals(lastType);
            LogUtil.d("有缓存成功记录，取缓存的连接方式 :" + (cachedSpp ? "SPP " : "BLE"));
            useSpp = cachedSpp;
            isLastSpp = cachedSpp;
            return useSpp;
        }
        LogUtil.d("当前重试次数：" + K100Q_ERROR_TIME + ", 最大重试次数" + MAX_RETRY_K100Q_ERROR_TIME);
        // Example: SPP fails twice (count 2), so this call returns false for BLE and resets to 0;
        // two BLE failures later it flips back to SPP.
        if (K100Q_ERROR_TIME >= MAX_RETRY_K100Q_ERROR_TIME) {
            K100Q_ERROR_TIME = 0;
            useSpp = !useSpp;
            isLastSpp = useSpp;
            LogUtil.d("切换连接方式为 :" + (useSpp ? "SPP " : "BLE"));
        }
        LogUtil.d("当前连接方式 :" + (useSpp ? "SPP " : "BLE"));
        return useSpp;
    }

}
