/*
 * Drives a QR-code payment through the inherited PayTest harness. The payment code is placed in
 * the inherited scanned field before start calls the pay module's startPay, answer waits for the
 * reply, and the success page must then open.
 */
package com.renvora.mpos.trade;

import com.renvora.mpos.weex.WXPageActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The customer's payment code scanned, paid and its result polled until the wallet confirms. */
public class QrPayTest extends PayTest {

    @Test
    public void paymentCodeScannedAndPolled() throws Exception {
        scanned = "134567890123456789";
        Answers result = start("pay", "startPay", "{\"type\":\"qrcode\",\"amount\":\"000000001500\",\"success_page\":\"result/ok.js\"}");
        JSONObject reply = answer(result);
        // The reply's full text is the failure message, so a wrong status shows everything that
        // came back.
        assertEquals(reply.toString(), "2", reply.getString("trans_status"));
        assertEquals("qrcode", reply.getString("type"));
        assertEquals("result/ok.js", waitForScreen(WXPageActivity.class).getIntent().getStringExtra("url"));
    }
}
