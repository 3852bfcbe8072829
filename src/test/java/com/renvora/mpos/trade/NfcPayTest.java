/*
 * Pays with a contactless card read by the phone. The shadowed package manager reports NFC and the
 * adapter is on, and startPay with type bank_nfc opens NfcReadCardActivity. Once that screen shows
 * it is reading, the test card's tag arrives as a new intent. The PIN and the signature then
 * finish the sale, and the answer keeps the type bank_nfc.
 */
package com.renvora.mpos.trade;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import com.renvora.mpos.R;
import com.renvora.mpos.trade.readcard.NfcReadCardActivity;

import org.json.JSONObject;
import org.junit.Test;

import testreader.TestReader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A payment with a contactless card held to the phone. */
public class NfcPayTest extends PayTest {

    @Test
    public void contactlessCardOnThePhone() throws Exception {
        // Both the NFC feature and an enabled adapter are set before the sale starts.
        shadowOf(page.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(page)).setEnabled(true);
        useReader(TestReader.Family.K100);
        Answers result = start("pay", "startPay", "{\"type\":\"bank_nfc\",\"amount\":\"000000000800\"}");
        NfcReadCardActivity read = waitForScreen(NfcReadCardActivity.class);
        // The tag is sent only after the status text reads 正在读卡..., once the screen has started
        // reading.
        pump(() -> "正在读卡...".equals(((TextView) read.findViewById(R.id.device_status)).getText().toString()));
        tapCard(read);
        enterPin("123456");
        sign();
        JSONObject reply = answer(result);
        assertEquals(reply.toString(), "2", reply.getString("trans_status"));
        assertEquals("bank_nfc", reply.getString("type"));
    }
}
