/*
 * Covers finding and binding a Bluetooth card reader. A scan reports the serial of the reader
 * whose ACTION_FOUND broadcast arrives, and preCheckDevice stores that serial as the POS serial
 * and gives the reader a new main key. The auth service then reports the reader bound. A second
 * test sends a reader that is not yet paired through the system Bluetooth settings before the
 * check succeeds.
 */
package com.renvora.mpos.moduleimpl.pay.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.provider.Settings;

import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.http.config.ApiRouter;
import com.renvora.mpos.http.consumer.StringFunction;
import com.renvora.mpos.moduleimpl.pay.PosUtils;
import com.renvora.mpos.trade.PayTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testreader.TestReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The merchant finds his reader, the page checks it, and the reader is bound to him with its main key. */
public class ReaderBindTest extends PayTest {

    @Test
    public void scannedReaderCheckedAndBound() throws Exception {
        String serial = TestReader.get().serial(TestReader.Family.K100);
        // start returns the Answers the module sends over time; the first one lists the devices
        // found.
        Answers found = start("device", "beginScanBluetoothDevice");
        // the reader in range answers the phone's discovery
        page.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, TestReader.get().bluetoothDevice(TestReader.Family.K100)));
        assertEquals(serial, answer(found).getJSONArray("device_list").getString(0));
        // send ends the scan without waiting for an answer.
        send("device", "stopScanBluetoothDevice");

        byte[] oldKey = TestReader.get().masterKey();
        Answers checked = start("pay", "preCheckDevice", "{\"pos_sn\":\"" + serial + "\"}");
        assertEquals("00", answer(checked).getString("ret_code"));
        assertEquals(serial, PosUtils.getPOSSN());
        // preCheckDevice has loaded a new main key, so the key read before the check no longer
        // matches.
        assertFalse(Arrays.equals(oldKey, TestReader.get().masterKey()));

        List<String> auth = new ArrayList<>();
        // The binding is read straight from the server through HttpClient, not through a module
        // call; the subscriber collects the reply body as a string.
        HttpClient.request(ApiRouter.getUrlWithModuleApi("auth", "h/auth-srv/authAndBindQuery"), "{\"query_type\":\"2\"}")
                .map(new StringFunction()).subscribe(auth::add);
        // pump runs the main looper until the reply has reached the list.
        pump(() -> !auth.isEmpty());
        assertEquals(serial, new JSONObject(auth.get(0)).getString("pos_sn"));
    }

    @Test
    public void unpairedReaderIsPairedInTheSettingsFirst() throws Exception {
        Answers checked = start("pay", "preCheckDevice", "{\"pos_sn\":\"" + TestReader.get().serial(TestReader.Family.LD) + "\"}");
        // The check first shows a dialog, and its confirm button can only be tapped once that
        // dialog is showing.
        pump(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // The reader is paired while the settings screen is open, so when it returns
        // RESULT_CANCELED the check finds the reader bonded.
        TestReader.get().pair(TestReader.Family.LD);
        // answerOtherApp returns the intent the app sent out, which here is the system Bluetooth
        // settings.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, answerOtherApp(Activity.RESULT_CANCELED, null).getAction());
        assertEquals("00", answer(checked).getString("ret_code"));
        assertTrue(TestReader.get().isConnected(TestReader.Family.LD));
    }
}
