/*
 * Pays a card sale on a K200 reader, then asks the pay module's showSignOrder for that order's
 * slip. It checks the SignDetailActivity fields against the order and saves the slip through the
 * title bar's right button. The saved PNG, named by order ID under EXTERNAL_FILE_PATH, must be as
 * tall as the scroll view's content, which the short screen makes taller than the visible area.
 */
package com.renvora.mpos.ui.signorder;

import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvora.mpos.R;
import com.renvora.mpos.common.Constant;
import com.renvora.mpos.trade.PayTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;

import testreader.TestReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The sales slip of a completed card sale, shown and saved as an image. */
public class SalesSlipTest extends PayTest {

    @Test
    @Config(qualifiers = "+h320dp") // a slip taller than the screen
    public void slipOfAPaidTradeShownAndSaved() throws Exception {
        useReader(TestReader.Family.K200);
        Answers paid = start("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"000000003000\"}");
        sign();
        String orderId = answer(paid).getString("order_id");

        Answers shown = start("pay", "showSignOrder", "{\"order_id\":\"" + orderId + "\"}");
        // The call itself answers with ret_code 00; the slip screen is awaited separately after
        // that.
        assertEquals("00", answer(shown).getString("ret_code"));
        SignDetailActivity slip = waitForScreen(SignDetailActivity.class);
        TextView amount = slip.findViewById(R.id.tv_amount);
        // The amount is polled until it appears, and only then are the other fields read.
        pump(() -> amount.getText().toString().contains("30"));
        assertEquals(orderId, ((TextView) slip.findViewById(R.id.tv_order_no)).getText().toString());
        // Only the ending of the card number is checked.
        assertTrue(((TextView) slip.findViewById(R.id.tv_card_no)).getText().toString().endsWith("0128"));

        slip.findViewById(R.id.tv_title_right).performClick();
        File saved = new File(Constant.EXTERNAL_FILE_PATH, orderId + ".png");
        // Pumping until the file exists keeps the test from decoding the image before it has been
        // written.
        pump(saved::isFile);
        // the whole slip, and not only the part that the screen shows
        ViewGroup scroll = slip.findViewById(R.id.scr_sales_slip);
        // Guards the premise: the content must overflow the scroll view, or the height comparison
        // below could not tell the whole slip from its visible part.
        assertTrue(scroll.getHeight() < scroll.getChildAt(0).getHeight());
        assertEquals(scroll.getChildAt(0).getHeight(), BitmapFactory.decodeFile(saved.getPath()).getHeight());
    }
}
