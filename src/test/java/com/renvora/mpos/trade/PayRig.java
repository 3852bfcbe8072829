package com.renvora.mpos.trade;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import cn.passguard.PassGuardEdit;

import com.renvora.mpos.R;
import com.renvora.mpos.moduleimpl.pay.pindialog.PassGuardPinBoardDialog;
import com.renvora.mpos.trade.inputamount.InputAmountActivity;
import com.renvora.mpos.trade.sign.SignActivity;

import com.renvora.mpos.bean.response.SmsCodeResponse;
import com.renvora.mpos.common.SpKeys;
import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.http.config.ApiRouter;
import com.renvora.mpos.http.consumer.DataFunction;
import com.landicorp.mpos.jialian.JiaLianReader;
import com.renvora.mpos.moduleimpl.pay.PosUtils;
import com.renvora.mpos.moduleimpl.pay.TradeHelper;
import com.renvora.mpos.moduleimpl.pay.bluetooth.BluetoothHelper;
import com.renvora.mpos.moduleimpl.pay.payutil.BusinessConfig;
import com.renvora.mpos.ui.login.LoginHelper;
import com.renvora.mpos.util.SpUtils;
import com.renvora.mpos.weex.WXPageActivity;
import com.renvora.mpos.weex.constant.WxConstants;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import testreader.TestReader;

import static org.robolectric.Shadows.shadowOf;

/**
 * A logged-in merchant of the Weex app against the server stand-in, with Bluetooth on, a location fix, and a page
 * (WXPageActivity) that calls native modules as JS would. Screens the app starts are built in the host and kept.
 */
final class PayRig {
    static final String SERVER_CARD = "6222021234567890128";
    private static StubServer server;

    final Application app = RuntimeEnvironment.getApplication();
    final WXPageActivity page;
    final WXSDKInstance instance;
    final List<String> replies = new CopyOnWriteArrayList<>();
    final List<Activity> screens = new ArrayList<>();
    /** The payment code the camera sees when the app scans. */
    String scanned;
    private final java.util.Map<Activity, Object[]> askers = new java.util.LinkedHashMap<>();
    private final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

    PayRig() throws Exception {
        // the host makes a new Application for each test; singletons bound to the last one start afresh
        reset(BluetoothHelper.class, "mInstance");
        reset(PosUtils.class, "smit");
        reset(PosUtils.class, "tyDeviceApi");
        reset(PosUtils.class, "jlreader");
        reset(JiaLianReader.class, "mJLPReader");
        reset(JlDeviceEngine.class, "deviceEngine");
        reset(BusinessConfig.class, "instance");
        reset(TradeHelper.class, "mInstance");
        for (TestReader.Family f : TestReader.Family.values()) {
            TestReader.get().disconnect(f);
        }
        testreader.XgdDevice.get().detach();
        org.scf4a.ConnSession.getInstance().setIsConnected(false);
        if (server == null) {
            StringBuilder readers = new StringBuilder();
            for (TestReader.Family f : TestReader.Family.values()) {
                readers.append(TestReader.get().serial(f)).append(',');
            }
            System.setProperty("stub.readers", readers.toString());
            System.setProperty("stub.qr.delay.ms", "500");
            server = StubServer.start(0);
        }
        org.robolectric.shadows.ShadowLog.stream = System.out;
        SpUtils.setPrefString(SpKeys.KEY_SERVER, server.baseUrl());
        WxConstants.updateUrl();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TestReader.get().card().pan = SERVER_CARD;

        page = Robolectric.buildActivity(WXPageActivity.class, new Intent(app, WXPageActivity.class)).setup().get();
        instance = new WXSDKInstance(page);
        login("139" + (10000000 + (int) (Math.random() * 89999999)));
        shadowOf(app).clearNextStartedActivities();
    }

    private void login(String phone) throws Exception {
        String body = "{\"verify_type\":\"7\",\"captcha_type\":\"1\",\"user_mp\":\"" + phone + "\"}";
        List<String> token = new ArrayList<>();
        HttpClient.request(ApiRouter.getUrlWithModuleApi("user", "h/user-srv/captcha"), body)
                .map(new DataFunction<SmsCodeResponse>() {
                }).subscribe(sms -> token.add(sms.getToken_id()));
        pump(() -> !token.isEmpty());
        LoginHelper.with(page).loginSms(phone, StubServer.lastCode(phone), token.get(0));
        pump(() -> LoginHelper.isLoginStatus() && !android.text.TextUtils.isEmpty(com.renvora.mpos.database.Repository.getInstance().getUserId()));
    }

    private static void reset(Class<?> type, String field) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The reader of a family bonded with the phone and stored as the merchant's reader. */
    void useReader(TestReader.Family family) {
        TestReader.get().pair(family);
        PosUtils.setPosn(TestReader.get().serial(family));
    }

    /** Calls module.method(args..., callback) as the page would; the replies are collected. */
    void call(String module, String method, Object... args) throws Exception {
        Object[] all = java.util.Arrays.copyOf(args, args.length + 1);
        all[args.length] = new JSCallback() {
            @Override
            public void invoke(Object data) {
                replies.add(String.valueOf(data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                replies.add(String.valueOf(data));
            }
        };
        WXSDKEngine.callModuleMethod(instance, module, method, all);
    }

    /** Runs the main looper (and lets the network threads work) until the condition holds. */
    void pump(BooleanSupplier until) {
        long end = System.currentTimeMillis() + 30000;
        while (!until.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; replies " + replies + ", screens " + screens);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            launchStarted();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Builds each Activity and Service the app has started since the last call. */
    @SuppressWarnings("unchecked")
    void launchStarted() {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            try {
                Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(service.getComponent().getClassName()),
                        service).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Activity starter : starters()) {
            Intent next;
            while ((next = shadowOf(starter).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) {
                    continue;
                }
                if (scanned != null && next.getComponent().getClassName().endsWith(".CaptureActivity")) {
                    next.putExtra("data", scanned); // what the camera sees
                }
                try {
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
                    Activity screen = controller.get();
                    controllers.put(screen, controller);
                    screens.add(screen);
                    askers.put(screen, new Object[] {starter, next});
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                try {
                    screens.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()),
                            next).setup().get());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // a finished screen's result goes back to the screen that started it for one
        for (java.util.Iterator<java.util.Map.Entry<Activity, Object[]>> it = askers.entrySet().iterator(); it.hasNext(); ) {
            java.util.Map.Entry<Activity, Object[]> e = it.next();
            if (e.getKey().isFinishing()) {
                it.remove();
                Activity starter = (Activity) e.getValue()[0];
                try {
                    shadowOf(starter).receiveResult((Intent) e.getValue()[1], shadowOf(e.getKey()).getResultCode(),
                            shadowOf(e.getKey()).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without asking for a result
                }
            }
        }
    }

    private List<Activity> starters() {
        List<Activity> all = new ArrayList<>();
        all.add(page);
        all.addAll(screens);
        return all;
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T screen(Class<T> type) {
        for (int k = screens.size() - 1; k >= 0; k--) {
            if (type.isInstance(screens.get(k))) {
                return (T) screens.get(k);
            }
        }
        return null;
    }

    /** The PIN pad shown for the card, or null. */
    static PassGuardPinBoardDialog pinPad() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof PassGuardPinBoardDialog && d.isShowing() ? (PassGuardPinBoardDialog) d : null;
    }

    /** Types the PIN on the phone's pad and confirms it (cancels it when pin is null). */
    void enterPin(String pin) {
        pump(() -> pinPad() != null);
        PassGuardPinBoardDialog pad = pinPad();
        if (pin == null) {
            pad.findViewById(R.id.btn_pass_guard_cancel).performClick();
        } else {
            ((PassGuardEdit) pad.findViewById(R.id.passguardedit1)).setText(pin);
            pad.findViewById(R.id.btn_pass_guard_ok).performClick();
        }
    }

    /** Signs the slip on the signature screen and confirms it. */
    void sign() {
        pump(() -> screen(SignActivity.class) != null);
        SignActivity sign = screen(SignActivity.class);
        View pad = sign.findViewById(R.id.draw_view);
        pump(() -> pad.getHeight() > 0);
        pad.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(pad.getWidth(), 1),
                Math.max(pad.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
        sign.findViewById(R.id.btn_ok).performClick();
    }

    /** Waits for the page's answer and returns it as JSON. */
    JSONObject reply() throws Exception {
        pump(() -> !replies.isEmpty());
        return new JSONObject(replies.get(replies.size() - 1));
    }

    /** Types an amount in yuan on the amount screen and confirms it. */
    void enterAmount(String yuan) {
        pump(() -> screen(InputAmountActivity.class) != null);
        InputAmountActivity screen = screen(InputAmountActivity.class);
        ((android.widget.EditText) screen.findViewById(R.id.enter_money_et)).setText(yuan);
        screen.findViewById(R.id.btn_submit).performClick();
    }

    /** Holds the test card to the phone while the screen reads contactless cards. */
    void tapCard(Activity screen) {
        android.os.Bundle[] extras = {new android.os.Bundle()};
        android.nfc.Tag tag = android.nfc.Tag.createMockTag(new byte[] {1, 2, 3, 4},
                new int[] {android.nfc.tech.TagTechnology.ISO_DEP}, extras, 0);
        controllers.get(screen).newIntent(new Intent(android.nfc.NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(android.nfc.NfcAdapter.EXTRA_TAG, tag));
    }

    String lastReply() {
        return replies.isEmpty() ? null : replies.get(replies.size() - 1);
    }
}
