package com.renvora.deviceOrder;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the shop, order and address jobs: the server stand-in with the app pointed at it
 * (as the start screen does with the server list), a user registered and logged in by the app's own
 * background login, and steps through the screens the app starts.
 */
public final class ShopHost {
    public static final String PHONE = "13912345678";
    public static StubServer server;

    private ShopHost() {
    }

    /** Starts the server, registers {@link #PHONE} and logs in; returns the main screen on tab {@code index}. */
    public static Activity mainScreen(int index) throws Exception {
        BaseActivity.mStackList.clear();                     // screens of the tests before (static, as in one process)
        server = StubServer.start(0);
        VolleyHelper.setInitUrl(server.baseUrl());
        String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest("abc12345".getBytes("UTF-8"))).toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        send(CommandBean.GET_IDENTCODE, new JSONObject().put("USERMP", PHONE).put("IDENTTYPE", 1));
        send(CommandBean.USER_REGISTER, new JSONObject().put("USERMP", PHONE).put("USERPWD", Util.MD5str2Base64(md5))
                .put("CAPTCHA", StubServer.lastCode(PHONE)));
        AccountManager.getInstance().setUserName(PHONE);
        AccountManager.getInstance().setUserPwd(md5);
        BaseApp.loginFromBackground(app(), false, true);
        Intent main = waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(app()).getNextStartedActivity();
            }
        });
        main.putExtra("INDEX", index);
        return show(Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main)
                .setup().get());
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** A shipping address of the logged-in user: 张三, 北京市 北京市 朝阳区 建国路1号. */
    public static void addAddress() throws Exception {
        send(CommandBean.ADDR_ADD, new JSONObject().put("USERMP", PHONE).put("ADDRESS_DETAIL", "建国路1号")
                .put("PROVINCE", "110000").put("CITY", "110100").put("DISTRICT", "110105")
                .put("ACCEPT_PERSON", "张三").put("PHONE", "13712345678"));
    }

    /** Orders one reader to the first address, to be paid by bank card, as the create-order screen does; returns the order id. */
    public static String order(String goodsId, String coupon) throws Exception {
        String addresses = send(CommandBean.ADDR, new JSONObject().put("USERMP", PHONE)).getString("ADDR");
        int address = new org.json.JSONArray(addresses).getJSONObject(0).getInt("ADDRESS_ID");
        return send(CommandBean.PAYORDER, new JSONObject().put("USERMP", PHONE).put("GOODSID", goodsId).put("CUSGIFTID", coupon)
                .put("NUM", 1).put("ACTID", 1).put("PAY_MODE", 1).put("ADDRESS_ID", address)).getString("ORDERID");
    }

    /** Sends a command as the app does and returns the reply body; fails on an error reply. */
    public static JSONObject send(int command, JSONObject body) throws Exception {
        final JSONObject[] reply = new JSONObject[1];
        final String[] error = new String[1];
        VolleyHelper.getInstance().addSSLTask(WebJsonHelper.webJson(command, body), new VolleyCallBack() {
            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject b) {
                reply[0] = b;
            }

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                error[0] = RetCode + " " + ErrorMsg;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply[0] != null || error[0] != null ? true : null;
            }
        });
        if (error[0] != null) {
            fail("command 0x" + Integer.toHexString(command) + ": " + error[0]);
        }
        return reply[0];
    }

    /** Runs the main looper (answers come from the network threads) until the call gives non-null. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(getMainLooper()).idle();
            T t = condition.call();
            if (t != null) {
                return t;
            }
            Thread.sleep(25);
        }
        fail("timed out");
        return null;
    }

    /** Lets the screen's requests come back. */
    public static <T extends Activity> T show(T activity) throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** The next screen the app started, which must be of the given class, started and shown. */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        Intent intent = waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(app()).getNextStartedActivity();
            }
        });
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return show(Robolectric.buildActivity(type, intent).setup().get());
    }

    /** Hands the finished child's result to the screen that started it. */
    public static void back(Activity parent, Activity child) throws Exception {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        show(parent);
    }

    /** The dialog on screen that says the message. */
    public static Dialog dialog(final String message) throws Exception {
        return waitFor(new Callable<Dialog>() {
            @Override
            public Dialog call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    View text = d.findViewById(android.R.id.message);
                    if (d.isShowing() && text instanceof TextView && message.equals(((TextView) text).getText().toString())) {
                        return d;
                    }
                }
                return null;
            }
        });
    }

    /** Presses the dialog's button (android.R.id.button1 is the positive one). */
    public static void press(Dialog d, int button) throws Exception {
        View b = d.findViewById(button);
        assertNotNull(b);
        b.performClick();
        shadowOf(getMainLooper()).idle();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the view shows the text (answers may still be on their way). */
    public static void expect(String expected, final Activity a, final int id) throws Exception {
        for (int i = 0; i < 200 && !expected.equals(text(a, id)); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(expected, text(a, id));
    }

    /** Every text the screen shows, one per line. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
