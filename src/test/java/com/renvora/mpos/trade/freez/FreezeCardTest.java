/*
 * Pays a large card sale on a K200 reader, then fills the card-authentication screen that opens
 * after signing: bank-card photo, holder's name and ID number, then confirm. The startPay reply is
 * awaited only after that confirmation and must carry the full amount.
 */
package com.renvora.mpos.trade.freez;

import android.widget.EditText;

import com.renvora.mpos.R;
import com.renvora.mpos.trade.PayTest;

import org.json.JSONObject;
import org.junit.Test;

import testreader.TestReader;

import static org.junit.Assert.assertEquals;

/** A large sale on a card its holder has not authenticated: the holder authenticates it, then it is paid. */
public class FreezeCardTest extends PayTest {

    @Test
    public void cardAuthenticatedBeforeThePay() throws Exception {
        useReader(TestReader.Family.K200);
        Answers result = start("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"000000600000\",\"need_tap\":true}");
        sign();
        AuthCardActivity auth = waitForScreen(AuthCardActivity.class);
        auth.findViewById(R.id.im_bank_card).performClick();
        takePhoto();
        // Pumping until uploadResponse is set keeps the form from being confirmed before the photo
        // upload has an answer.
        pump(() -> auth.uploadResponse != null);
        ((EditText) auth.findViewById(R.id.et_name)).setText("测试持卡人");
        ((EditText) auth.findViewById(R.id.et_id_card_no)).setText("11010519491231002X");
        auth.findViewById(R.id.btn_ok).performClick();
        JSONObject reply = answer(result);
        assertEquals(reply.toString(), "2", reply.getString("trans_status"));
        // The reply drops the request's leading zeros: 000000600000 comes back as 600000.
        assertEquals("600000", reply.getString("amount"));
    }
}
