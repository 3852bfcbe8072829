package com.renvora.mpos.trade;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.passguard.PassGuardEdit;

import com.landicorp.mpos.jialian.JiaLianReader;
import com.renvora.mpos.R;
import com.renvora.mpos.WeexTestSupport;
import com.renvora.mpos.common.Constant;
import com.renvora.mpos.moduleimpl.pay.PosUtils;
import com.renvora.mpos.moduleimpl.pay.TradeHelper;
import com.renvora.mpos.moduleimpl.pay.bluetooth.BluetoothHelper;
import com.renvora.mpos.moduleimpl.pay.payutil.BusinessConfig;
import com.renvora.mpos.moduleimpl.pay.pindialog.PassGuardPinBoardDialog;
import com.renvora.mpos.trade.inputamount.InputAmountActivity;
import com.renvora.mpos.trade.sign.SignActivity;
import com.renvora.mpos.weex.WeexPageTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import testreader.TestReader;
import testreader.XgdDevice;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for payments: a merchant logged in on a Weex page, with Bluetooth on, a location fix and the
 * server knowing the test reader of every family and the test card. Screens the app starts are built in the host
 * as it starts them, and a finished screen's result goes back to the screen that asked for it before it is destroyed.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class PayTest extends WeexPageTest {
    static {
        System.setProperty("stub.qr.delay.ms", "500");
    }

    protected final List<Activity> screens = new ArrayList<>();
    /** The payment code the camera sees when the app scans. */
    protected String scanned;
    private final Map<Activity, Object[]> askers = new LinkedHashMap<>();
    private final List<Object[]> asked = new ArrayList<>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    @Before
    public void logInMerchant() throws Exception {
        // the host makes a new Application for each test: singletons bound to the last one start afresh
        reset(BluetoothHelper.class, "mInstance");
        reset(PosUtils.class, "smit");
        reset(PosUtils.class, "tyDeviceApi");
        reset(PosUtils.class, "jlreader");
        reset(JiaLianReader.class, "mJLPReader");
        reset(JlDeviceEngine.class, "deviceEngine");
        reset(BusinessConfig.class, "instance");
        reset(TradeHelper.class, "mInstance");
        // and so do the app's folders, which the first Application fixed
        java.io.File local = new java.io.File(page.getFilesDir(), "local");
        java.io.File external = new java.io.File(page.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "mpos");
        local.mkdirs();
        external.mkdirs();
        Constant.LOCAL_FILE_PATH = local.getAbsolutePath() + java.io.File.separator;
        Constant.EXTERNAL_FILE_PATH = external.getAbsolutePath() + java.io.File.separator;
        for (TestReader.Family f : TestReader.Family.values()) {
            TestReader.get().disconnect(f);
        }
        XgdDevice.get().detach();
        org.scf4a.ConnSession.getInstance().setIsConnected(false);
        TestReader.get().card().pan = "6222021234567890128";
        TestReader.get().card().pin = "123456";
        TestReader.get().card().kind = TestReader.Kind.IC;

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        LocationManager lm = (LocationManager) page.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        org.robolectric.shadows.ShadowLog.stream = System.out;
        WeexTestSupport.pointAppAt(server);
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        WeexTestSupport.register(server, phone, "pay123456");
        WeexTestSupport.logIn(page, phone, "pay123456");
        pump(() -> !com.renvora.mpos.database.Repository.getInstance().getUserId().isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(page).clearNextStartedActivities();
    }

    /** The services the app started end with it (they leave the reader's event bus). */
    @After
    public void endServices() {
        for (ServiceController<? extends Service> s : services) {
            s.destroy();
        }
    }

    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The reader of a family bonded with the phone and stored as the merchant's reader. */
    protected static void useReader(TestReader.Family family) {
        TestReader.get().pair(family);
        PosUtils.setPosn(TestReader.get().serial(family));
    }

    /** Runs the main looper (and lets the network threads work) until the condition holds. */
    protected void pump(BooleanSupplier until) {
        long end = System.currentTimeMillis() + 30000;
        while (!until.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; screens " + screens);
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

    /** The first answer of a module call, once it came. */
    protected JSONObject answer(Answers answers) throws Exception {
        pump(() -> answers.count() > 0);
        return answers.get(0);
    }

    @SuppressWarnings("unchecked")
    private void launchStarted() {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                services.add(Robolectric.buildService((Class<? extends Service>) Class.forName(service.getComponent().getClassName()),
                        service).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // the host keeps one list of started activities: the screen in front started it
            Activity starter = page;
            for (Activity a : screens) {
                if (!a.isFinishing()) {
                    starter = a;
                }
            }
            if (next.getComponent() == null) {
                asked.add(new Object[] {starter, next}); // for another app: the test answers it
                continue;
            }
            if (scanned != null && next.getComponent().getClassName().endsWith(".CaptureActivity")) {
                next.putExtra("data", scanned); // what the camera sees
            }
            try {
                ActivityController<? extends Activity> c = Robolectric.buildActivity(
                        (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
                screens.add(c.get());
                controllers.put(c.get(), c);
                askers.put(c.get(), new Object[] {starter, next});
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Iterator<Map.Entry<Activity, Object[]>> it = askers.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Activity, Object[]> e = it.next();
            if (e.getKey().isFinishing()) {
                it.remove();
                try {
                    shadowOf((Activity) e.getValue()[0]).receiveResult((Intent) e.getValue()[1],
                            shadowOf(e.getKey()).getResultCode(), shadowOf(e.getKey()).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without asking for a result
                }
                controllers.remove(e.getKey()).close(); // a finished screen is destroyed, as the host does
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T screen(Class<T> type) {
        for (int k = screens.size() - 1; k >= 0; k--) {
            if (type.isInstance(screens.get(k))) {
                return (T) screens.get(k);
            }
        }
        return null;
    }

    protected <T extends Activity> T waitForScreen(Class<T> type) {
        pump(() -> screen(type) != null);
        return screen(type);
    }

    /** Types an amount in yuan on the amount screen and confirms it. */
    protected void enterAmount(String yuan) {
        InputAmountActivity screen = waitForScreen(InputAmountActivity.class);
        ((EditText) screen.findViewById(R.id.enter_money_et)).setText(yuan);
        screen.findViewById(R.id.btn_submit).performClick();
    }

    private static PassGuardPinBoardDialog pinPad() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof PassGuardPinBoardDialog && d.isShowing() ? (PassGuardPinBoardDialog) d : null;
    }

    /** Types the PIN on the phone's pad and confirms it (cancels the pad when pin is null). */
    protected void enterPin(String pin) {
        pump(() -> pinPad() != null);
        PassGuardPinBoardDialog pad = pinPad();
        if (pin == null) {
            pad.findViewById(R.id.btn_pass_guard_cancel).performClick();
        } else {
            ((PassGuardEdit) pad.findViewById(R.id.passguardedit1)).setText(pin);
            pad.findViewById(R.id.btn_pass_guard_ok).performClick();
        }
    }

    /** Signs on the signature screen, as a finger does on the shown pad, and confirms. */
    protected void sign() {
        SignActivity sign = waitForScreen(SignActivity.class);
        View pad = sign.findViewById(R.id.draw_view);
        pump(() -> pad.getHeight() > 0);
        pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
        sign.findViewById(R.id.btn_ok).performClick();
    }

    /** Answers the next screen of another app that the app opened (camera, system settings) as its user would. */
    protected Intent answerOtherApp(int resultCode, Intent data) {
        pump(() -> !asked.isEmpty());
        Object[] request = asked.remove(0);
        shadowOf((Activity) request[0]).receiveResult((Intent) request[1], resultCode, data);
        return (Intent) request[1];
    }

    /** Answers the camera the app opened: a photo written where the app asked for it. */
    protected void takePhoto() throws Exception {
        pump(() -> !asked.isEmpty());
        android.net.Uri uri = ((Intent) asked.get(0)[1]).getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366AA);
        // the file behind the app's FileProvider uri (files-path "files" of res/xml/file_paths.xml)
        java.io.File file = new java.io.File(page.getFilesDir(), uri.getPath().substring("/files/".length()));
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        answerOtherApp(Activity.RESULT_OK, null);
    }

    /** Holds the test card to the phone while the screen reads contactless cards. */
    protected void tapCard(Activity screen) {
        Tag tag = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.ISO_DEP}, new Bundle[] {new Bundle()}, 0);
        controllers.get(screen).newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
    }
}
