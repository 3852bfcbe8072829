/*
 * Stand-in for com.quintic.libota.bleGlobalVariables, constants of the BLE firmware-update (OTA)
 * library used for the K100.
 */
package com.quintic.libota;

import java.util.UUID;

public class bleGlobalVariables {

    public static final UUID UUID_QUINTIC_OTA_SERVICE = UUID.fromString("0000fee8-0000-1000-8000-00805f9b34fb");

    public enum otaResult {
        OTA_RESULT_SUCCESS, OTA_RESULT_FILE_ERROR, OTA_RESULT_NOT_STARTED, OTA_RESULT_FAILED
    }
}
