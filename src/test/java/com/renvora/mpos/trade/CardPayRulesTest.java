/*
 * Checks how a card payment started through pay.startPay ends when it is refused, plus two cases
 * that go through: a swiped card on an FA reader and two sales in a row on one reader. Each test
 * picks a reader family and starts the payment with a 12-digit amount in fen. It then drives the
 * screens the app opens (PIN pad, signature, face check) with the PayTest helpers and reads the
 * first answer the page gets.
 */
package com.renvora.mpos.trade;

import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.http.config.ApiRouter;
import com.renvora.mpos.moduleimpl.pay.payutil.BusinessConfig;
import com.renvora.mpos.trade.readcard.FaceConfirmActivity;
import com.renvora.mpos.trade.readcard.RxReadCardActivity;
import com.renvora.mpos.trade.sign.SignActivity;
import com.renvora.mpos.weex.WXPageActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import testreader.TestReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The refusals of a card payment: the page hears of each, and the fail page opens where the bank declined. */
public class CardPayRulesTest extends PayTest {

    @Test
    public void declinedPinOpensTheFailPage() throws Exception {
        useReader(TestReader.Family.K200);
        // With the card's PIN changed, the bank declines the sale: the answer carries trans_status
        // 3 and trans_code 55.
        TestReader.get().card().pin = "654321";
        Answers result = start("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"000000001000\",\"fail_page\":\"result/fail.js\"}");
        sign();
        JSONObject reply = answer(result);
        assertEquals("3", reply.getString("trans_status"));
        assertEquals("55", reply.getString("trans_code"));
        // fail_page is passed on unchanged, so the opened page's url extra is the relative path
        // given.
        assertEquals("result/fail.js", waitForScreen(WXPageActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void cancelledPadEndsTheTrade() throws Exception {
        useReader(TestReader.Family.K100);
        Answers result = start("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"000000001000\"}");
        // enterPin(null) presses cancel on the phone's PIN pad; the trade answers "2099" and the
        // card-reading screen finishes.
        enterPin(null);
        assertEquals("2099", answer(result).getString("ret_code"));
        assertTrue(screen(RxReadCardActivity.class).isFinishing());
    }

    @Test
    public void macUnderOldKeysIsRefusedAndKeysReload() throws Exception {
        useReader(TestReader.Family.LD);
        Answers result = start("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"000000001000\"}");
        waitForScreen(SignActivity.class);
        // the reader signs in elsewhere meanwhile: the server's keys are no longer the ones the reader holds
        List<String> done = new ArrayList<>();
        // The request goes through HttpClient directly, and pump waits for its body, so the key
        // change is complete before the signature is sent.
        HttpClient.request(ApiRouter.getUrlWithModuleApi("pay", "h/trans-srv/posWorkKey"),
                "{\"pos_sn\":\"" + TestReader.get().serial(TestReader.Family.LD) + "\"}").subscribe(b -> done.add(b.string()));
        pump(() -> !done.isEmpty());
        sign();
        JSONObject reply = answer(result);
        // The server refuses the MAC with L1, and BusinessConfig then records the main key as not
        // loaded.
        assertEquals("L1", reply.getString("trans_code"));
        assertFalse(BusinessConfig.getInstance().loadMainKeySucc());
    }

    @Test
    public void faceCheckNotConfirmedEndsTheTrade() throws Exception {
        useReader(TestReader.Family.K200);
        // 000002000000 is 2,000,000 fen, that is 20,000 yuan, far above the other tests' amounts;
        // this is the sale that brings up the face confirmation screen.
        Answers result = start("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"000002000000\"}");
        FaceConfirmActivity face = waitForScreen(FaceConfirmActivity.class);
        face.onBackPressed();
        JSONObject reply = answer(result);
        assertEquals("2002", reply.getString("ret_code"));
        // screen searches every screen started so far, finished or not, so null means the
        // card-reading screen never opened.
        assertEquals(null, screen(RxReadCardActivity.class));
    }

    @Test
    public void swipedCardOnAnFaReaderIsPaid() throws Exception {
        useReader(TestReader.Family.FA);
        // SWIPE replaces the IC card that PayTest sets up before each test.
        TestReader.get().card().kind = TestReader.Kind.SWIPE;
        Answers result = start("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"000000001000\"}");
        sign();
        assertEquals("2", answer(result).getString("trans_status"));
    }

    @Test
    public void secondStartWhileASaleRunsIsRefusedAlone() throws Exception {
        useReader(TestReader.Family.K200);
        Answers result = start("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"000000001000\"}");
        // The second start arrives while the first sale is still running and gets "2002" on its
        // own.
        Answers again = start("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"000000001000\"}");
        assertEquals("2002", answer(again).getString("ret_code"));
        sign();
        assertEquals("2", answer(result).getString("trans_status"));
        // The refused start must not add a second answer to the first sale.
        assertEquals(1, result.count());
    }

    @Test
    public void secondSaleOnTheSameReader() throws Exception {
        useReader(TestReader.Family.K200);
        for (String amount : new String[] {"000000001000", "000000002000"}) {
            // The 3 s gap is measured from the moment just before each start.
            long started = System.currentTimeMillis();
            Answers result = start("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"" + amount + "\"}");
            sign();
            assertEquals("2", answer(result).getString("trans_status"));
            // screens is cleared so that waitForScreen in sign() finds the next sale's
            // SignActivity, not the finished one from this sale.
            screens.clear();
            pump(() -> System.currentTimeMillis() - started > 3000); // a page may start a trade every 3 s
        }
    }
}
