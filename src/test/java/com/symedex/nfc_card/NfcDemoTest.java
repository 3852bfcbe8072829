/*
 * Runs the NFC demo screens under Robolectric, with a TestReader card answering reads. A mock
 * ISO-DEP tag is delivered to NFCActivity as a tech-discovered intent, and the tests wait for the
 * card number and, after a PIN, the trade data. The card's kind is shared in the TestReader
 * singleton, so tests set it and restoreCard restores the value taken at construction. Other tests
 * cover a card that refuses every selection followed by a good card, and a phone without NFC.
 */
package com.symedex.nfc_card;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.symedex.framework.swiper.nfc.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.concurrent.Callable;

import testreader.TestReader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The NFC demo screens: the bank card held to the phone is read through BankQpboc. */
@RunWith(RobolectricTestRunner.class)
public class NfcDemoTest {

    /**
     * JUnit builds a new instance for each test, so kind holds the value from before that test's
     * changes.
     */
    private final TestReader.Card card = TestReader.get().card();
    private final TestReader.Kind kind = card.kind;

    @After
    public void restoreCard() {
        card.kind = kind;
    }

    @Test
    public void readsTheBankCardThenItsTradeDataWithThePin() throws Exception {
        card.kind = TestReader.Kind.RF;
        // Without NFC hardware the screen shows a dialog and closes instead of reading, as the
        // last test shows.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        button(main.findViewById(android.R.id.content), "读银行卡").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NFCActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<NFCActivity> controller = Robolectric.buildActivity(NFCActivity.class, next).setup();
        NFCActivity screen = controller.get();
        // Tag.createMockTag is reached through reflection here; it builds a tag with id 1,2,3,4,
        // one technology, one empty extras bundle and service handle 0.
        Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, new byte[] {1, 2, 3, 4}, new int[] {3 /* ISO-DEP */}, new Bundle[] {new Bundle()}, 0L);
        // newIntent hands the tag to the running screen, and the read ends off the main thread, so
        // the result is polled.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        TextView pan = screen.findViewById(R.id.tv_card_no);
        waitFor(() -> card.pan.contentEquals(pan.getText()));
        // Only the start of the date text is compared with the card's expiry.
        assertTrue(text(screen, R.id.tv_card_date).startsWith(card.expiry));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_bankcard).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_trafic_view).getVisibility());

        ((EditText) screen.findViewById(R.id.card_pwd)).setText(card.pin);
        // The confirm button is found by its label within the bank-card panel, and the label comes
        // from the mpos module's resources.
        button(screen.findViewById(R.id.linear_bankcard), screen.getString(com.renvora.mpos.R.string.ensure)).performClick();
        waitFor(() -> text(screen, R.id.tv_cardinfo_inputpwd).contains("dcdata="));
        String data = text(screen, R.id.tv_cardinfo_inputpwd);
        assertTrue(data, data.contains("account=" + card.pan + "\n"));
        assertTrue(data, data.contains("track2=" + TestReader.get().track2() + "\n"));
        assertTrue(data, data.contains("pin=" + card.pin + "\n"));
        // 9F36 is the EMV Application Transaction Counter tag and 02 its length in bytes, followed
        // by the counter in four upper-case hex digits: an ATC of 26 gives 9F3602001A.
        assertTrue(data, data.contains(String.format("9F3602%04X", TestReader.get().atc())));
    }

    @Test
    public void aCardWithoutPpseDoesNotStopTheNextCardBeingRead() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        ActivityController<NFCActivity> controller = Robolectric.buildActivity(NFCActivity.class).setup();
        NFCActivity screen = controller.get();
        Tag tag = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {3 /* ISO-DEP */}, new Bundle[] {new Bundle()}, 0L);
        card.kind = TestReader.Kind.SWIPE; // answers 6A82 to every SELECT, the PPSE one too
        // Cleared first, so the wait ends only when this failed read sets the flag again.
        Constants.isReadCard = false;
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        waitFor(() -> Constants.isReadCard);
        card.kind = TestReader.Kind.RF;
        // The same tag is delivered again with the card now readable; the number appearing shows
        // that the earlier failure left the screen ready.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        TextView pan = screen.findViewById(R.id.tv_card_no);
        waitFor(() -> card.pan.contentEquals(pan.getText()));
    }

    @Test
    public void withoutNfcTheScreenSaysSoAndCloses() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(false);
        NFCActivity screen = Robolectric.buildActivity(NFCActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's button is found by its label among the window's views.
        button(dialog.getWindow().getDecorView(), "确定").performClick();
        assertTrue(screen.isFinishing());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Searches depth-first in child order and returns the first Button whose text equals the
     * label, or null when none matches.
     */
    private static Button button(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper, as the screen's reads end there from the SDK's own threads. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 100 rounds, each advancing the main looper's clock by 100 ms and then sleeping 100
        // ms of real time for the SDK's threads, so it fails only after at least 10 seconds of
        // real time.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.call()) return;
            Thread.sleep(100);
        }
        fail("timed out");
    }
}
