/*
 * Pays an order from its detail screen using ShopTest's helpers. unpaidOrder opens the main
 * screen, adds an address and builds the detail of a new order. Each pay path follows started
 * screens through next until it returns to a fresh detail that still reads unpaid. The card path
 * refuses one ID number, binds the card for quick pay after a confirm, and lists it masked on the
 * next payment. The card form is also shown to unregister its finish receiver when it is destroyed
 * after an extra resume.
 */
package com.renvora.pay.activity;

import android.content.Intent;
import android.widget.ListView;

import com.renvora.deviceOrder.ShopTest;
import com.renvora.deviceOrder.activity.ShowOrderInfoActivity1;
import com.renvora.mpos.R;
import com.renvora.pay.alipay.AlipayActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying an order from its detail by bank card (quick pay) and by Alipay; the payment services answer unpaid. */
public class PaymentTest extends ShopTest {

    private ShowOrderInfoActivity1 unpaidOrder() throws Exception {
        mainScreen(2);
        addAddress();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowOrderInfoActivity1.class)
                .putExtra("ORDER_ID", order("G2", ""));
        ShowOrderInfoActivity1 detail = settle(open(intent));
        // A new order's detail starts with the card pay way, checked here by its label.
        expect("易宝支付", detail, R.id.tv_payway);
        return detail;
    }

    @Test
    public void aBankCardIsBoundForQuickPayOnRequestAndTheOrderStaysUnpaid() throws Exception {
        ShowOrderInfoActivity1 detail = unpaidOrder();
        click(detail, R.id.btn_pay);
        next(ChooseCardListActivity1.class);
        InputPayInfoActivity input = next(InputPayInfoActivity.class);
        type(input, R.id.et_name, "测试持卡人");
        type(input, R.id.et_id, "110105194912310021");
        type(input, R.id.et_card, "6222021234567890128");
        click(input, R.id.btn_submit);
        // The refused ID differs from the accepted one only in its last character.
        assertEquals("身份证号不对", ShadowToast.getTextOfLatestToast());
        type(input, R.id.et_id, "11010519491231002X");
        click(input, R.id.btn_submit);
        confirm("是否绑定该银行卡为快捷支付？");
        YeeBaoPayActivity page = next(YeeBaoPayActivity.class);
        // The quick pay page's URL is the server's pay path followed by the order id.
        assertEquals(serverUrl + "pay/" + detail.getIntent().getStringExtra("ORDER_ID"), YeeBaoPayActivity.getRes().getPAY_URL());
        // Finishing the pay page returns to a new detail that is still unpaid, and the card form
        // is finished as well.
        page.finish();
        expect("待付款", next(ShowOrderInfoActivity1.class), R.id.tv_status);
        assertTrue(input.isFinishing());

        detail = settle(open(detail.getIntent()));
        expect("待付款", detail, R.id.tv_status);
        click(detail, R.id.btn_pay);
        ListView cards = next(ChooseCardListActivity1.class).findViewById(R.id.lv_quick_card);
        waitUntil(() -> cards.getAdapter() != null);
        // On a second payment the bound card is listed with its bank and the number masked to the
        // last four digits, and picking it goes straight to the pay page without the form.
        assertEquals("中国工商银行\n6222***********0128\n", texts(cards.getAdapter().getView(0, null, cards)));
        cards.performItemClick(null, 0, 0);
        next(YeeBaoPayActivity.class);
    }

    /** Resumed again and then destroyed by the system, the card form leaves no receiver behind. */
    @Test
    public void theCardFormReleasesItsReceiverWhenDestroyed() throws Exception {
        click(unpaidOrder(), R.id.btn_pay);
        next(ChooseCardListActivity1.class);
        InputPayInfoActivity input = next(InputPayInfoActivity.class);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(input);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(input);
        // After the extra resume and the destroy, no receiver for ACTION_FINISH may stay
        // registered for the form.
        shadowOf(RuntimeEnvironment.getApplication()).assertNoBroadcastListenersOfActionRegistered(input, InputPayInfoActivity.ACTION_FINISH);
    }

    @Test
    public void alipaySaysTheOrderIsUnpaid() throws Exception {
        ShowOrderInfoActivity1 detail = unpaidOrder();
        click(detail, R.id.rl_payway);
        SelectPayWayActivity way = next(SelectPayWayActivity.class);
        ((ListView) way.findViewById(R.id.lv_payway)).performItemClick(null, 1, 1);
        click(way, R.id.btn_ok);
        back(detail, way);
        assertEquals("支付宝支付", text(detail, R.id.tv_payway));
        click(detail, R.id.btn_pay);
        next(AlipayActivity.class);
        // The second way's page reports the payment cancelled in a dialog, and confirming it
        // returns to a detail that is still unpaid.
        confirm("支付已取消，订单未支付\n您可以在我的订单中重新发起支付");
        expect("待付款", next(ShowOrderInfoActivity1.class), R.id.tv_status);
    }
}
