package com.renvora.deviceOrder.activity;

import android.app.Activity;
import android.widget.ListView;

import com.elrinex.mpos.bean.CommandBean;
import com.renvora.deviceOrder.ShopHost;
import com.renvora.mpos.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ShopSeed;

import static com.renvora.deviceOrder.ShopHost.back;
import static com.renvora.deviceOrder.ShopHost.dialog;
import static com.renvora.deviceOrder.ShopHost.expect;
import static com.renvora.deviceOrder.ShopHost.mainScreen;
import static com.renvora.deviceOrder.ShopHost.next;
import static com.renvora.deviceOrder.ShopHost.press;
import static com.renvora.deviceOrder.ShopHost.send;
import static com.renvora.deviceOrder.ShopHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Coupons on an order, an order that costs nothing, and the one unpaid order per reader. */
@RunWith(RobolectricTestRunner.class)
public class CouponOrderTest {

    @After
    public void tearDown() {
        ShopHost.stop();
    }

    private static CreateOrderActivity buy(Activity main, int goods) throws Exception {
        main.findViewById(R.id.module2_rl4).performClick();
        ListView list = next(GoodsListActivity.class).findViewById(R.id.lv_good);
        list.performItemClick(null, goods, goods);
        next(GoodsDetailActivity.class).findViewById(R.id.btn_com_buy).performClick();
        return next(CreateOrderActivity.class);
    }

    @Test
    public void aCouponThatCoversThePriceShipsTheOrderAtOnce() throws Exception {
        Activity main = mainScreen(0);
        ShopHost.addAddress();
        ShopSeed.coupon(ShopHost.server, ShopHost.PHONE, "Q1", 2000, "代金券");
        ShopSeed.coupon(ShopHost.server, ShopHost.PHONE, "Q2", 19900, "免费券");
        buy(main, 1);
        CreateOrderActivity1 order = next(CreateOrderActivity1.class);
        expect("合计：￥199.00", order, R.id.tv_total_price);
        order.findViewById(R.id.rl_privilege).performClick();
        PrivilegeActivity coupons = next(PrivilegeActivity.class);
        ListView rows = coupons.findViewById(R.id.my_coupons_activity_lv);
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(texts(rows.getAdapter().getView(1, null, rows)).startsWith("Q2\n2099-12-31\n￥199.00元\n免费券"));
        rows.performItemClick(null, 1, 1);
        ShopHost.show(coupons);
        back(order, coupons);
        expect("199元免费券", order, R.id.tv_privilege_describe);
        expect("合计：￥0.00", order, R.id.tv_total_price);
        order.findViewById(R.id.btn_commit).performClick();

        ShowOrderInfoActivity1 detail = next(ShowOrderInfoActivity1.class);
        expect("待收货", detail, R.id.tv_status);
        assertTrue(ShopHost.text(detail, R.id.tv_express_info).startsWith("顺丰速运 SF"));
        detail.findViewById(R.id.btn_confirm_receive).performClick();
        press(dialog("是否确认收货？"), android.R.id.button1);
        press(dialog("已确认收货"), android.R.id.button1);
        expect("已完成", detail, R.id.tv_status);
    }

    @Test
    public void anUnpaidOrderComesFirstAndCancellingItReturnsTheCoupon() throws Exception {
        Activity main = mainScreen(0);
        ShopHost.addAddress();
        ShopSeed.coupon(ShopHost.server, ShopHost.PHONE, "Q1", 2000, "代金券");
        String id = ShopHost.order("G1", "Q1");
        buy(main, 0);
        press(dialog("您有一个未完成的订单，请前往处理！"), android.R.id.button1);
        ShowOrderInfoActivity1 detail = next(ShowOrderInfoActivity1.class);
        assertEquals(id, detail.getIntent().getStringExtra("ORDER_ID"));
        expect("合计：￥279.00", detail, R.id.tv_money);
        detail.findViewById(R.id.btn_cancel).performClick();
        press(dialog("确定要取消订单吗？"), android.R.id.button1);
        press(dialog("订单已取消"), android.R.id.button1);
        assertEquals(179.0, send(CommandBean.USECOUPONS, new JSONObject().put("CUSGIFTID", "Q1").put("GOODSID", "G2"))
                .getDouble("DISAMOUNT"), 0);
    }
}
