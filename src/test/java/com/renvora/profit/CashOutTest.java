/*
 * Cash-out tests against the stub server: each starts with a balance of 10000, which the screen
 * shows as 100.00元. A test types an amount, clicks cash out, answers any fee prompt and then the
 * trade-password dialog, and checks the result screen's extras, the stored balance and the stored
 * records. Refusals are checked through the disabled button and notice text, toasts or message
 * dialogs, and through the balance and records staying unchanged. The password dialog must already
 * be showing before enterTradePassword types into it, which is why each test first waits for it.
 */
package com.renvora.profit;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvora.mpos.R;
import com.renvora.profit.view.PassGuardKeyBoardDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MoneyAppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cash out with the trade-password dialog, and the rules it rests on. */
public class CashOutTest extends MoneyAppTest {

    @Before
    public void setUp() {
        // Balance in fen: 10000 is shown as 100.00元, so every amount check below is relative to
        // 100 yuan.
        setCash(10000);
    }

    /**
     * Waits for the loaded balance text before typing, so the typed amount is judged against
     * 100.00元 and not against whatever the field held before the reply came.
     */
    private NewUserCashOutActivity openWithAmount(String yuan) throws Exception {
        NewUserCashOutActivity screen = open(fromMainScreen(R.id.rl_wealth_cashout));
        TextView enable = (TextView) screen.findViewById(R.id.tv_enable_cash_out);
        waitUntil(() -> enable.getText().toString().endsWith("100.00元"));
        ((EditText) screen.findViewById(R.id.cash_out_et_amt)).setText(yuan);
        return screen;
    }

    /** Types the password into the open trade-password dialog and confirms it. */
    static void enterTradePassword(Dialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.passguardedit1)).setText(password);
        // Clicks OK with performClick, so this only works once the dialog has been found through
        // shown.
        dialog.findViewById(R.id.btn_pass_guard_ok).performClick();
    }

    /**
     * Walks the shown dialogs from newest to oldest and returns the first of the given type that
     * is still showing, so a dismissed earlier dialog of the same type is skipped; fails the test
     * if none is open.
     */
    static <T extends Dialog> T shown(Class<T> type) {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (type.isInstance(d) && d.isShowing()) {
                return type.cast(d);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing");
    }

    @Test
    public void cashOutLowersTheBalanceAndShowsTheResult() throws Exception {
        NewUserCashOutActivity screen = openWithAmount("40");
        screen.findViewById(R.id.btn_out_cash).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PassGuardKeyBoardDialog);
        enterTradePassword(shown(PassGuardKeyBoardDialog.class), TRADE_PASSWORD);

        Intent result = waitForScreen(screen);
        assertEquals(CashOutSuccessActivity.class.getName(), result.getComponent().getClassName());
        CashOutResultBean bean = (CashOutResultBean) result.getSerializableExtra("ResultBean");
        assertEquals("40.00", bean.getCash_out_amount());
        assertEquals("40.00", bean.getAdd_account_amount());
        assertEquals("中国工商银行  (0128)", bean.getBank_name());
        CashOutSuccessActivity done = open(result);
        assertEquals("40.00", ((TextView) done.findViewById(R.id.tv_add_amount)).getText().toString());
        assertEquals(6000, cash());
        assertEquals("2", records().get(0).get("TYPE").getAsString());
        assertEquals("4000", records().get(0).get("AMOUNT").getAsString());
    }

    @Test
    public void wrongTradePasswordIsRefused() throws Exception {
        NewUserCashOutActivity screen = openWithAmount("40");
        screen.findViewById(R.id.btn_out_cash).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PassGuardKeyBoardDialog);
        enterTradePassword(shown(PassGuardKeyBoardDialog.class), "654321");

        // The toast is awaited because the password is checked by the server reply. After it, no
        // result screen may have started and nothing may have been stored.
        waitUntil(() -> "交易密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(10000, cash());
        assertTrue(records().isEmpty());
    }

    @Test
    public void amountAboveTheBalanceIsRefused() throws Exception {
        NewUserCashOutActivity screen = openWithAmount("100.01");
        Button cashOut = (Button) screen.findViewById(R.id.btn_out_cash);
        assertFalse(cashOut.isEnabled());
        assertEquals("输入金额不得大于可提金额", ((TextView) screen.findViewById(R.id.tv_noti)).getText().toString());

        // The balance shrinks elsewhere after the screen read it: the server refuses the rest.
        setCash(3000);
        ((EditText) screen.findViewById(R.id.cash_out_et_amt)).setText("40");
        cashOut.performClick();
        // The screen still holds 100.00, so 40 passes locally; the server sees only 3000 fen and
        // answers with the message dialog, leaving the balance at 3000 and no record.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && "可提现余额不足".equals(dialogMessage()));
        assertEquals(3000, cash());
        assertTrue(records().isEmpty());
    }

    /** A finger's tap on the view where it shows: the touch goes to whatever takes it there. */
    private static void tap(View view) throws Exception {
        waitUntil(() -> view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Gives the click handlers queued by ACTION_UP time to run before the caller checks the
        // radio buttons.
        idleFor(100);
    }

    @Test
    public void tappingTheNormalRadioCashesOutNextDay() throws Exception {
        authoriseCreditCard(); // the screen opens on the instant cash-out
        NewUserCashOutActivity screen = openWithAmount("100");
        tap(screen.findViewById(R.id.rdBtn_nomal));
        assertTrue(((RadioButton) screen.findViewById(R.id.rdBtn_nomal)).isChecked());
        assertFalse(((RadioButton) screen.findViewById(R.id.rdBtn_quick)).isChecked());
        screen.findViewById(R.id.btn_out_cash).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PassGuardKeyBoardDialog); // no fee to confirm
        enterTradePassword(shown(PassGuardKeyBoardDialog.class), TRADE_PASSWORD);

        CashOutResultBean bean = (CashOutResultBean) waitForScreen(screen).getSerializableExtra("ResultBean");
        assertEquals("100.00", bean.getAdd_account_amount()); // free: next day
    }

    @Test
    public void instantCashOutChargesItsFee() throws Exception {
        authoriseCreditCard();
        NewUserCashOutActivity screen = openWithAmount("100");
        screen.findViewById(R.id.btn_out_cash).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && !dialogMessage().isEmpty());
        assertEquals("本次提现将收取2.50元的手续费，是否继续提现？", dialogMessage());
        confirmDialog();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PassGuardKeyBoardDialog);
        enterTradePassword(shown(PassGuardKeyBoardDialog.class), TRADE_PASSWORD);

        CashOutResultBean bean = (CashOutResultBean) waitForScreen(screen).getSerializableExtra("ResultBean");
        assertEquals("2.50", bean.getFee());
        assertEquals("97.50", bean.getAdd_account_amount());
        assertEquals(0, cash());
    }

    @Test
    public void aLonePointIsRefusedAsAnAmount() throws Exception {
        NewUserCashOutActivity screen = openWithAmount(".");
        assertFalse(screen.findViewById(R.id.btn_out_cash).isEnabled());
        assertEquals("请输入正确提现金额", ((TextView) screen.findViewById(R.id.tv_noti)).getText().toString());
    }

    @Test
    public void anAmountOfMillionsOfYuanIsCheckedWhenTheFieldIsLeft() throws Exception {
        NewUserCashOutActivity screen = openWithAmount("30000000");
        View amount = screen.findViewById(R.id.cash_out_et_amt);
        amount.requestFocus();
        amount.clearFocus();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && "可提现余额不足".equals(dialogMessage()));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void cashingOutAllWorksWhereTheDecimalMarkIsAComma() throws Exception {
        // Opens the screen without openWithAmount, because that helper waits for a text ending in
        // "100.00元" with a point.
        NewUserCashOutActivity screen = open(fromMainScreen(R.id.rl_wealth_cashout));
        TextView enable = (TextView) screen.findViewById(R.id.tv_enable_cash_out);
        waitUntil(() -> enable.getText().toString().endsWith("100,00元"));
        screen.findViewById(R.id.cash_out_all).performClick();
        screen.findViewById(R.id.btn_out_cash).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PassGuardKeyBoardDialog);
    }
}
