/*
 * Stand-in for org.scf4a.Event, the link events of the K100/K200 (dorvovan) SDK posted on the
 * de.greenrobot EventBus: connect and scan requests to the link, connect/disconnect reports from
 * it.
 */
package org.scf4a;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public class Event {

    public enum ConnectType {BLE, SPP, SPI, UNKNOWN}

    public enum ConnectMachine {K100, K100S, K200, K200S, N1C, OTHER}

    public enum ErrorCode {DeviceDisConnected}

    /** Request to connect the reader at address over a link type. */
    public static class Connect {
        private final String address;
        private final ConnectType type;
        private final boolean fromScan;
        private final ConnectMachine machine;

        public Connect(String address, ConnectType type, boolean fromScan, ConnectMachine machine) {
            this.address = address;
            this.type = type;
            this.fromScan = fromScan;
            this.machine = machine;
        }

        public String getAddress() {
            return address;
        }

        public ConnectType getType() {
            return type;
        }

        public boolean isFromScan() {
            return fromScan;
        }

        public ConnectMachine getMachine() {
            return machine;
        }
    }

    /** Request to drop the link of a type. */
    public static class DisConnect {
        private final ConnectType type;

        public DisConnect(ConnectType type) {
            this.type = type;
        }

        public ConnectType getType() {
            return type;
        }
    }

    public static class Connecting {
    }

    /** The link type asked for is not supported by the phone. */
    public static class UnSupportConnect {
    }

    /** The link is up; upgrade is true when the reader has no application and waits for one. */
    public static class BTConnected {
        private final String devName;
        private final String devAddr;
        private final boolean upgrade;

        public BTConnected(String devName, String devAddr) {
            this(devName, devAddr, false);
        }

        public BTConnected(String devName, String devAddr, boolean upgrade) {
            this.devName = devName;
            this.devAddr = devAddr;
            this.upgrade = upgrade;
        }

        public String getDevName() {
            return devName;
        }

        public String getDevAddr() {
            return devAddr;
        }

        public boolean isUpgrade() {
            return upgrade;
        }
    }

    public static class Disconnected {
        private final ErrorCode error;

        public Disconnected(ErrorCode error) {
            this.error = error;
        }

        public ErrorCode getError() {
            return error;
        }
    }

    public static class StartScanner {
    }

    public static class StopScanner {
    }

    public static class BackScanResult {
        private final BluetoothDevice device;

        public BackScanResult(BluetoothDevice device) {
            this.device = device;
        }

        public BluetoothDevice getDevice() {
            return device;
        }
    }

    /** The BLE link's GATT connection. */
    public static class BLEInit {
        private final BluetoothGatt bluetoothGatt;

        public BLEInit(BluetoothGatt bluetoothGatt) {
            this.bluetoothGatt = bluetoothGatt;
        }

        public BluetoothGatt getBluetoothGatt() {
            return bluetoothGatt;
        }
    }
}
