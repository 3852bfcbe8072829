package com.renvora.profit;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.renvora.mpos.R;
import com.renvora.profit.view.IphoneTreeView;

import org.junit.Test;

import stubserver.MoneyAppTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** N17: income statement with paging and the detail screens, profit list, balance screens. */
public class StatementTest extends MoneyAppTest {

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Clicks a row of the statement and returns the detail screen it starts. */
    private static Intent openRow(Activity screen, int child) {
        IphoneTreeView tree = (IphoneTreeView) screen.findViewById(R.id.income_statement_iphonetreeview);
        tree.getExpandableListAdapter().getChildView(0, child, false, null, tree).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void statementPagesAndOpensTheTradeDetail() throws Exception {
        for (int i = 0; i < 21; i++) {
            trade(10000, 60);
        }
        Intent statement = fromMainScreen(R.id.rl_wealth_bill);
        IncomeStatementActivity screen = show(IncomeStatementActivity.class, statement);
        ExpandableListAdapter rows = ((IphoneTreeView) screen.findViewById(R.id.income_statement_iphonetreeview))
                .getExpandableListAdapter();
        assertEquals(20, rows.getChildrenCount(0));
        screen.onFooterRefresh(null);
        waitUntil(() -> rows.getChildrenCount(0) == 21);
        assertEquals(1, rows.getGroupCount());

        Intent detail = openRow(screen, 0);
        assertEquals(DealDetailActivity.class.getName(), detail.getComponent().getClassName());
        DealDetailActivity deal = show(DealDetailActivity.class, detail);
        assertEquals("+99.40", text(deal, R.id.common_act_price));
        assertEquals("中国工商银行 (0128)", text(deal, R.id.common_detail2));
    }

    @Test
    public void eachRecordTypeOpensItsOwnDetailScreenAndTheFilterKeepsOneType() throws Exception {
        record("5", "话费充值", 4975, 0);
        record("3", "交易分润", 12, 0);
        record("2", "提现", 5000, 0);
        IncomeStatementActivity screen = show(IncomeStatementActivity.class, new Intent());
        assertEquals(CashOutDetailActivity.class.getName(), openRow(screen, 0).getComponent().getClassName());
        assertEquals(GainDetailActivity.class.getName(), openRow(screen, 1).getComponent().getClassName());
        Intent phone = openRow(screen, 2);
        assertEquals(Charge_PhoneActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals("-49.75", text(show(Charge_PhoneActivity.class, phone), R.id.common_act_price));

        IncomeStatementActivity cashOuts = show(IncomeStatementActivity.class, new Intent().putExtra("FLAG", 2));
        ExpandableListAdapter rows = ((IphoneTreeView) cashOuts.findViewById(R.id.income_statement_iphonetreeview))
                .getExpandableListAdapter();
        assertEquals(1, rows.getChildrenCount(0));
    }

    @Test
    public void profitListShowsTheShareOfAFriendsTrade() throws Exception {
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
}
