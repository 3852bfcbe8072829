/*
 * Walks the NFC module through its states on a page whose controller delivers new intents. It
 * answers 8001 while not registered, 8003 with the adapter off, and 00 once the adapter is on and
 * registered. A discovered tag is sent to the page as a new intent, and its id reaches both the
 * registered callback and getTagId. Unregistering brings back 8001.
 */
package com.renvora.mpos.module;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.renvora.mpos.weex.WeexPageTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowNfcAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NfcModuleTest extends WeexPageTest {

    @Test
    public void readsTagIdsWhileRegistered() throws Exception {
        assertEquals("8001", call("nfc", "writeNfcData", "{\"tag_value\":\"A-01\"}").getString("ret_code"));
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(page.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(page)).setEnabled(false);
        assertEquals("8003", call("nfc", "checkNfc").getString("ret_code"));
        shadowOf(NfcAdapter.getDefaultAdapter(page)).setEnabled(true);
        assertEquals("00", call("nfc", "checkNfc").getString("ret_code"));
        Answers tags = start("nfc", "registerNfc");
        assertEquals("00", call("nfc", "isRegisterNfc").getString("ret_code"));

        // createMockTag is reached through reflection and is given the four id bytes, no
        // technologies and no extras.
        Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, new byte[] {0x04, (byte) 0xA1, (byte) 0xB2, 0x7C}, new int[0], new Bundle[0], 0L);
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        waitFor(() -> tags.count() > 0);
        // The id bytes 04 A1 B2 7C come back as upper-case hex with no separators, 04A1B27C.
        assertEquals("04A1B27C", tags.get(0).getString("tag_id"));
        assertEquals("04A1B27C", call("nfc", "getTagId").getString("tag_id"));
        // With a tag present, a write with no tag_value answers 8005 instead of 8001.
        assertEquals("8005", call("nfc", "writeNfcData", "{}").getString("ret_code"));

        assertEquals("00", call("nfc", "unRegisterNfc").getString("ret_code"));
        assertEquals("8001", call("nfc", "isRegisterNfc").getString("ret_code"));
    }
}
