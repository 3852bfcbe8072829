/*
 * Tops up a phone from the account balance: the number screen prices a number and face value
 * through the server, the confirm screen checks the balance and takes the trade password on a PIN
 * pad dialog, and the order then appears in the order lists. Balances are in cents, so
 * setCash(20000) shows as 200.00 and a 99.50 price leaves 10050. The other tests check that a bad
 * number, too small a balance or a changed number each leave the submit button disabled.
 */
package com.renvora.chargePhone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.PullToRefreshListView;
import com.renvora.chargePhone.activity.ChargeOrderDetailActivity;
import com.renvora.chargePhone.activity.ChargephoneOrderListActivity;
import com.renvora.chargePhone.activity.ConfirmChargeActivity;
import com.renvora.chargePhone.activity.SelectOrderTypeActivity;
import com.renvora.chargePhone.activity.SelectPhonenumActivity;
import com.renvora.mpos.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MoneyAppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone top-up paid from the balance with the trade password, and its orders. */
public class ChargePhoneTest extends MoneyAppTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks the number and the face value, waits for the price and confirms: the confirm screen's intent. */
    private static Intent choose(SelectPhonenumActivity select, String phone, int amount) throws Exception {
        ((EditText) select.findViewById(R.id.et_phonenum)).setText(phone);
        GridView grid = (GridView) select.findViewById(R.id.gv_charge_amount);
        // Face values are picked by grid position; position 1 is the 100 yuan value, priced at
        // 99.50.
        grid.performItemClick(grid.getAdapter().getView(amount, null, grid), amount, amount);
        // Submit turns on only once the server has priced the number, so it is awaited before the
        // click; the screen that the click starts is returned as an intent for the caller to show.
        waitUntil(() -> select.findViewById(R.id.btn_submit).isEnabled());
        select.findViewById(R.id.btn_submit).performClick();
        return waitForScreen(select);
    }

    @Test
    public void topUpIsPaidFromTheBalanceAndListedInTheOrders() throws Exception {
        setCash(20000);
        SelectPhonenumActivity select = show(SelectPhonenumActivity.class, fromMainScreen(R.id.module1_rl5));
        Intent next = choose(select, "13912345678", 1);
        assertEquals("99.50元", text(select, R.id.tv_amount));
        assertEquals("中国移动", text(select, R.id.tv_source));

        ConfirmChargeActivity confirm = show(ConfirmChargeActivity.class, next);
        assertEquals("200.00", text(confirm, R.id.tv_available_money));
        confirm.findViewById(R.id.btn_submit).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.passguardedit1)).setText(TRADE_PASSWORD);
        password.findViewById(R.id.btn_pass_guard_ok).performClick();
        waitUntil(() -> telOrders().size() == 1);
        // 20000 minus the 9950 price.
        assertEquals(10050, cash());

        SelectOrderTypeActivity types = show(SelectOrderTypeActivity.class, fromMainScreen(R.id.rl_my_orders));
        types.findViewById(R.id.rl_chargephone_order).performClick();
        ChargephoneOrderListActivity orders = show(ChargephoneOrderListActivity.class,
                shadowOf(types).getNextStartedActivity());
        ListView rows = ((PullToRefreshListView) orders.findViewById(R.id.order_list)).getRefreshableView();
        // One stored order gives two list rows, so the order is clicked at position 1.
        assertEquals(2, rows.getCount());
        rows.performItemClick(null, 1, 1);
        ChargeOrderDetailActivity detail = show(ChargeOrderDetailActivity.class, shadowOf(orders).getNextStartedActivity());
        assertEquals("13912345678", text(detail, R.id.tv_phoneno));
        // The detail gives the face value and the price paid in whole or one-decimal yuan, unlike
        // the two-decimal price on the number screen.
        assertEquals("100元", text(detail, R.id.tv_charge_money));
        assertEquals("99.5元", text(detail, R.id.tv_actual_money));
        assertEquals("账户余额", text(detail, R.id.tv_payway));
    }

    @Test
    public void aWrongNumberIsNotPricedAndTooLittleBalanceCannotPay() throws Exception {
        setCash(5000);
        SelectPhonenumActivity select = show(SelectPhonenumActivity.class, new Intent());
        ((EditText) select.findViewById(R.id.et_phonenum)).setText("1391234567");
        GridView grid = (GridView) select.findViewById(R.id.gv_charge_amount);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("手机号不对", ShadowToast.getTextOfLatestToast());
        assertFalse(select.findViewById(R.id.btn_submit).isEnabled());

        ConfirmChargeActivity confirm = show(ConfirmChargeActivity.class, choose(select, "13912345678", 1));
        // 5000 cents is below the 99.50 price, so the confirm screen opens with payment off.
        assertFalse(confirm.findViewById(R.id.btn_submit).isEnabled());
        assertEquals("您的账户余额不足，无法支付", ShadowToast.getTextOfLatestToast());
        // Pressing submit must show no new dialog (no password pad) and leave no order.
        int dialogs = ShadowDialog.getShownDialogs().size();
        confirm.findViewById(R.id.btn_submit).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(telOrders().isEmpty());
    }

    /** A priced number changed into another one in one edit is priced again: the old carrier and price go. */
    @Test
    public void aNumberChangedInOneEditIsPricedAgain() throws Exception {
        SelectPhonenumActivity select = show(SelectPhonenumActivity.class, new Intent());
        ((EditText) select.findViewById(R.id.et_phonenum)).setText("13912345678");
        GridView grid = (GridView) select.findViewById(R.id.gv_charge_amount);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        waitUntil(() -> select.findViewById(R.id.btn_submit).isEnabled());
        assertEquals("中国移动", text(select, R.id.tv_source));
        ((EditText) select.findViewById(R.id.et_phonenum)).setText("13012345678");
        assertFalse(select.findViewById(R.id.btn_submit).isEnabled());
        assertEquals("支持移动、联通、电信", text(select, R.id.tv_source));
    }
}
