/*
 * Runs the connection handshake for a Bluetooth card-reader device over the greenrobot EventBus.
 * The first BTConnected event is held back and a device-info request is posted instead. The
 * DeviceInfo reply fills ConnSession and then either forces a disconnect, signals a reboot wait,
 * or re-posts the held event. When it comes back it is passed to the listener on the main thread.
 * The two static fields carry this state between handlers, so the order is always BTConnected,
 * then DeviceInfo, then BTConnected again; Disconnected resets both fields.
 */
package com.dorvovan.oaf.mpos;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv2.BlueToothOperateListener;
import com.dorvovan.oaf.device.DeviceInfo;
import com.dorvovan.oaf.mpos.jni.MPOSJni;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

import org.scf4a.ConnSession;
import org.scf4a.Event;

public class BluetoothEventHandler {

    /**
     * Static, so shared by every instance; holds the first BTConnected of a connection cycle while
     * device info is fetched, and null means no handshake is in progress.
     */
    private static Event.BTConnected pendingConnected;
    private static boolean infoHandled; // 设备回调信息已处理
    private BlueToothOperateListener operateListener;

    public void setOperateListener(BlueToothOperateListener operateListener) {
        LogUtils.error("BlueToothOperateListener={}", operateListener);
        this.operateListener = operateListener;
    }

    /**
     * Forwards each scan result to the listener; results are dropped while no listener is set.
     */
    public void onEventMainThread(Event.BackScanResult event) {
        LogUtils.debug("onReceive BackScanResult. deviceName,deviceAddr:{},{}",
                event.getDevice().getName(), event.getDevice().getAddress());
        if (operateListener != null) {
            operateListener.onReceiveDiscoveredDevice(event.getDevice());
        }
    }

    /**
     * The first call starts the handshake and hides the event; the second call, normally the
     * re-post from the DeviceInfo handler, decides which event the listener receives.
     */
    public void onEvent(Event.BTConnected event) {
        LogUtils.debug("onReceive service connect and discovered");

        // 这里可以收到1次或多次服务连接消息，只处理1次，该次是正确的消息，先阻断任何通知，然后发送获取系统信息指令

        if (pendingConnected == null) {
            pendingConnected = event;
            LogUtils.debug("cancel BTConnected Event Delivery");
            // Stops later subscribers from seeing the event; greenrobot EventBus allows cancelling
            // only from a handler on the posting thread, which plain onEvent methods are.
            EventBus.getDefault().cancelEventDelivery(event);

            infoHandled = false;
            // Blocks the posting thread for 200 ms before the info request is posted.
            SystemClock.sleep(200);
            EventBus.getDefault().post(new RequestData(PackageUtils.CMD_DEVICE_GET_INFO, new byte[]{}));
        } else {
            if (infoHandled) { // 获取系统信息完成
                LogUtils.debug("appVer {},firmwareVer {}", ConnSession.getInstance().getAppVersion(), ConnSession.getInstance().getFirmwareVersion());

                // Builds a run of 17 'F' characters, which is compared against the upper-cased app
                // version below.
                int len = 17;
                String matchflag = "";
                while (len-- > 0) {
                    matchflag += "F";
                }

                Event.BTConnected connEvent = pendingConnected;
                // An empty app version, or one containing the F run, counts as no application only
                // when the session also reports separate upgrading; the listener then gets a copy
                // built with its third constructor argument set to true.
                if ((TextUtils.isEmpty(ConnSession.getInstance().getAppVersion()) ||
                        ConnSession.getInstance().getAppVersion().toUpperCase().contains(matchflag))
                        && ConnSession.getInstance().isUpgradeSeparately()) {
                    LogUtils.debug("无应用，进入升级状态");
                    connEvent = new Event.BTConnected(pendingConnected.getDevName(), pendingConnected.getDevAddr(),
                            true);
                }
                // Cleared before notifying, so any later BTConnected starts a fresh handshake.
                pendingConnected = null;

                if (operateListener != null) {
                    final Event.BTConnected connected = connEvent;
                    // Handlers named onEvent run on the posting thread, so the callback is moved
                    // to the Android main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            operateListener.onReceiveDeviceConnected(connected);
                        }
                    });
                }

            }else{ // 未获取到系统信息
                // A repeat BTConnected that arrives before any DeviceInfo was handled is
                // swallowed, and a disconnect is requested.
                LogUtils.error("未获取到设备信息，丢弃");
                pendingConnected = null;
                EventBus.getDefault().cancelEventDelivery(event);
                EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.SPI));
            }
        }
    }

    /**
     * Records the device's details in ConnSession on every DeviceInfo, but runs the handshake
     * decision only for the first one after a BTConnected or Disconnected reset.
     */
    public void onEvent(DeviceInfo deviceInfo) {
        LogUtils.debug("OnReceive DeviceInfo,sn:{}", deviceInfo != null ? deviceInfo.getSn() : "deviceInfo is null");
        if(deviceInfo!=null){
            String version = deviceInfo.getFirmwareVersion();
            LogUtils.debug("firmwareVersion:{}", version);
            if(!TextUtils.isEmpty(version)){
                version = version.toLowerCase();
                Event.ConnectMachine machine = Event.ConnectMachine.OTHER;
                // First match wins and an unmatched version stays OTHER; matching is by substring
                // anywhere in the lower-cased version.
                if(version.contains("v9a") ||
                        version.contains("v9c")|| version.contains("v98") ||
                        version.contains("v9f")|| version.contains("va0") ||
                        version.contains("va7")){
                    machine = Event.ConnectMachine.K200;
                }else if(version.contains("v9b")){
                    machine = Event.ConnectMachine.K200S;
                }else if(version.contains("v60")){
                    machine = Event.ConnectMachine.K100;
                    MPOSJni.getInstance();
                }else if(version.contains("v61")){
                    machine = Event.ConnectMachine.K100S;
                    MPOSJni.getInstance();
                }else if(version.contains("v32")){
                    machine = Event.ConnectMachine.N1C;
                }
                ConnSession.getInstance().setConnectMachine(machine);
                // Takes the second and third characters, so a version starting "v9b" gives "9b"; a
                // version shorter than three characters throws here.
                ConnSession.getInstance().setMachineCode(version.substring(1,3));

                ConnSession.getInstance().setBluetoothType(deviceInfo.getBluetoothType());
                ConnSession.getInstance().setPbocType(deviceInfo.getPbocType());
                ConnSession.getInstance().setFirmwareDownType(deviceInfo.getFirmwareDownType());
                ConnSession.getInstance().setFirmwareDownSize(deviceInfo.getFirmwareDownSize());
            }

            // Stored even when the firmware version is empty, so the check below sees the empty
            // value and forces a disconnect.
            ConnSession.getInstance().setAppVersion(deviceInfo.getAppVersion());
            ConnSession.getInstance().setFirmwareVersion(deviceInfo.getFirmwareVersion());
            if(!infoHandled) {
                infoHandled = true;
                // 只处理一次，取消广播设备信息
                LogUtils.debug("Cancel DeviceInfo event");
                EventBus.getDefault().cancelEventDelivery(deviceInfo);
                if(TextUtils.isEmpty(ConnSession.getInstance().getFirmwareVersion())){
                    LogUtils.debug("获取不到版本号，强制连接失败");
                    pendingConnected = null;
                    EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.SPI));
                }else if(ConnSession.getInstance().isWaitingForReboot()){ // 升级重启等待中
                    pendingConnected = null;
                    LogUtils.debug("升级等待重启中");
                    EventBus.getDefault().post(new InnerEvent.RebootWaitEvent());
                } else {
                    LogUtils.debug("Delivery BTConnected event");
                    // Re-posting re-enters onEvent(BTConnected) with infoHandled now true, which
                    // releases the event to subscribers and the listener.
                    EventBus.getDefault().post(pendingConnected);

                    // Time sync is sent only when the upper-cased app version contains "9F" or
                    // "A0".
                    if (!TextUtils.isEmpty(ConnSession.getInstance().getAppVersion()) &&
                            (ConnSession.getInstance().getAppVersion().toUpperCase().contains("9F")
                                    || ConnSession.getInstance().getAppVersion().toUpperCase().contains("A0"))
                    ) {
                        LogUtils.debug("发送同步时间指令");
                        // The date half gives 8 ASCII digits and the time half gives 6, copied
                        // back to back without the dash into the 14-byte payload.
                        String timeStr = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
                        String[] timeSeqes = timeStr.split("-");
                        byte[] buffer = new byte[14];
                        System.arraycopy(timeSeqes[0].getBytes(), 0, buffer, 0, 8);
                        System.arraycopy(timeSeqes[1].getBytes(), 0, buffer, 8, 6);
                        EventBus.getDefault().post(new RequestData(PackageUtils.CMD_SET_DEVICE_TIME, buffer));
                    }
                }
            }else{
                LogUtils.debug("蓝牙已连接，这里不处理获取信息处理");
            }
        }


    }

    public void onEventMainThread(Event.Connecting connEvent) {
        LogUtils.debug("onReceive service connecting ...");
    }

    /**
     * Resets the handshake state on every disconnect; while a reboot is awaited, the event is
     * hidden from later subscribers and only the session is marked disconnected.
     */
    public void onEvent(final Event.Disconnected disEvent) {
        LogUtils.debug("onReceive service disconnect!");
        pendingConnected = null;
        infoHandled = false;
        if(ConnSession.getInstance().isWaitingForReboot()){ // 升级重启等待中
            LogUtils.debug("Cancel Delivery BTDisConnected event");
            ConnSession.getInstance().setIsConnected(false);
            EventBus.getDefault().cancelEventDelivery(disEvent);
        }else if (operateListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    operateListener.onReceiveDeviceDisConnected(disEvent);
                }
            });

        }
    }




}
