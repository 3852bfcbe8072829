package com.renvora.mpos.trade;

import com.renvora.mpos.weex.WXPageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** W8: the customer's payment code scanned, paid and its result polled until the wallet confirms. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QrPayTest {

    @Test
    public void paymentCodeScannedAndPolled() throws Exception {
        PayRig rig = new PayRig();
        rig.scanned = "134567890123456789";
        rig.call("pay", "startPay", "{\"type\":\"qrcode\",\"amount\":\"000000001500\",\"success_page\":\"result/ok.js\"}");
        JSONObject reply = rig.reply();
        assertEquals(reply.toString(), "2", reply.getString("trans_status"));
        assertEquals("qrcode", reply.getString("type"));
        rig.pump(() -> rig.screen(WXPageActivity.class) != null);
        assertEquals("result/ok.js", rig.screen(WXPageActivity.class).getIntent().getStringExtra("url"));
    }
}
