package com.renvora.mpos.trade;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import com.renvora.mpos.R;

import com.renvora.mpos.trade.readcard.NfcReadCardActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testreader.TestReader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** W7: a payment with a contactless card held to the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NfcPayTest {

    @Test
    public void contactlessCardOnThePhone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        PayRig rig = new PayRig();
        shadowOf(NfcAdapter.getDefaultAdapter(rig.app)).setEnabled(true);
        rig.useReader(TestReader.Family.K100);
        rig.call("pay", "startPay", "{\"type\":\"bank_nfc\",\"amount\":\"000000000800\"}");
        rig.pump(() -> rig.screen(NfcReadCardActivity.class) != null && "正在读卡...".equals(((TextView) rig
                .screen(NfcReadCardActivity.class).findViewById(R.id.device_status)).getText().toString()));
        rig.tapCard(rig.screen(NfcReadCardActivity.class));
        rig.enterPin("123456");
        rig.sign();
        JSONObject reply = rig.reply();
        assertEquals(reply.toString(), "2", reply.getString("trans_status"));
        assertEquals("bank_nfc", reply.getString("type"));
    }
}
