package com.renvora.mpos.trade;

import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.http.config.ApiRouter;
import com.renvora.mpos.moduleimpl.pay.payutil.BusinessConfig;
import com.renvora.mpos.trade.readcard.FaceConfirmActivity;
import com.renvora.mpos.trade.readcard.RxReadCardActivity;
import com.renvora.mpos.trade.sign.SignActivity;
import com.renvora.mpos.weex.WXPageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import testreader.TestReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The refusals of a card payment: the page hears of each, and the fail page opens where the bank declined. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CardPayRulesTest {

    @After
    public void restoreCard() {
        TestReader.get().card().pin = "123456";
    }

    @Test
    public void declinedPinOpensTheFailPage() throws Exception {
        PayRig rig = new PayRig();
        rig.useReader(TestReader.Family.K200);
        TestReader.get().card().pin = "654321";
        rig.call("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"000000001000\",\"fail_page\":\"result/fail.js\"}");
        rig.sign();
        JSONObject reply = rig.reply();
        assertEquals("3", reply.getString("trans_status"));
        assertEquals("55", reply.getString("trans_code"));
        rig.pump(() -> rig.screen(WXPageActivity.class) != null);
        assertEquals("result/fail.js", rig.screen(WXPageActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void cancelledPadEndsTheTrade() throws Exception {
        PayRig rig = new PayRig();
        rig.useReader(TestReader.Family.K100);
        rig.call("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"000000001000\"}");
        rig.enterPin(null);
        assertEquals("2099", rig.reply().getString("ret_code"));
        assertTrue(rig.screen(RxReadCardActivity.class).isFinishing());
    }

    @Test
    public void macUnderOldKeysIsRefusedAndKeysReload() throws Exception {
        PayRig rig = new PayRig();
        rig.useReader(TestReader.Family.LD);
        rig.call("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"000000001000\"}");
        rig.pump(() -> rig.screen(SignActivity.class) != null);
        // the reader signs in elsewhere meanwhile: the server's keys are no longer the ones the reader holds
        List<String> done = new ArrayList<>();
        HttpClient.request(ApiRouter.getUrlWithModuleApi("pay", "h/trans-srv/posWorkKey"),
                "{\"pos_sn\":\"" + TestReader.get().serial(TestReader.Family.LD) + "\"}").subscribe(b -> done.add(b.string()));
        rig.pump(() -> !done.isEmpty());
        rig.sign();
        JSONObject reply = rig.reply();
        assertEquals("L1", reply.getString("trans_code"));
        assertFalse(BusinessConfig.getInstance().loadMainKeySucc());
    }

    @Test
    public void faceCheckNotConfirmedEndsTheTrade() throws Exception {
        PayRig rig = new PayRig();
        rig.useReader(TestReader.Family.K200);
        rig.call("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"000002000000\"}");
        rig.pump(() -> rig.screen(FaceConfirmActivity.class) != null);
        FaceConfirmActivity face = rig.screen(FaceConfirmActivity.class);
        assertNotNull(face);
        face.onBackPressed();
        JSONObject reply = rig.reply();
        assertEquals("2002", reply.getString("ret_code"));
        assertEquals(null, rig.screen(RxReadCardActivity.class));
    }
}
