package com.renvora.deviceOrder.activity;

import android.app.Activity;
import android.widget.ListView;

import com.renvora.deviceOrder.ShopHost;
import com.renvora.mpos.R;
import com.renvora.mpos.wxapi.WXPayEntryActivity;
import com.renvora.mpos.wxpay.WXPayActivity;
import com.renvora.pay.activity.SelectPayWayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.renvora.deviceOrder.ShopHost.back;
import static com.renvora.deviceOrder.ShopHost.dialog;
import static com.renvora.deviceOrder.ShopHost.expect;
import static com.renvora.deviceOrder.ShopHost.mainScreen;
import static com.renvora.deviceOrder.ShopHost.next;
import static com.renvora.deviceOrder.ShopHost.press;
import static org.junit.Assert.assertEquals;

/** N22: order a card reader from the home tab and pay for it; the payment service answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobTest {

    @After
    public void tearDown() {
        ShopHost.stop();
    }

    @Test
    public void orderAReaderAndPayByWeChat() throws Exception {
        Activity main = mainScreen(0);
        ShopHost.addAddress();
        main.findViewById(R.id.module2_rl4).performClick();
        GoodsListActivity goods = next(GoodsListActivity.class);
        ListView list = goods.findViewById(R.id.lv_good);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        GoodsDetailActivity detail = next(GoodsDetailActivity.class);
        expect("￥299.00/台", detail, R.id.tv_total_price);
        detail.findViewById(R.id.btn_com_buy).performClick();
        next(CreateOrderActivity.class);
        CreateOrderK100Activity order = next(CreateOrderK100Activity.class);
        expect("K100 蓝牙刷卡器", order, R.id.tv_pos_name);
        expect("张三 13712345678", order, R.id.tv_name_phoneno);
        expect("合计：￥299.00", order, R.id.tv_total_price);

        order.findViewById(R.id.rl_payway).performClick();
        SelectPayWayActivity way = next(SelectPayWayActivity.class);
        ((ListView) way.findViewById(R.id.lv_payway)).performItemClick(null, 2, 2);
        way.findViewById(R.id.btn_ok).performClick();
        back(order, way);
        expect("微信支付", order, R.id.tv_payway);

        order.findViewById(R.id.btn_commit).performClick();
        next(WXPayActivity.class);
        next(WXPayEntryActivity.class);
        press(dialog("支付失败！\n您可以在我的订单中重新发起支付"), android.R.id.button1);
        ShowOrderInfoActivity1 shown = next(ShowOrderInfoActivity1.class);
        expect("待付款", shown, R.id.tv_status);
        expect("微信支付", shown, R.id.tv_payway);
        expect("合计：￥299.00", shown, R.id.tv_money);
    }
}
