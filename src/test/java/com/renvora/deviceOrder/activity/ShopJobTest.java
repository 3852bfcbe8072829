/*
 * Runs a new user through the shop from the home tab. The first test orders the K100 reader,
 * checks that clearing the count resets the total to one unit, and picks WeChat as the way to pay.
 * The payment service answers unpaid, so a failure dialog appears and the order detail shows the
 * order still awaiting payment. The second test opens a good's detail and then walks the main
 * screen's views, checking that none of its pictures holds a recycled bitmap.
 */
package com.renvora.deviceOrder.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.renvora.deviceOrder.ShopTest;
import com.renvora.mpos.R;
import com.renvora.mpos.wxapi.WXPayEntryActivity;
import com.renvora.mpos.wxpay.WXPayActivity;
import com.renvora.pay.activity.SelectPayWayActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ShopJobTest extends ShopTest {

    /** Order a card reader from the home tab and pay by WeChat; the payment service answers unpaid, and the order says so. */
    @Test
    public void orderAReaderAndPayByWeChat() throws Exception {
        Activity main = mainScreen(0);
        addAddress();
        // The home tab tile that opens the goods list.
        click(main, R.id.module2_rl4);
        ListView goods = next(GoodsListActivity.class).findViewById(R.id.lv_good);
        waitUntil(() -> goods.getAdapter() != null);
        assertEquals(2, goods.getAdapter().getCount());
        goods.performItemClick(null, 0, 0);
        GoodsDetailActivity detail = next(GoodsDetailActivity.class);
        expect("￥299.00/台", detail, R.id.tv_total_price);
        click(detail, R.id.btn_com_buy);
        // For row 0 the generic create-order screen only passes on to the K100 screen.
        next(CreateOrderActivity.class);
        CreateOrderK100Activity order = next(CreateOrderK100Activity.class);
        assertEquals("K100 蓝牙刷卡器", text(order, R.id.tv_pos_name));
        expect("张三 13712345678", order, R.id.tv_name_phoneno);
        assertEquals("合计：￥299.00", text(order, R.id.tv_total_price));
        type(order, R.id.et_num, "3");
        type(order, R.id.et_num, "");
        assertEquals("合计：￥299.00", text(order, R.id.tv_total_price)); // clearing the count goes back to one

        click(order, R.id.rl_payway);
        SelectPayWayActivity way = next(SelectPayWayActivity.class);
        ((ListView) way.findViewById(R.id.lv_payway)).performItemClick(null, 2, 2);
        // Row 2 of the pay-way list is WeChat, as the label checked after back() shows.
        click(way, R.id.btn_ok);
        // The pay-way screen's choice reaches the order only through this result.
        back(order, way);
        assertEquals("微信支付", text(order, R.id.tv_payway));

        click(order, R.id.btn_commit);
        // Commit starts the WeChat pay screen, which in turn starts the entry screen that reports
        // the result.
        next(WXPayActivity.class);
        next(WXPayEntryActivity.class);
        // The payment service answers unpaid, so this dialog appears and then leads to the order
        // detail.
        confirm("支付失败！\n您可以在我的订单中重新发起支付");
        ShowOrderInfoActivity1 shown = next(ShowOrderInfoActivity1.class);
        expect("待付款", shown, R.id.tv_status);
        assertEquals("微信支付", text(shown, R.id.tv_payway));
        assertEquals("合计：￥299.00", text(shown, R.id.tv_money));
    }

    /** A good's detail shows its picture in three strips, and the main screen still draws after it. */
    @Test
    public void mainScreenDrawsAfterAGoodsDetail() throws Exception {
        // Kept so that its views can be checked after the detail screen has loaded its pictures.
        Activity main = mainScreen(0);
        click(main, R.id.module2_rl4);
        ListView goods = next(GoodsListActivity.class).findViewById(R.id.lv_good);
        waitUntil(() -> goods.getAdapter() != null);
        goods.performItemClick(null, 1, 1);
        ImageView strip = next(GoodsDetailActivity.class).findViewById(R.id.image_detail3);
        // Waits for the third strip, so all three are loaded before the main screen is walked.
        waitUntil(() -> strip.getDrawable() != null);
        assertDraws(main.getWindow().getDecorView());
    }

    /** A canvas refuses a recycled bitmap: no picture that the screen shows may be one. */
    private static void assertDraws(View v) {
        // Only bitmap drawables can be recycled; other drawables are skipped.
        if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
            assertFalse(v.toString(), ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().isRecycled());
        }
        // The loop runs only for view groups and descends into each child.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            assertDraws(((ViewGroup) v).getChildAt(i));
        }
    }
}
