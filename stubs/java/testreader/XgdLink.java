/*
 * Stand-in for the BLE and SPP links of the K100/K200 (dorvovan) SDK (the base of
 * com.dorvovan.libble.BleConnectMain and com.dorvovan.libbluetooth.SppConnectMain). On the
 * de.greenrobot EventBus it takes Connect, DisConnect and StartScanner requests of its link type;
 * connecting to the test reader's K100 or K200 address attaches testreader.XgdDevice and reports
 * BTConnected, any other address a Disconnected.
 */
package testreader;

import android.content.Context;

import de.greenrobot.event.EventBus;

import org.scf4a.ConnSession;
import org.scf4a.Event;

public class XgdLink {
    private final Event.ConnectType type;
    /** The family a scan on this link finds. */
    private final TestReader.Family scanned;
    private TestReader.Family connected;

    protected XgdLink(Event.ConnectType type, TestReader.Family scanned) {
        this.type = type;
        this.scanned = scanned;
    }

    public void init(Context context) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void uninit() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private static void report(final Object event) {
        TestReader.get().post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }

    public void onEvent(Event.Connect connect) {
        if (connect.getType() != type) return;
        TestReader reader = TestReader.get();
        TestReader.Family family = reader.family(connect.getAddress());
        if (family != TestReader.Family.K100 && family != TestReader.Family.K200) {
            report(new Event.Disconnected(Event.ErrorCode.DeviceDisConnected));
            return;
        }
        reader.connect(connect.getAddress());
        connected = family;
        ConnSession.getInstance().setIsConnected(true);
        ConnSession.getInstance().setConnectMachine(connect.getMachine());
        XgdDevice.get().attach(family);
        report(new Event.Connecting());
        report(new Event.BTConnected(reader.bluetoothName(family), reader.address(family)));
    }

    public void onEvent(Event.DisConnect disConnect) {
        if (disConnect.getType() != type || connected == null) return;
        TestReader.get().disconnect(connected);
        connected = null;
        XgdDevice.get().detach();
        ConnSession.getInstance().setIsConnected(false);
        report(new Event.Disconnected(Event.ErrorCode.DeviceDisConnected));
    }

    public void onEvent(Event.StartScanner start) {
        report(new Event.BackScanResult(TestReader.get().bluetoothDevice(scanned)));
    }

    public void onEvent(Event.StopScanner stop) {
    }
}
