/*
 * Tests for the income statement, profit list and balance screens, run against records the stub
 * server stores. Each test creates trades or records first, opens a screen and reads the
 * IphoneTreeView adapter's group and child counts. It clicks child views built through that
 * adapter and inspects the screen each click starts. Paging is driven by calling onFooterRefresh
 * directly and waiting for the new page or for the busy toast, which a screen shows when handling
 * a reply throws. Values stored in fen appear as yuan, for example 9940 as 99.40.
 */
package com.renvora.profit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvora.mpos.R;
import com.renvora.profit.view.IphoneTreeView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MoneyAppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Income statement with paging and the detail screens, profit list, balance screens. */
public class StatementTest extends MoneyAppTest {
    /** What a screen toasts when handling a reply throws. */
    private static final String BUSY = "服务器繁忙，请稍候重试";

    /**
     * Reads through the decor view so any view of the activity's window can be found by id.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Clicks a row of the statement and returns the detail screen it starts. */
    private static Intent openRow(Activity screen, int child) {
        // Builds the row through the adapter instead of finding it on screen, so a click needs no
        // layout or scrolling. The click listener set on the built view starts the detail screen,
        // which is read back as the next started intent.
        IphoneTreeView tree = (IphoneTreeView) screen.findViewById(R.id.income_statement_iphonetreeview);
        tree.getExpandableListAdapter().getChildView(0, child, false, null, tree).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void statementPagesAndOpensTheTradeDetail() throws Exception {
        // 21 trades are one more than a page of 20, so the first load shows 20 and one footer
        // refresh brings the 21st.
        for (int i = 0; i < 21; i++) {
            trade(10000, 60);
        }
        Intent statement = fromMainScreen(R.id.rl_wealth_bill);
        IncomeStatementActivity screen = show(IncomeStatementActivity.class, statement);
        ExpandableListAdapter rows = ((IphoneTreeView) screen.findViewById(R.id.income_statement_iphonetreeview))
                .getExpandableListAdapter();
        assertEquals(20, rows.getChildrenCount(0));
        screen.onFooterRefresh(null);
        // The new page lands in the same single group, so the count grows in place rather than
        // adding a group.
        waitUntil(() -> rows.getChildrenCount(0) == 21);
        assertEquals(1, rows.getGroupCount());

        Intent detail = openRow(screen, 0);
        assertEquals(DealDetailActivity.class.getName(), detail.getComponent().getClassName());
        DealDetailActivity deal = show(DealDetailActivity.class, detail);
        // A trade of 10000 fen minus 60 fen gives 9940, shown as +99.40.
        assertEquals("+99.40", text(deal, R.id.common_act_price));
        assertEquals("中国工商银行 (0128)", text(deal, R.id.common_detail2));
    }

    @Test
    public void eachRecordTypeOpensItsOwnDetailScreenAndTheFilterKeepsOneType() throws Exception {
        // Rows come out newest first, so the cash-out stored last is row 0 and the phone top-up
        // stored first is row 2; 4975 fen shows as -49.75.
        record("5", "话费充值", 4975, 0);
        record("3", "交易分润", 12, 0);
        record("2", "提现", 5000, 0);
        IncomeStatementActivity screen = show(IncomeStatementActivity.class, new Intent());
        assertEquals(CashOutDetailActivity.class.getName(), openRow(screen, 0).getComponent().getClassName());
        assertEquals(GainDetailActivity.class.getName(), openRow(screen, 1).getComponent().getClassName());
        Intent phone = openRow(screen, 2);
        assertEquals(Charge_PhoneActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals("-49.75", text(show(Charge_PhoneActivity.class, phone), R.id.common_act_price));

        // With FLAG 2 the statement keeps only type 2 records, so just the one cash-out remains.
        IncomeStatementActivity cashOuts = show(IncomeStatementActivity.class, new Intent().putExtra("FLAG", 2));
        ExpandableListAdapter rows = ((IphoneTreeView) cashOuts.findViewById(R.id.income_statement_iphonetreeview))
                .getExpandableListAdapter();
        assertEquals(1, rows.getChildrenCount(0));
    }

    @Test
    public void profitListShowsTheShareOfAFriendsTrade() throws Exception {
        // A friend's trade of 100000 with 600 credits this merchant 120 fen, shown as +1.2 and
        // stored as a type 3 record.
        friendTrades(newPhone(), 100000, 600);
        ProfitActivity screen = show(ProfitActivity.class, fromMainScreen(R.id.rl_wealth_profit));
        ExpandableListAdapter rows = ((IphoneTreeView) screen.findViewById(R.id.treeview)).getExpandableListAdapter();
        assertEquals(1, rows.getChildrenCount(0));
        View row = rows.getChildView(0, 0, false, null, null);
        assertEquals("好友甲交易分润" + screen.getString(R.string.contribute), text(row, R.id.activity_one_profit_tv1));
        assertEquals("+1.2", text(row, R.id.activity_one_profit_tv3));
        assertEquals(120, cash());
        assertEquals("3", records().get(0).get("TYPE").getAsString());
    }

    @Test
    public void balanceScreensShowCashBalanceAndFrozenMoney() throws Exception {
        // With 10000 cash and 5000 frozen, the query screen shows 100.00 withdrawable, 150.00 in
        // all and 50.00 frozen, and shows the freeze block. The balance screen's title carries the
        // same 150.00 total.
        setCash(10000);
        setFrozen(5000);
        UserBalanceQueryActivity query = show(UserBalanceQueryActivity.class, new Intent());
        waitUntil(() -> "100.00元".equals(text(query, R.id.user_balance_tv_withdraw_cash)));
        assertEquals("150.00元", text(query, R.id.user_balance_tv_balance_enable));
        assertEquals("50.00元", text(query, R.id.user_balance_tv_balance_unable));
        assertEquals(View.VISIBLE, query.findViewById(R.id.layout_freeze).getVisibility());

        AccountBalanceActivity balance = show(AccountBalanceActivity.class, new Intent());
        waitUntil(() -> "150.00元".equals(text(balance, R.id.title_tv_amount)));
    }

    @Test
    public void aTradeWithoutACardNumberShowsItsDetail() throws Exception {
        // With no card number in the record, the detail line keeps only its format, a space and
        // empty brackets.
        record("1", "扫码收款", 10000, 60);
        IncomeStatementActivity screen = show(IncomeStatementActivity.class, new Intent());
        DealDetailActivity deal = show(DealDetailActivity.class, openRow(screen, 0));
        assertEquals(" ()", text(deal, R.id.common_detail2));
    }

    @Test
    public void aTypeWithNoRecordsEmptiesTheStatement() throws Exception {
        // The one cash-out record fills a group; filtering by the grid's item 5, a type with no
        // records, must clear the group and show the no-data layout.
        record("2", "提现", 5000, 0);
        IncomeStatementActivity screen = show(IncomeStatementActivity.class, new Intent());
        ExpandableListAdapter rows = ((IphoneTreeView) screen.findViewById(R.id.income_statement_iphonetreeview))
                .getExpandableListAdapter();
        assertEquals(1, rows.getGroupCount());
        screen.findViewById(R.id.title_tv_amount).performClick();
        // The filter opens as a popup window, so it is found through the application's latest
        // popup and not in the activity's views.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((GridView) popup.getContentView().findViewById(R.id.gv_tradetype)).performItemClick(null, 5, 5); // 手机充值
        waitUntil(() -> screen.findViewById(R.id.lay_income_statement_no_data).getVisibility() == View.VISIBLE);
        assertEquals(0, rows.getGroupCount());
    }

    @Test
    public void profitListTakesAnEmptyLastPage() throws Exception {
        // 20 friend trades fill exactly one page, so the footer refresh asks for a page that comes
        // back empty.
        for (int i = 0; i < 20; i++) {
            friendTrades(newPhone(), 100000, 600);
        }
        ProfitActivity screen = show(ProfitActivity.class, fromMainScreen(R.id.rl_wealth_profit));
        screen.onFooterRefresh(null);
        answered();
        // An empty page must not be treated as a failed reply, so no busy toast appears and the
        // list keeps its 20 rows.
        assertNotEquals(BUSY, String.valueOf(ShadowToast.getTextOfLatestToast()));
        ExpandableListAdapter rows = ((IphoneTreeView) screen.findViewById(R.id.treeview)).getExpandableListAdapter();
        assertEquals(20, rows.getChildrenCount(0));
    }

    @Test
    public void balanceListTakesAPageAfterAnEmptyFirstLoad() throws Exception {
        AccountBalanceActivity balance = show(AccountBalanceActivity.class, new Intent());
        // The first load finds no records and toasts that the account has no balance; records are
        // added only after that.
        waitUntil(() -> "账户无余额".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        for (int i = 0; i < 21; i++) {
            record("2", "提现", 100, 0);
        }
        balance.onFooterRefresh(null);
        ExpandableListAdapter rows = ((IphoneTreeView) balance.findViewById(R.id.income_statement_iphonetreeview))
                .getExpandableListAdapter();
        // Waits for either outcome so a busy toast fails the assertion at once instead of waiting
        // out the timeout. The refresh asks for the second page, which holds 1 of the 21 records.
        waitUntil(() -> rows.getGroupCount() == 1 || BUSY.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, rows.getGroupCount());
        assertEquals(1, rows.getChildrenCount(0));
    }

    @Test
    public void aPointsRowOfTheBalanceListOpensTheTradeDetail() throws Exception {
        record("6", "积分获得", 100, 0);
        AccountBalanceActivity balance = show(AccountBalanceActivity.class, new Intent());
        IphoneTreeView tree = (IphoneTreeView) balance.findViewById(R.id.income_statement_iphonetreeview);
        waitUntil(() -> tree.getExpandableListAdapter().getGroupCount() == 1);
        // The click goes to the lay_show view inside the row, which is the view that starts the
        // detail screen for a points row.
        tree.getExpandableListAdapter().getChildView(0, 0, false, null, tree).findViewById(R.id.lay_show).performClick();
        assertEquals(DealDetailActivity.class.getName(), shadowOf(balance).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waits until the request the screen just sent is answered: its progress dialog closes. */
    private static void answered() throws Exception {
        // The latest dialog is taken when the request has just been sent, so the wait follows that
        // progress dialog and not one opened later.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
    }
}
