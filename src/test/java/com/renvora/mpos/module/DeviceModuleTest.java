package com.renvora.mpos.module;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.google.zxing.client.android.CaptureActivity;
import com.renvora.mpos.weex.WeexPageTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceModuleTest extends WeexPageTest {

    @Test
    public void answersPhoneAppScanAndBluetoothQuestions() throws Exception {
        JSONObject app = call("device", "getAppInfo");
        assertEquals("mpos", app.getString("app_id"));
        assertTrue(app.getInt("screen_width") > 0);
        assertTrue(call("device", "getPhoneInfo").length() > 0);

        assertEquals("-1", call("device", "startScan").getString("ret_code"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Answers scan = start("device", "startScan");
        waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        Intent capture = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", "K100000000000001"));
        waitFor(() -> scan.count() > 0);
        assertEquals("K100000000000001", scan.get(0).getString("result"));

        assertTrue(call("device", "rechargeEncry", "{\"uuid\":\"6f1c\"}").getString("encry_text").length() > 0);
        assertEquals("-1", call("device", "rechargeEncry", "{\"id\":\"6f1c\"}").getString("ret_code"));

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        assertEquals("6001", call("device", "beginScanBluetoothDevice").getString("ret_code"));
        shadowOf(adapter).setEnabled(true);
        Answers found = start("device", "beginScanBluetoothDevice");
        BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(reader).setName("XGDK100000000000001");
        page.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
        waitFor(() -> found.count() > 0);
        assertEquals("K100000000000001", found.get(0).getJSONArray("device_list").getString(0));

        send("device", "openDevicePermission", "{\"type\":\"bluetooth\"}");
        assertEquals("android.settings.BLUETOOTH_SETTINGS",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        send("device", "openDevicePermission", "{}");
        assertEquals("传入type不能为空", ShadowToast.getTextOfLatestToast());
    }
}
