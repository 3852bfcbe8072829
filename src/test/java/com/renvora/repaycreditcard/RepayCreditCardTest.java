/*
 * Drives the credit-card repayment screens end to end against the test server that MoneyAppTest
 * logs a merchant into: a card is added, picked from the list, repaid with the trade password,
 * given a reminder day, and deleted. Each test starts from a balance of 50000 fen set in setUp.
 * The helpers addCard and repayFirstCard return as soon as their last click is made, so each test
 * waits itself for the outcome it checks. The tests then read toasts, screen texts and the store's
 * cash, records and cards.
 */
package com.renvora.repaycreditcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvora.mpos.R;
import com.renvora.repaycreditcard.wheelView.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MoneyAppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add a credit card, repay it from the balance, set its reminder, delete it. */
public class RepayCreditCardTest extends MoneyAppTest {
    /**
     * Its last four digits, 7896, appear in the finish screen's card line; the same number is
     * passed to the settings screen as its cardnum extra.
     */
    private static final String CARD = "4367421234567896";

    @Before
    public void setUp() {
        // JUnit runs the superclass's @Before first, so the merchant already exists when his cash
        // is set; 50000 fen is 500.00 yuan, the balance that a 500.01 repayment exceeds.
        setCash(50000);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns right after OK is clicked, without waiting for the screen to finish, so callers
     * choose what to wait for; the duplicate-card test relies on this to read the refusal toast.
     */
    private AddyCreditCardActivity addCard(String number) throws Exception {
        AddyCreditCardActivity add = show(AddyCreditCardActivity.class, new Intent());
        ((EditText) add.findViewById(R.id.edit_cardnum)).setText(number);
        // The bank name fills in only after the number is typed, so this wait keeps the holder
        // name and the OK click from coming before it.
        waitUntil(() -> !text(add, R.id.edit_cardname).isEmpty());
        ((EditText) add.findViewById(R.id.edit_name)).setText("张三");
        add.findViewById(R.id.OkButton).performClick();
        return add;
    }

    /**
     * Scans every dialog shown so far and returns the first one holding the password field, so it
     * also finds a dialog left open after a refused payment; with none, it fails the test.
     */
    private static Dialog passwordDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.passguardedit1) != null) {
                return d;
            }
        }
        throw new AssertionError("no trade-password dialog");
    }

    /** Drags the view up by dy pixels and lets it settle. */
    private static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2;
        int y = view.getHeight() - 1;
        // The touch starts centred, one pixel above the bottom edge. Each of the ten moves goes up
        // a further tenth of dy in integer steps, 50 ms apart: with dy 100 the pointer reaches
        // y-10, y-20 and so on to y-100. The up event comes 1500 ms after the last move, at the
        // final position, and the second of idling lets the wheel settle.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 50, MotionEvent.ACTION_MOVE, x, y - dy * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - dy, 0));
        idleFor(1000);
    }

    /** Opens the repayment of the first listed card. */
    private RepayActivity repayFirstCard(String yuan) throws Exception {
        RepayCreditCardListActivity list = show(RepayCreditCardListActivity.class, new Intent());
        ListView rows = (ListView) list.findViewById(R.id.mlistview);
        // A click on position 0 with a null view picks the first listed card; the intent the list
        // then starts is opened as RepayActivity by show, which waits for its requests.
        rows.performItemClick(null, 0, 0);
        RepayActivity repay = show(RepayActivity.class, shadowOf(list).getNextStartedActivity());
        ((EditText) repay.findViewById(R.id.edit_money)).setText(yuan);
        ((CheckBox) repay.findViewById(R.id.fuwu_book_cb)).setChecked(true);
        // The agreement box is ticked before this click; the trade-password dialog that the click
        // shows is then filled with the merchant's password from MoneyAppTest.
        repay.findViewById(R.id.verification_check_btn).performClick();
        Dialog password = passwordDialog();
        ((EditText) password.findViewById(R.id.passguardedit1)).setText(TRADE_PASSWORD);
        password.findViewById(R.id.btn_pass_guard_ok).performClick();
        // Returns once OK is clicked, while the payment may still be unanswered, so callers wait
        // for the next started screen or for a toast.
        return repay;
    }

    @Test
    public void cardIsAddedListedAndRepaid() throws Exception {
        AddyCreditCardActivity add = addCard(CARD);
        assertEquals("中国建设银行", text(add, R.id.edit_cardname));
        waitUntil(add::isFinishing);
        assertEquals("信用卡已添加", ShadowToast.getTextOfLatestToast());

        RepayActivity repay = repayFirstCard("100");
        assertEquals("中国建设银行", text(repay, R.id.tv_bank));
        // The finish screen is started only after the server answers, so the test peeks until an
        // intent is queued, then takes it with getNextStartedActivity.
        waitUntil(() -> shadowOf(repay).peekNextStartedActivity() != null);
        RepayFinishActivity finish = show(RepayFinishActivity.class, shadowOf(repay).getNextStartedActivity());
        assertEquals("100.00元", text(finish, R.id.repay_total));
        assertEquals("中国建设银行\t(7896)\t张三", text(finish, R.id.carddetial));
        // 50000 minus 100.00 yuan (10000 fen) leaves 40000; records are newest first, so index 0
        // is this repayment, and its AMOUNT is in fen.
        assertEquals(40000, cash());
        assertEquals("10000", records().get(0).get("AMOUNT").getAsString());
    }

    @Test
    public void reminderDayIsPickedOnTheWheelAndTheCardDeleted() throws Exception {
        waitUntil(addCard(CARD)::isFinishing);
        RepaySettingActivity setting = show(RepaySettingActivity.class,
                new Intent().putExtra("remind", "1").putExtra("cardnum", CARD));
        // The click opens a popup window with the day wheel, which is found through the
        // application's latest popup.
        setting.findViewById(R.id.repaytips_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WheelView days = (WheelView) popup.getContentView().findViewById(R.id.pop_day);
        // A short idle before the wheel's height is read, since drag sizes its gesture from that
        // height.
        idleFor(100);
        // Dragging up four fifths of the wheel's height is expected to land on index 4, the fifth
        // item, which the confirm saves as day 5.
        drag(days, days.getHeight() * 4 / 5);
        assertEquals(4, days.getCurrentItem());
        popup.getContentView().findViewById(R.id.tv_pop_oK).performClick();
        JsonObject card = creditCards().get(0);
        // The confirm reaches the server asynchronously, so the stored card's REMIND is polled;
        // the screen's date and the stored tip then show the same day.
        waitUntil(() -> "5".equals(card.get("REMIND").getAsString()));
        assertEquals("每月5日", text(setting, R.id.tv_date));
        assertEquals("每月5日提醒还款", card.get("REMINDTIP").getAsString());

        setting.findViewById(R.id.delete_cards).performClick();
        // Deleting empties the stored card list, and the screen closes once the deletion is
        // answered.
        waitUntil(() -> creditCards().isEmpty());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void clearingTheNumberClearsItsBank() throws Exception {
        AddyCreditCardActivity add = show(AddyCreditCardActivity.class, new Intent());
        ((EditText) add.findViewById(R.id.edit_cardnum)).setText(CARD);
        waitUntil(() -> !text(add, R.id.edit_cardname).isEmpty());
        add.findViewById(R.id.addcard_delete).performClick();
        // The bank name is cleared along with the number, and the assert runs with no wait.
        assertEquals("", text(add, R.id.edit_cardname));
    }

    @Test
    public void aThirdDecimalIsShownAsItWasSent() throws Exception {
        waitUntil(addCard(CARD)::isFinishing);
        // 12.125 yuan carries a third decimal; the store books 1212 fen, that is 12.12 yuan, and
        // the finish screen shows 12.12 rather than the typed 12.125.
        RepayActivity repay = repayFirstCard("12.125");
        waitUntil(() -> shadowOf(repay).peekNextStartedActivity() != null);
        RepayFinishActivity finish = show(RepayFinishActivity.class, shadowOf(repay).getNextStartedActivity());
        assertEquals("1212", records().get(0).get("AMOUNT").getAsString());
        assertEquals("12.12元", text(finish, R.id.repay_total));
    }

    @Test
    public void aCardTwiceARepaymentAboveTheBalanceAndAWrongPasswordAreRefused() throws Exception {
        waitUntil(addCard(CARD)::isFinishing);
        // A second add of the same number is refused with a toast while its screen still finishes,
        // and the store keeps one card.
        AddyCreditCardActivity again = addCard(CARD);
        waitUntil(again::isFinishing);
        assertEquals("此卡号已添加", ShadowToast.getTextOfLatestToast());
        assertEquals(1, creditCards().size());

        // 500.01 yuan is 50001 fen, one fen over the 50000 balance, so the server refuses it and
        // the cash stays as it was.
        RepayActivity repay = repayFirstCard("500.01");
        waitUntil(() -> "账户可用余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(50000, cash());

        // The password dialog is still open after that refusal and is reused: a wrong password
        // with a new amount of 10 yuan, within the balance, means only the password check can
        // refuse it.
        Dialog password = passwordDialog();
        assertTrue(password.isShowing());
        ((EditText) password.findViewById(R.id.passguardedit1)).setText("111111");
        ((EditText) repay.findViewById(R.id.edit_money)).setText("10");
        password.findViewById(R.id.btn_pass_guard_ok).performClick();
        waitUntil(() -> "交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(50000, cash());
        // Neither refused payment books a record.
        assertTrue(records().isEmpty());
    }
}
