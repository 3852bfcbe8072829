/*
 * Checks two shop paths against the seeded server, each starting from a new user on the home tab
 * with one address. In the first, a coupon worth the whole price brings the total to zero, and
 * committing the order leads straight to an order awaiting receipt, which the user then confirms.
 * In the second, an unpaid order made beforehand stops a new purchase, and cancelling that order
 * makes its coupon usable again. Both go through buy(), which walks from the goods list to the
 * create-order screen.
 */
package com.renvora.deviceOrder.activity;

import android.app.Activity;
import android.widget.ListView;

import com.elrinex.mpos.bean.CommandBean;
import com.renvora.deviceOrder.ShopTest;
import com.renvora.mpos.R;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Coupons on an order, an order that costs nothing, and the one unpaid order per reader. */
public class CouponOrderTest extends ShopTest {

    /**
     * Opens the goods list from the home tab tile, picks row goods, presses buy on its detail and
     * returns the create-order screen that follows.
     */
    private static CreateOrderActivity buy(Activity main, int goods) throws Exception {
        click(main, R.id.module2_rl4);
        ListView list = next(GoodsListActivity.class).findViewById(R.id.lv_good);
        // The adapter is set only once the goods arrive; clicking a row before that would hit
        // nothing.
        waitUntil(() -> list.getAdapter() != null);
        list.performItemClick(null, goods, goods);
        GoodsDetailActivity detail = next(GoodsDetailActivity.class);
        // A click on a disabled buy button would start no screen, so the test waits until the
        // detail has enabled it.
        waitUntil(() -> detail.findViewById(R.id.btn_com_buy).isEnabled());
        click(detail, R.id.btn_com_buy);
        return next(CreateOrderActivity.class);
    }

    @Test
    public void aCouponThatCoversThePriceShipsTheOrderAtOnce() throws Exception {
        Activity main = mainScreen(0);
        addAddress();
        coupon("Q1", 2000, "代金券");
        coupon("Q2", 19900, "免费券");
        buy(main, 1);
        // For row 1 the create-order screen passes on to this screen.
        CreateOrderActivity1 order = next(CreateOrderActivity1.class);
        assertEquals("合计：￥199.00", text(order, R.id.tv_total_price));
        type(order, R.id.et_num, "3");
        type(order, R.id.et_num, "");
        assertEquals("合计：￥199.00", text(order, R.id.tv_total_price)); // clearing the count goes back to one
        click(order, R.id.rl_privilege);
        PrivilegeActivity coupons = next(PrivilegeActivity.class);
        ListView rows = coupons.findViewById(R.id.my_coupons_activity_lv);
        waitUntil(() -> rows.getAdapter() != null);
        // Q1 is 2000 fen and Q2 is 19900 fen, which is ￥199.00 and equals the price, so the total
        // below drops to ￥0.00.
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(texts(rows.getAdapter().getView(1, null, rows)).startsWith("Q2\n2099-12-31\n￥199.00元\n免费券"));
        rows.performItemClick(null, 1, 1);
        waitUntil(coupons::isFinishing);
        back(order, coupons);
        assertEquals("199元免费券", text(order, R.id.tv_privilege_describe));
        assertEquals("合计：￥0.00", text(order, R.id.tv_total_price));
        click(order, R.id.btn_commit);

        // With nothing to pay, commit leads straight to the order detail and no pay screen is
        // started.
        ShowOrderInfoActivity1 detail = next(ShowOrderInfoActivity1.class);
        expect("待收货", detail, R.id.tv_status);
        assertTrue(text(detail, R.id.tv_express_info).startsWith("顺丰速运 SF"));
        click(detail, R.id.btn_confirm_receive);
        confirm("是否确认收货？");
        confirm("已确认收货");
        expect("已完成", detail, R.id.tv_status);
    }

    @Test
    public void anUnpaidOrderComesFirstAndCancellingItReturnsTheCoupon() throws Exception {
        Activity main = mainScreen(0);
        addAddress();
        coupon("Q1", 2000, "代金券");
        // Made through the server first, so that buy finds this unpaid order and points the user
        // to it.
        String id = order("G1", "Q1");
        buy(main, 0);
        confirm("您有一个未完成的订单，请前往处理！");
        ShowOrderInfoActivity1 detail = next(ShowOrderInfoActivity1.class);
        assertEquals(id, detail.getIntent().getStringExtra("ORDER_ID"));
        // G1's ￥299.00 less Q1's ￥20.00 gives ￥279.00.
        expect("合计：￥279.00", detail, R.id.tv_money);
        click(detail, R.id.btn_cancel);
        confirm("确定要取消订单吗？");
        confirm("订单已取消");
        // 179 is G2's 199 less the 20-yuan Q1, so after the cancel the coupon applies again.
        assertEquals(179.0, send(CommandBean.USECOUPONS, new JSONObject().put("CUSGIFTID", "Q1").put("GOODSID", "G2"))
                .getDouble("DISAMOUNT"), 0);
    }
}
