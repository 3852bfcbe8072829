/*
 * Runs the device module's calls on a Weex page, trying each permission-guarded call first without
 * its permission and then after granting it. Screens that the module starts for a result are
 * answered through answerStarted, as the host would answer them. Contacts come from an AddressBook
 * provider registered under the contacts authority with a prepared cursor. Bluetooth discovery is
 * simulated by sending the found broadcast for a named device.
 */
package com.renvora.mpos.module;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.zxing.client.android.CaptureActivity;
import com.renvora.AddressBook;
import com.renvora.mpos.weex.WeexPageTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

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

        // Without the camera permission the scan is refused with -1 at once.
        assertEquals("-1", call("device", "startScan").getString("ret_code"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Answers scan = start("device", "startScan");
        assertEquals(CaptureActivity.class.getName(),
                answerStarted(Activity.RESULT_OK, new Intent().putExtra("data", "K100000000000001")).getComponent().getClassName());
        waitFor(() -> scan.count() > 0);
        assertEquals("K100000000000001", scan.get(0).getString("result"));

        // A gallery pick without permission to read storage answers 7501.
        assertEquals("7501", call("device", "selectImagePicker", "{\"is_camera\":false}").getString("ret_code"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = new File(page.getCacheDir(), "shop.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Answers picked = start("device", "selectImagePicker", "{\"is_camera\":false,\"is_edit\":false}");
        answerStarted(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> picked.count() > 0);
        assertTrue(picked.get(0).getString("pic").length() > 0);

        MatrixCursor contacts = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
        // A number formatted with country code, spaces and dashes comes back as 13800000003, with
        // the +86 and the separators dropped.
        contacts.addRow(new Object[] {"+86 138-0000-0003"});
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        AddressBook.rows = contacts;
        Answers phone = start("device", "selectPhone");
        // The picked URI only has to point into the registered authority; the rows it yields come
        // from AddressBook.rows.
        answerStarted(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/1")));
        waitFor(() -> phone.count() > 0);
        assertEquals("13800000003", phone.get(0).getString("phone"));
        Answers cancelled = start("device", "selectPhone");
        answerStarted(Activity.RESULT_CANCELED, null);
        waitFor(() -> cancelled.count() > 0);
        assertEquals("取消", cancelled.get(0).getString("ret_msg"));

        assertTrue(call("device", "rechargeEncry", "{\"uuid\":\"6f1c\"}").getString("encry_text").length() > 0);
        // The encryption reads uuid, so an argument with only id answers -1.
        assertEquals("-1", call("device", "rechargeEncry", "{\"id\":\"6f1c\"}").getString("ret_code"));

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        // With the adapter disabled, the call answers 6001 instead of starting a scan.
        assertEquals("6001", call("device", "beginScanBluetoothDevice").getString("ret_code"));
        shadowOf(adapter).setEnabled(true);
        Answers found = start("device", "beginScanBluetoothDevice");
        BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The device is named XGDK100000000000001 and the answer lists K100000000000001, the name
        // without its leading XGD.
        shadowOf(reader).setName("XGDK100000000000001");
        page.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
        waitFor(() -> found.count() > 0);
        assertEquals("K100000000000001", found.get(0).getJSONArray("device_list").getString(0));

        // send is used because no answer is read; the bluetooth type opens the system Bluetooth
        // settings, checked through the next started activity.
        send("device", "openDevicePermission", "{\"type\":\"bluetooth\"}");
        assertEquals("android.settings.BLUETOOTH_SETTINGS",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Without a type the module shows a toast instead of opening a screen.
        send("device", "openDevicePermission", "{}");
        assertEquals("传入type不能为空", ShadowToast.getTextOfLatestToast());
    }

    /** The screen the page started for a result answers it, as the host delivers it. */
    private Intent answerStarted(int resultCode, Intent data) throws Exception {
        // Waits until the page has started a screen for a result, then feeds the result back under
        // that request so the module's result handling runs, and returns the started intent so its
        // target can be checked.
        waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(started, resultCode, data);
        return started;
    }
}
