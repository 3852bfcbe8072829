/*
 * Forwards device-level results (device info, multi-line display outcome, battery state and
 * firmware-update progress) to a CallBackDeviceInterface listener. The onEventMainThread names
 * follow greenrobot EventBus's convention for handlers run on the main thread. setCallback must be
 * called before any update result arrives, because it also creates the logger, and the update
 * handler uses both the logger and the listener without a null check. Update results are turned
 * into a numeric state plus a percentage on one shared UpdateProgress object.
 */
package com.dorvovan.oaf.mpos;

import com.dorvovan.oaf.apiv2.CallBackDeviceInterface;
import com.dorvovan.oaf.device.BatteryInfo;
import com.dorvovan.oaf.device.DeviceInfo;
import com.dorvovan.oaf.device.ShowMultiLineResult;
import com.dorvovan.oaf.device.UpdateProgress;

import de.greenrobot.event.EventBus;

import oaf.datahub.protocol.OtaEvent;
import oaf.datahub.protocol.RequestData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceAPICallBack {
    private CallBackDeviceInterface callBackDeviceInterface;
    private Logger log;

    /**
     * One instance is reused for every update report, so a listener that keeps the reference sees
     * its state and progress change on later reports. Error states leave the last progress value
     * in place.
     */
    UpdateProgress process = new UpdateProgress();


    public void setCallback(CallBackDeviceInterface callBackDeviceInterface) {
        this.callBackDeviceInterface = callBackDeviceInterface;
        log = LoggerFactory.getLogger(getClass().getSimpleName());
    }

    private void writeData(byte ins[], byte param[]) {
        EventBus.getDefault().post(new RequestData(ins, param));
    }

    public void onEventMainThread(DeviceInfo deviceInfo) {
        if (callBackDeviceInterface != null) {
            callBackDeviceInterface.onReceiveDeviceInfo(deviceInfo);
        }

    }

    public void onEventMainThread(ShowMultiLineResult event) {
        if (callBackDeviceInterface != null) {
            callBackDeviceInterface.onReceiveShowMultiLine(event.isOK());
        }

    }

    public void onEventMainThread(BatteryInfo event) {
        if (callBackDeviceInterface != null) {
            callBackDeviceInterface.onReceiveBatteryState(event.getState());
        }

    }

    public void onEventMainThread(OtaEvent.OtaResult event) {
        // State codes sent to the listener: 0 for success or progress, 1 for a missing file, 2 for
        // not connected, 3 for update not supported, and 4 for any other error. Unknown result
        // codes send nothing.
        switch (event.getResultcode()) {
            case RESULT_SUCCESS:
                log.info("RESULT_SUCCESS");
                process.setState(0);
                process.setProgress(event.getInfo().getPersent());
                callBackDeviceInterface.onReceiveProcess(process);
                break;
            case RESULT_UPDATING:
                log.info("RESULT_UPDATING");
                OtaEvent.ProgressInfo info = event.getInfo();
                // Updating events without progress info are dropped rather than reported.
                if (info != null) {
                    log.info("info.getPersent()--->" + info.getPersent() + "\t info.getSpeed()" + info.getSpeed() + "\tinfo.getTime()" + info.getTime());
                    process.setState(0);
                    process.setProgress(info.getPersent());
                    callBackDeviceInterface.onReceiveProcess(process);
                }
                break;
            case ERR_FILE_NOT_EXIST:
                log.info("ERR_FILE_NOT_EXIST");
                process.setState(1);
                callBackDeviceInterface.onReceiveProcess(process);
                break;

            case ERR_NOT_CONNECT:
                log.info("ERR_NOT_CONNECT");
                process.setState(2);
                callBackDeviceInterface.onReceiveProcess(process);
                break;
            case ERR_NOT_SUPPORT_OTA:
                log.info("ERR_NOT_SUPPORT_OTA");
                process.setState(3);
                callBackDeviceInterface.onReceiveProcess(process);
                break;
            case ERR_OTHER:
                log.info("ERR_OTHER");
                process.setState(4);
                callBackDeviceInterface.onReceiveProcess(process);
                break;
            default:
                break;
        }
    }

}
