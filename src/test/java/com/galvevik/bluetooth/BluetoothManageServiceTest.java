package com.galvevik.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import testreader.TestReader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The old screens' reader service: an unpaired reader sends the user to pair it, a paired one connects. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothManageServiceTest {

    private ServiceController<BluetoothManageService> service;

    @After
    public void disconnect() {
        BluetoothManageService.disConnect();
        shadowOf(getMainLooper()).idle();
        if (service != null) service.destroy();
    }

    @Test
    public void anUnpairedReaderIsPairedInSettingsThenConnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        String serial = TestReader.get().serial(TestReader.Family.K200);

        BluetoothManageService.startBluetoothManageService(app, serial);
        Intent start = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(BluetoothManageService.class, start).create().startCommand(0, 1);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().contains(serial));
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(dialog.isFinishing());

        TestReader.get().pair(TestReader.Family.K200);
        service.withIntent(start).startCommand(0, 2);
        for (int i = 0; !BluetoothManageService.isOnline(); i++) {
            if (i == 100) fail("not connected");
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(TestReader.get().address(TestReader.Family.K200),
                BluetoothMapConfig.getInstance().getValue(TestReader.get().bluetoothName(TestReader.Family.K200)));
    }
}
