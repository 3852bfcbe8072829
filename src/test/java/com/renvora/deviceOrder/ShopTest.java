package com.renvora.deviceOrder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinex.mpos.bean.CommandBean;
import com.renvora.base.NativeAppTest;
import com.renvora.main.MainFragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ShopSeed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the shop, order and address tests share: a user registered and logged in on the main screen,
 * the user's address, orders and coupons, and steps through the screens the app starts.
 */
public abstract class ShopTest extends NativeAppTest {

    protected String phone;

    /** Registers and logs in a new user; returns the main screen on tab {@code index} (0 home, 2 mine). */
    protected Activity mainScreen(int index) throws Exception {
        phone = newPhone();
        register(phone, "abc12345");
        logIn(phone, "abc12345");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class).putExtra("INDEX", index);
        return settle(open(intent));
    }

    /** A shipping address of the user: 张三, 北京市 北京市 朝阳区 建国路1号. */
    protected void addAddress() throws Exception {
        send(CommandBean.ADDR_ADD, new JSONObject().put("USERMP", phone).put("ADDRESS_DETAIL", "建国路1号")
                .put("PROVINCE", "110000").put("CITY", "110100").put("DISTRICT", "110105")
                .put("ACCEPT_PERSON", "张三").put("PHONE", "13712345678"));
    }

    /** Orders one reader to the first address, to be paid by bank card, as the create-order screens do; returns the order id. */
    protected String order(String goodsId, String coupon) throws Exception {
        int address = new JSONArray(send(CommandBean.ADDR, new JSONObject().put("USERMP", phone)).getString("ADDR"))
                .getJSONObject(0).getInt("ADDRESS_ID");
        return send(CommandBean.PAYORDER, new JSONObject().put("USERMP", phone).put("GOODSID", goodsId).put("CUSGIFTID", coupon)
                .put("NUM", 1).put("ACTID", 1).put("PAY_MODE", 1).put("ADDRESS_ID", address)).getString("ORDERID");
    }

    /** Gives the user a coupon worth {@code fen}. */
    protected void coupon(String id, long fen, String kind) throws Exception {
        ShopSeed.coupon(server, phone, id, fen, kind);
    }

    /** Lets the screen's requests come back. */
    protected static <T extends Activity> T settle(T activity) {
        idleFor(500);
        return activity;
    }

    /** The next screen the app started, which must be of the given class, started and shown. */
    protected static <T extends Activity> T next(Class<T> type) throws Exception {
        Intent intent = waitForScreen(null);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return settle(NativeAppTest.<T>open(intent));
    }

    /** Hands the finished child's result to the screen that started it. */
    protected static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle(parent);
    }

    /** Waits for the dialog that says the message and presses its positive button. */
    protected static void confirm(final String message) throws Exception {
        final Dialog[] shown = new Dialog[1];
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                View text = d.findViewById(android.R.id.message);
                if (d.isShowing() && text instanceof TextView && message.equals(((TextView) text).getText().toString())) {
                    shown[0] = d;
                }
            }
            return shown[0] != null;
        });
        shown[0].findViewById(android.R.id.button1).performClick();
        idleFor(20);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the view shows the text (answers may still be on their way). */
    protected static void expect(String expected, Activity a, int id) throws Exception {
        try {
            waitUntil(() -> expected.equals(text(a, id)));
        } catch (AssertionError timedOut) {
            assertEquals(expected, text(a, id));
        }
    }

    /** Every text the view shows, one per line. */
    protected static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
