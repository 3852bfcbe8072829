/*
 * Runs a paid card sale through pay.startPay on each reader family, plus two tests of how
 * ContentFilter cuts a reader's byte stream into frames. The pay helper picks the reader, starts
 * the sale, enters the PIN on the phone only for K100, signs, and returns the first answer;
 * trans_status "2" marks a paid sale. Amounts go in as 12 digits in fen and come back without
 * leading zeros, so 000000001250 answers 1250.
 */
package com.renvora.mpos.trade;

import android.os.Looper;
import android.view.View;

import com.renvora.mpos.R;
import com.renvora.mpos.trade.sign.SignActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import smit.sdk.libs.ContentFilter;
import smit.sdk.libs.FrameBuffer;
import testreader.TestReader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A card payment started by a page, on each reader family. */
public class CardPayTest extends PayTest {

    private JSONObject pay(TestReader.Family family, String amount) throws Exception {
        useReader(family);
        Answers result = start("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"" + amount + "\"}");
        // In this helper only K100 goes through the phone's PIN pad; the other families go on to
        // the signature without it.
        if (family == TestReader.Family.K100) {
            enterPin("123456");
        }
        sign();
        return answer(result);
    }

    @Test
    public void k100() throws Exception {
        JSONObject reply = pay(TestReader.Family.K100, "000000001250");
        // The whole reply is the failure message, so a failed check shows what came back.
        assertEquals(reply.toString(), "2", reply.getString("trans_status"));
        assertEquals("1250", reply.getString("amount"));
    }

    @Test
    public void k200WithTheAmountTyped() throws Exception {
        useReader(TestReader.Family.K200);
        // An empty amount makes the app open the amount screen; 20 typed in yuan answers 2000 fen.
        Answers result = start("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"\"}");
        enterAmount("20");
        sign();
        JSONObject reply = answer(result);
        assertEquals(reply.toString(), "2", reply.getString("trans_status"));
        assertEquals("2000", reply.getString("amount"));
    }

    @Test
    public void k200WithAPointTypedAlone() throws Exception {
        useReader(TestReader.Family.K200);
        Answers result = start("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"\"}");
        // A lone point is refused with a toast, and the amount screen stays open for another try.
        enterAmount(".");
        assertEquals("金额格式不正确", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle(); // the button takes a tap again
        enterAmount("20");
        sign();
        assertEquals("2000", answer(result).getString("amount"));
    }

    @Test
    public void ldWithTheOfferedInsurance() throws Exception {
        useReader(TestReader.Family.LD);
        // With insurance on a 2,000-yuan sale, the signature screen offers cover; the answer's
        // custom_field then carries ins_flag 1 and a fee of 200, which is 0.1% of 200000.
        Answers result = start("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"000000200000\",\"insurance\":true}");
        View offer = waitForScreen(SignActivity.class).findViewById(R.id.rl_insurance);
        pump(() -> offer.getVisibility() == View.VISIBLE); // the fee quoted before the card holder signs
        sign();
        JSONObject reply = answer(result);
        assertEquals(reply.toString(), "2", reply.getString("trans_status"));
        assertEquals("1", reply.getJSONObject("custom_field").getString("ins_flag"));
        assertEquals("200", reply.getJSONObject("custom_field").getString("ins_fee"));
    }

    @Test
    public void gw() throws Exception {
        assertEquals("2", pay(TestReader.Family.GW, "000000004000").getString("trans_status"));
    }

    @Test
    public void gwAfterNoiseOnTheLink() throws Exception {
        // a stray frame start followed by a length byte of 0x80 or more, as noise on the link gives
        ContentFilter.getInstance().onDataReceived(new byte[] {2, 0, (byte) 0x80, 0}, null);
        assertEquals("2", pay(TestReader.Family.GW, "000000004000").getString("trans_status"));
    }

    @Test
    public void gwFramesThatShareAChunkBothArrive() throws Exception {
        // The filter's static frameBuffer is read by reflection so it can be put back after the
        // test attaches its own.
        Field attached = ContentFilter.class.getDeclaredField("frameBuffer");
        attached.setAccessible(true);
        FrameBuffer app = (FrameBuffer) attached.get(null);
        List<Byte> values = new ArrayList<>();
        FrameBuffer frames = new FrameBuffer();
        // frame[4] is the value byte, coming after the two start bytes and the two length bytes.
        frames.setFrameCallback((frame, tag) -> values.add(frame[4]));
        ContentFilter.getInstance().attachFrameBuffer(frames);
        try {
            // frames of one value byte (02 00, length 0001, value, XOR of 00 01 value, stop 40);
            // the first chunk holds a whole frame and the header of the next
            ContentFilter.getInstance().onDataReceived(new byte[] {2, 0, 0, 1, 0x11, 0x10, 0x40, 2, 0, 0, 1}, null);
            ContentFilter.getInstance().onDataReceived(new byte[] {0x22, 0x23, 0x40}, null);
        } finally {
            // The app's buffer is re-attached only when there was one, so later tests read frames
            // through it again.
            if (app != null) {
                ContentFilter.getInstance().attachFrameBuffer(app);
            }
        }
        // Both values arrive in order, so the header held over from the first chunk was joined to
        // the second chunk.
        assertEquals(Arrays.asList((byte) 0x11, (byte) 0x22), values);
    }

    @Test
    public void fa() throws Exception {
        assertEquals("2", pay(TestReader.Family.FA, "000000005000").getString("trans_status"));
    }
}
