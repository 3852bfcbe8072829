package com.dorvovan.oaf.apiv2;

import com.dorvovan.oaf.device.MultiLineAttributes;

/**
 * Device requests: information, battery, display and firmware updates. Answers arrive on
 * CallBackDeviceInterface.
 */
public interface RequestDeviceInterface {

    void requestDeviceInfo();

    void onRequestBatteryState();

    void onShowMultiLine(MultiLineAttributes attributes);

    /** Updates the reader's core from the file at path; type 1 is the K200P core, 2 the K100 image. */
    void onUpdateCore(String path, int type);

    void onUpdatePosAppAndFirmware(String path);
}
