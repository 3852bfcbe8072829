/*
 * Runs an over-the-air firmware update on the connected BLE device through otaManager and reports
 * progress and outcome as OtaEvent.OtaResult events. The singleton receives its gatt through
 * initBluetoothGatt, and startUpdate checks the file, the connection and the OTA service before it
 * starts. While an update runs, this object is registered on the EventBus so that notifications
 * and write completions reach otaManager, and a background thread polls progress every 300 ms. The
 * volatile mStopUpdate flag, shared by that thread and the handlers, ends the polling.
 */
package oaf.datahub.aio;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.quintic.libota.BluetoothLeInterface;
import com.quintic.libota.bleGlobalVariables;
import com.quintic.libota.otaManager;

import de.greenrobot.event.EventBus;

import java.io.File;

import oaf.datahub.protocol.OtaEvent;

import org.scf4a.Event;
import org.scf4a.EventRead;
import org.scf4a.EventWrite;

public class OtaUpdateManager {

    private BluetoothGatt mBluetoothGatt;
    private otaManager updateManager = new otaManager();
    private static OtaUpdateManager instance = new OtaUpdateManager();

    public static OtaUpdateManager getInstance() {
        return instance;
    }


    public void initBluetoothGatt(BluetoothGatt mBluetoothGatt) {
        this.mBluetoothGatt = mBluetoothGatt;
    }


    /**
     * Each failed check posts its own result code with no progress info and returns before
     * anything is registered or started.
     */
    public void startUpdate(String file) {
        File f = new File(file);
        if (!f.exists()) {
            // file not exists
            EventBus.getDefault().post(new OtaEvent.OtaResult(OtaEvent.ResultCode.ERR_FILE_NOT_EXIST, null));
            return;
        }

        if(mBluetoothGatt == null) {
            // not connect to device
            EventBus.getDefault().post(new OtaEvent.OtaResult(OtaEvent.ResultCode.ERR_NOT_CONNECT, null));
            return;
        }

        if(!isOtaServiceSupported()) {
            // not support ota
            EventBus.getDefault().post(new OtaEvent.OtaResult(OtaEvent.ResultCode.ERR_NOT_SUPPORT_OTA, null));
            return;
        }

        UpdateInstance ins = new UpdateInstance();
        ins.bleInterfaceInit(mBluetoothGatt);
        // regist event
        registEvent();
        mStopUpdate = false;
        bleGlobalVariables.otaResult ret = updateManager.otaStart(file, ins);
        // Polling starts only after a successful start. Otherwise the flag is set again and
        // registration is undone, so no handler stays subscribed.
        if (ret == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS ) {
            startUpdateProgress();
        } else {
            mStopUpdate = true;
            unregistEvent();
        }
    }

    private void unregistEvent() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void registEvent() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onEventMainThread(OtaEvent.OtaUpdateEvent event) {
        if (event == null || event.getFilePath() == null) {
            return;
        }

        startUpdate(event.getFilePath());
    }

    public void onEventMainThread(Event.Disconnected event) {
        // Only the DeviceDisConnected code stops the update and clears the gatt. After that,
        // startUpdate reports ERR_NOT_CONNECT until initBluetoothGatt runs again.
        if (event.getError().equals(Event.ErrorCode.DeviceDisConnected)) {
            mStopUpdate = true;
            if (updateManager != null) {
                updateManager.otaStop();
                unregistEvent();
            }

            mBluetoothGatt = null;
        }
    }

    public void onEventMainThread(EventRead.L0ReadDone data) {
        if (data == null) {
            return;
        }
        byte[] notifyData = data.getData().clone();
        // Only 6- or 8-byte payloads go to otaGetResult; payloads of any other size are ignored.
        // The clone gives otaManager its own copy of the event's array.
        if (notifyData != null && (notifyData.length == 8 || notifyData.length == 6)) {
            updateManager.otaGetResult(notifyData);
        }

    }

    public void onEventMainThread(EventWrite.L0WriteDone writeResult) {
        if (updateManager != null) {
            updateManager.notifyWriteDataCompleted();
        }
    }

    private boolean isOtaServiceSupported() {
        BluetoothGattService otaService = null;
        if (mBluetoothGatt != null) {
            otaService = mBluetoothGatt.getService(bleGlobalVariables.UUID_QUINTIC_OTA_SERVICE);
        }
        return otaService != null;
    }


    /*
     * here starting update.
     */
    volatile boolean mStopUpdate = true;

    Runnable update = new Runnable() {

        @Override
        public void run() {
            // otaGetProcess fills this array, and indices 0, 1 and 2 are read as percent, byte
            // rate and elapsed time.
            int[] extra = new int[8];

            while (!mStopUpdate) {

                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (Thread.currentThread().isInterrupted()) {
                    continue;
                }

                bleGlobalVariables.otaResult ret = updateManager.otaGetProcess(extra);
                if (ret == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS) {
                    if (extra != null && extra.length > 3) {
                        int percent = extra[0];
                        int byteRate = extra[1];
                        int elapsedTime = extra[2];
                        OtaEvent.ProgressInfo info = new OtaEvent.ProgressInfo(percent, byteRate, elapsedTime);
                        // Below 100, only progress is posted. At 100 or more, a final UPDATING
                        // event is followed by RESULT_SUCCESS, the transfer is stopped and the
                        // loop ends. A non-success return posts ERR_OTHER and ends the loop as
                        // well.
                        if (percent < 100 ) {
                            EventBus.getDefault().post(new OtaEvent.OtaResult(OtaEvent.ResultCode.RESULT_UPDATING, info));
                        } else if (percent >= 100) {
                            EventBus.getDefault().post(new OtaEvent.OtaResult(OtaEvent.ResultCode.RESULT_UPDATING, info));
                            EventBus.getDefault().post(new OtaEvent.OtaResult(OtaEvent.ResultCode.RESULT_SUCCESS, info));
                            updateManager.otaStop();

                            mStopUpdate = true;
                        }
                    }
                } else {
                    EventBus.getDefault().post(new OtaEvent.OtaResult(OtaEvent.ResultCode.ERR_OTHER, null));
                    updateManager.otaStop();
                    mStopUpdate = true;
                }
            }
            // unregist event
            unregistEvent();
        }
    };

    private void startUpdateProgress() {
        // The flag is cleared before the thread starts so the loop does not exit on its first
        // check.
        mStopUpdate = false;
        new Thread(update).start();
    }

    /**
     * A thin subclass that passes the gatt to BluetoothLeInterface; startUpdate initialises it
     * before handing it to otaStart.
     */
    private class UpdateInstance extends BluetoothLeInterface {

        @Override
        public boolean bleInterfaceInit(BluetoothGatt bluetoothGatt) {
            return super.bleInterfaceInit(bluetoothGatt);
        }
    }

}
