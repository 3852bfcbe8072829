package com.renvora.deviceOrder.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.pulltorefresh.library.PullToRefreshListView;
import com.renvora.chargePhone.activity.SelectOrderTypeActivity;
import com.renvora.deviceOrder.ShopHost;
import com.renvora.deviceOrder.fragment.AllOrderFragment;
import com.renvora.deviceOrder.fragment.BaseOrderFragment;
import com.renvora.deviceOrder.fragment.CanceledOrderFragment;
import com.renvora.mpos.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.renvora.deviceOrder.ShopHost.dialog;
import static com.renvora.deviceOrder.ShopHost.expect;
import static com.renvora.deviceOrder.ShopHost.mainScreen;
import static com.renvora.deviceOrder.ShopHost.next;
import static com.renvora.deviceOrder.ShopHost.press;
import static com.renvora.deviceOrder.ShopHost.show;
import static com.renvora.deviceOrder.ShopHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** N23: device orders from the mine tab, with the order tabs, the detail and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class DeviceOrderJobTest {

    @After
    public void tearDown() {
        ShopHost.stop();
    }

    /** The rows of the tab's order list; row 0 is the pull header. */
    static ListView rows(FragmentActivity orders, Class<? extends BaseOrderFragment> tab) {
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == tab) {
                return ((PullToRefreshListView) f.getView().findViewById(R.id.order_list)).getRefreshableView();
            }
        }
        throw new AssertionError(tab.getSimpleName() + " not shown");
    }

    static String row(ListView rows, int i) {
        return texts(rows.getAdapter().getView(i, null, rows));
    }

    @Test
    public void listOpenAndCancelAnOrder() throws Exception {
        Activity main = mainScreen(2);
        ShopHost.addAddress();
        ShopHost.order("G2", "");
        String id = ShopHost.order("G1", "");
        main.findViewById(R.id.rl_my_orders).performClick();
        next(SelectOrderTypeActivity.class).findViewById(R.id.rl_goods_order).performClick();
        DeviceOrderListActivity1 orders = next(DeviceOrderListActivity1.class);
        ListView all = rows(orders, AllOrderFragment.class);
        assertEquals(3, all.getCount());
        assertTrue(row(all, 1), row(all, 1).startsWith("K100 蓝牙刷卡器（蓝色）\n订单号：" + id + "\n待付款\n共1件\n合计：￥299.00\n"));

        all.performItemClick(null, 1, 1);
        ShowOrderInfoActivity1 detail = next(ShowOrderInfoActivity1.class);
        expect("待付款", detail, R.id.tv_status);
        detail.findViewById(R.id.btn_cancel).performClick();
        press(dialog("确定要取消订单吗？"), android.R.id.button1);
        press(dialog("订单已取消"), android.R.id.button1);
        expect("已取消", detail, R.id.tv_status);
        show(orders);
        assertTrue(row(all, 1), row(all, 1).contains("已取消"));
        ((ViewPager) orders.findViewById(R.id.viewpager)).setCurrentItem(3);
        show(orders);
        ListView cancelled = rows(orders, CanceledOrderFragment.class);
        assertEquals(2, cancelled.getCount());
        assertTrue(row(cancelled, 1), row(cancelled, 1).contains(id));
    }
}
