package com.dorvovan.oaf.apiv2;

import com.dorvovan.oaf.device.DateTime;
import com.dorvovan.oaf.device.DeviceInfo;
import com.dorvovan.oaf.device.UpdateProgress;

/**
 * Answers to RequestDeviceInterface.
 */
public interface CallBackDeviceInterface {

    void onReceiveDeviceInfo(DeviceInfo deviceInfo);

    void onReceiveShowMultiLine(boolean ok);

    void onReceiveBatteryState(int state);

    void onReceiveProcess(UpdateProgress updateProgress);

    void onReceiveUpdateCore(int result);

    void onReceiveUpdatePosAppAndFirmware(int result);

    void onReceiveGetSn(String sn, String other);

    void onReceiveSetSn(int result);

    void onReceivePosDataAndTime(DateTime dateTime);

    void onReceiveSetDefaultDisplay(int result);

    void onReceiveDownLoadFile(int result);

    void onReceiveSetWriteTextContent(int result);

    void onReceiveSetWriteBitmapContent(int result);

    void onReceviePrintInit();

    void onReceivePrintState(int state);

    void onReceivePrintMovingPaper();

    void onReceivePrintWriteContent(int result);

    void onReceivePrintSetSpacingOfLine(int result);

    void onReceivePrintSetConcentration(int result);

    void onReceiveStartPrint(int result);
}
