package com.renvora.pay.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.renvora.deviceOrder.ShopHost;
import com.renvora.deviceOrder.activity.ShowOrderInfoActivity1;
import com.renvora.mpos.R;
import com.renvora.pay.alipay.AlipayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.renvora.deviceOrder.ShopHost.app;
import static com.renvora.deviceOrder.ShopHost.back;
import static com.renvora.deviceOrder.ShopHost.dialog;
import static com.renvora.deviceOrder.ShopHost.expect;
import static com.renvora.deviceOrder.ShopHost.mainScreen;
import static com.renvora.deviceOrder.ShopHost.next;
import static com.renvora.deviceOrder.ShopHost.press;
import static com.renvora.deviceOrder.ShopHost.show;
import static com.renvora.deviceOrder.ShopHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Paying an order again from its detail: by bank card (quick pay) and by Alipay; the payment services answer unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @After
    public void tearDown() {
        ShopHost.stop();
    }

    private static ShowOrderInfoActivity1 unpaidOrder() throws Exception {
        mainScreen(2);
        ShopHost.addAddress();
        Intent intent = new Intent(app(), ShowOrderInfoActivity1.class).putExtra("ORDER_ID", ShopHost.order("G2", ""));
        ShowOrderInfoActivity1 detail = show(Robolectric.buildActivity(ShowOrderInfoActivity1.class, intent).setup().get());
        expect("易宝支付", detail, R.id.tv_payway);
        return detail;
    }

    @Test
    public void aBankCardIsBoundForQuickPayOnRequestAndTheOrderStaysUnpaid() throws Exception {
        ShowOrderInfoActivity1 detail = unpaidOrder();
        detail.findViewById(R.id.btn_pay).performClick();
        next(ChooseCardListActivity1.class);
        InputPayInfoActivity input = next(InputPayInfoActivity.class);
        ((EditText) input.findViewById(R.id.et_name)).setText("测试持卡人");
        ((EditText) input.findViewById(R.id.et_id)).setText("110105194912310021");
        ((EditText) input.findViewById(R.id.et_card)).setText("6222021234567890128");
        input.findViewById(R.id.btn_submit).performClick();
        assertEquals("身份证号不对", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.et_id)).setText("11010519491231002X");
        input.findViewById(R.id.btn_submit).performClick();
        press(dialog("是否绑定该银行卡为快捷支付？"), android.R.id.button1);
        YeeBaoPayActivity page = next(YeeBaoPayActivity.class);
        assertEquals(ShopHost.server.baseUrl() + "pay/" + detail.getIntent().getStringExtra("ORDER_ID"), YeeBaoPayActivity.getRes().getPAY_URL());
        page.finish();
        show(input);
        assertTrue(input.isFinishing());
        expect("待付款", next(ShowOrderInfoActivity1.class), R.id.tv_status);

        detail = show(Robolectric.buildActivity(ShowOrderInfoActivity1.class, detail.getIntent()).setup().get());
        detail.findViewById(R.id.btn_pay).performClick();
        ListView cards = next(ChooseCardListActivity1.class).findViewById(R.id.lv_quick_card);
        assertEquals(1, cards.getAdapter().getCount());
        assertEquals("中国工商银行\n6222***********0128\n", texts(cards.getAdapter().getView(0, null, cards)));
        cards.performItemClick(null, 0, 0);
        next(YeeBaoPayActivity.class);
    }

    @Test
    public void alipaySaysTheOrderIsUnpaid() throws Exception {
        ShowOrderInfoActivity1 detail = unpaidOrder();
        detail.findViewById(R.id.rl_payway).performClick();
        SelectPayWayActivity way = next(SelectPayWayActivity.class);
        ((ListView) way.findViewById(R.id.lv_payway)).performItemClick(null, 1, 1);
        way.findViewById(R.id.btn_ok).performClick();
        back(detail, way);
        expect("支付宝支付", detail, R.id.tv_payway);
        detail.findViewById(R.id.btn_pay).performClick();
        next(AlipayActivity.class);
        press(dialog("支付已取消，订单未支付\n您可以在我的订单中重新发起支付"), android.R.id.button1);
        expect("待付款", next(ShowOrderInfoActivity1.class), R.id.tv_status);
    }
}
