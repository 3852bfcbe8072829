/*
 * Checks the device-order list reached from the mine tab, for a user with two orders made through
 * the server. The all tab lists both orders below a pull header. Opening the newer order,
 * cancelling it, and then switching to the cancelled tab shows the order there. Both rows() and
 * row() read the list fragments that the order screen's pager has created.
 */
package com.renvora.deviceOrder.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.pulltorefresh.library.PullToRefreshListView;
import com.renvora.chargePhone.activity.SelectOrderTypeActivity;
import com.renvora.deviceOrder.ShopTest;
import com.renvora.deviceOrder.fragment.AllOrderFragment;
import com.renvora.deviceOrder.fragment.BaseOrderFragment;
import com.renvora.deviceOrder.fragment.CanceledOrderFragment;
import com.renvora.mpos.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DeviceOrderJobTest extends ShopTest {

    /** The rows of a tab's order list; row 0 is the pull header. */
    private static ListView rows(DeviceOrderListActivity1 orders, Class<? extends BaseOrderFragment> tab) {
        // Finds the tab by its exact class, so a subclass of the given type would not match.
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == tab) {
                // The pull-to-refresh wrapper holds the plain ListView whose adapter the test
                // reads.
                return ((PullToRefreshListView) f.getView().findViewById(R.id.order_list)).getRefreshableView();
            }
        }
        // The fragment is only there once the pager has created that tab.
        throw new AssertionError(tab.getSimpleName() + " not shown");
    }

    private static String row(ListView rows, int i) {
        return texts(rows.getAdapter().getView(i, null, rows));
    }

    /** Device orders from the mine tab: the all and cancelled tabs, an order's detail, cancelling it. */
    @Test
    public void listOpenAndCancelAnOrder() throws Exception {
        Activity main = mainScreen(2);
        addAddress();
        order("G2", "");
        String id = order("G1", "");
        click(main, R.id.rl_my_orders);
        click(next(SelectOrderTypeActivity.class), R.id.rl_goods_order);
        DeviceOrderListActivity1 orders = next(DeviceOrderListActivity1.class);
        ListView all = rows(orders, AllOrderFragment.class);
        // Three rows: the pull header and the two orders.
        waitUntil(() -> all.getCount() == 3);
        // G1 was ordered last and appears in row 1, right under the header.
        assertTrue(row(all, 1), row(all, 1).startsWith("K100 蓝牙刷卡器（蓝色）\n订单号：" + id + "\n待付款\n共1件\n合计：￥299.00\n"));

        all.performItemClick(null, 1, 1);
        ShowOrderInfoActivity1 detail = next(ShowOrderInfoActivity1.class);
        expect("待付款", detail, R.id.tv_status);
        click(detail, R.id.btn_cancel);
        confirm("确定要取消订单吗？");
        confirm("订单已取消");
        expect("已取消", detail, R.id.tv_status);
        // The all tab's row changes only once the list has been loaded again after the cancel.
        waitUntil(() -> row(all, 1).contains("已取消"));
        ((ViewPager) orders.findViewById(R.id.viewpager)).setCurrentItem(3);
        // Switches the pager to index 3, the cancelled tab, and lets its list request come back
        // before rows() looks it up.
        settle(orders);
        ListView cancelled = rows(orders, CanceledOrderFragment.class);
        // The pull header plus the one cancelled order.
        waitUntil(() -> cancelled.getCount() == 2);
        assertTrue(row(cancelled, 1), row(cancelled, 1).contains(id));
    }
}
