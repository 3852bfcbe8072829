/*
 * Holds the reader's identity as read-only values. The serial number and the app, firmware and
 * boot versions come in through the constructor and are final, while the Bluetooth, PBOC and
 * firmware-download ints are exposed only through getters.
 */
package com.dorvovan.oaf.device;

/**
 * The reader's identity and versions.
 */
public class DeviceInfo {
    /**
     * Serial number; it and the three version strings below are set once by the constructor.
     */
    private final String sn;
    private final String appVersion;
    private final String firmwareVersion;
    private final String bootVersion;
    private int bluetoothType;
    private int pbocType;
    private int firmwareDownType;
    private int firmwareDownSize;

    public DeviceInfo(String sn, String appVersion, String firmwareVersion, String bootVersion) {
        this.sn = sn;
        this.appVersion = appVersion;
        this.firmwareVersion = firmwareVersion;
        this.bootVersion = bootVersion;
    }

    public String getSn() {
        return sn;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getBootVersion() {
        return bootVersion;
    }

    public int getBluetoothType() {
        return bluetoothType;
    }

    /** 0: the machine type decides where PBOC runs; 1: on the phone; other: on the reader. */
    public int getPbocType() {
        return pbocType;
    }

    public int getFirmwareDownType() {
        return firmwareDownType;
    }

    public int getFirmwareDownSize() {
        return firmwareDownSize;
    }
}
