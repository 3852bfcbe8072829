/*
 * Stand-in for smit.sdk.libs.BtManager, the GW reader's Bluetooth link. Scans find the test
 * reader's GW device; connecting to its address links it; bytes sent are request frames the test
 * reader answers (testreader.GwDevice), each answer arriving as received data. Callbacks come on
 * the main looper.
 */
package smit.sdk.libs;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testreader.GwDevice;
import testreader.TestReader;

public class BtManager {
    private final TestReader reader = TestReader.get();
    private DeviceCallback callback;
    private BluetoothDevice connected;

    public interface DeviceCallback {
        void onDeviceConnected(BluetoothDevice device);

        void onDeviceDisconnected(BluetoothDevice device);

        void onRssiUpdated(BluetoothDevice device, short rssi);

        void onScanStateChanged(int state, boolean enable, boolean scanning, List<BluetoothDevice> devices);

        void onScanFinished(List<BluetoothDevice> devices);

        void onDeviceFound(List<BluetoothDevice> devices, BluetoothDevice device, int rssi, byte[] scanRecord);

        void onDataReceived(byte[] data, BluetoothDevice device);
    }

    public void setCallback(DeviceCallback callback) {
        this.callback = callback;
    }

    public void initialize(String service, String write, String notify, String descriptor) {
    }

    public boolean isReady() {
        return true;
    }

    public void startScan() {
        startScan(10000);
    }

    public void startScan(long timeout) {
        final BluetoothDevice device = reader.bluetoothDevice(TestReader.Family.GW);
        final List<BluetoothDevice> found = new ArrayList<>(Collections.singletonList(device));
        reader.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                callback.onDeviceFound(found, device, -50, null);
                callback.onScanFinished(found);
            }
        });
    }

    public void stopScan() {
    }

    public void connect(final BluetoothDevice device) {
        reader.post(new Runnable() {
            @Override
            public void run() {
                if (device != null && reader.connect(device.getAddress()) == TestReader.Family.GW) {
                    connected = device;
                    if (callback != null) callback.onDeviceConnected(device);
                } else if (callback != null) {
                    callback.onDeviceDisconnected(device);
                }
            }
        });
    }

    public void disconnect(String address) {
        final BluetoothDevice device = connected;
        if (device == null) return;
        connected = null;
        reader.disconnect(TestReader.Family.GW);
        reader.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onDeviceDisconnected(device);
            }
        });
    }

    /** A request frame to the reader; its answer frame comes back as received data. */
    public void sendBytes(byte[] data, String address) {
        final BluetoothDevice device = connected;
        if (device == null || data == null || data.length < 6) return;
        final byte[] answer = GwDevice.answer(data);
        reader.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null && connected == device) callback.onDataReceived(answer, device);
            }
        });
    }
}
