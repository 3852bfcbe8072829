/*
 * Stand-in for org.scf4a.ConnSession, the state of the reader link of the K100/K200 (dorvovan)
 * SDK: connected flag, machine type and versions, set by the link (the scf4a connect mains) and by
 * the SDK's connect handshake.
 */
package org.scf4a;

public class ConnSession {
    private static ConnSession instance;

    private boolean connected;
    private Event.ConnectMachine connectMachine = Event.ConnectMachine.OTHER;
    private int pbocType;
    private String appVersion;
    private String firmwareVersion;
    private String machineCode;
    private int bluetoothType;
    private int firmwareDownType;
    private int firmwareDownSize;

    public static synchronized ConnSession getInstance() {
        if (instance == null) {
            instance = new ConnSession();
        }
        return instance;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized void setIsConnected(boolean connected) {
        this.connected = connected;
    }

    public synchronized Event.ConnectMachine getConnectMachine() {
        return connectMachine;
    }

    public synchronized void setConnectMachine(Event.ConnectMachine connectMachine) {
        this.connectMachine = connectMachine;
    }

    public synchronized int getPbocType() {
        return pbocType;
    }

    public synchronized void setPbocType(int pbocType) {
        this.pbocType = pbocType;
    }

    public synchronized String getAppVersion() {
        return appVersion;
    }

    public synchronized void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public synchronized String getFirmwareVersion() {
        return firmwareVersion;
    }

    public synchronized void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public synchronized void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }

    public synchronized void setBluetoothType(int bluetoothType) {
        this.bluetoothType = bluetoothType;
    }

    public synchronized void setFirmwareDownType(int firmwareDownType) {
        this.firmwareDownType = firmwareDownType;
    }

    public synchronized void setFirmwareDownSize(int firmwareDownSize) {
        this.firmwareDownSize = firmwareDownSize;
    }

    /** The test reader updates app and firmware in one image. */
    public boolean isUpgradeSeparately() {
        return false;
    }

    /** The test reader does not reboot after an update. */
    public boolean isWaitingForReboot() {
        return false;
    }

    public synchronized void uninit() {
        connected = false;
        connectMachine = Event.ConnectMachine.OTHER;
        appVersion = firmwareVersion = machineCode = null;
    }
}
