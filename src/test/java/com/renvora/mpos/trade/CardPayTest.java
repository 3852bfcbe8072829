package com.renvora.mpos.trade;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testreader.TestReader;

import static org.junit.Assert.assertEquals;

/** W6: a card payment started by a page, on each reader family. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CardPayTest {

    @Test
    public void k100() throws Exception {
        PayRig rig = new PayRig();
        rig.useReader(TestReader.Family.K100);
        rig.call("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"000000001250\"}");
        rig.enterPin("123456");
        rig.sign();
        JSONObject reply = rig.reply();
        assertEquals(reply.toString(), "2", reply.getString("trans_status"));
        assertEquals("1250", reply.getString("amount"));
    }

    @Test
    public void k200() throws Exception {
        PayRig rig = new PayRig();
        rig.useReader(TestReader.Family.K200);
        rig.call("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"\"}");
        rig.enterAmount("20");
        rig.sign();
        JSONObject reply = rig.reply();
        assertEquals(reply.toString(), "2", reply.getString("trans_status"));
    }

    @Test
    public void ld() throws Exception {
        PayRig rig = new PayRig();
        rig.useReader(TestReader.Family.LD);
        rig.call("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"000000003000\"}");
        rig.sign();
        JSONObject reply = rig.reply();
        assertEquals(reply.toString(), "2", reply.getString("trans_status"));
    }

    @Test
    public void gw() throws Exception {
        PayRig rig = new PayRig();
        rig.useReader(TestReader.Family.GW);
        rig.call("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"000000004000\"}");
        rig.sign();
        JSONObject reply = rig.reply();
        assertEquals(reply.toString(), "2", reply.getString("trans_status"));
    }

    @Test
    public void fa() throws Exception {
        PayRig rig = new PayRig();
        rig.useReader(TestReader.Family.FA);
        rig.call("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"000000005000\"}");
        rig.sign();
        JSONObject reply = rig.reply();
        assertEquals(reply.toString(), "2", reply.getString("trans_status"));
    }
}
