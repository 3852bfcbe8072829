package com.renvora.realname;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.net.Uri;

import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseApp;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Test support for the verification jobs: the server stand-in, a logged-in merchant, photos, waiting. */
public final class VerifyTestSupport {
    public static final String PASSWORD = "abc123";
    private static StubServer server;
    private static int users;

    private VerifyTestSupport() {
    }

    public static StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        return server;
    }

    /** Registers a new merchant on the server and logs the app in as it with its background login. */
    public static String login() throws Exception {
        AccountManager.getInstance().setCookie("");
        String phone = String.format("139%08d", (System.currentTimeMillis() / 10 + ++users) % 100000000);
        post(0x0601, new JSONObject().put("USERMP", phone).put("IDENTTYPE", 1));
        post(0x0603, new JSONObject().put("USERMP", phone).put("USERPWD", Util.MD5_BASE64(PASSWORD))
                .put("CAPTCHA", StubServer.lastCode(phone)));
        VolleyHelper.setInitUrl(server().baseUrl());
        AccountManager.getInstance().setUserName(phone);
        AccountManager.getInstance().setUserPwd(md5Hex(PASSWORD));
        BaseApp.loginFromBackground(RuntimeEnvironment.getApplication(), false, false);
        waitFor(() -> !AccountManager.getInstance().getCookie().isEmpty()
                && AccountManager.getInstance().bInfo.getUSER_STATUS().length() > 0);
        return phone;
    }

    /**
     * Has the logged-in merchant verified on the server (name, ID number, debit card, four photos)
     * and logs in again, so the app holds the new status.
     */
    public static void verify(String name, String id, String card) throws Exception {
        java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        String photo = "data:image/jpg;base64," + java.util.Base64.getEncoder().encodeToString(jpg.toByteArray());
        JSONObject reply = post(0x0732, new JSONObject().put("USERNAME", name).put("IDCARDNO", id).put("CARDNO", card)
                .put("ID_FRONT", photo).put("ID_BACK", photo).put("HAND_IDCARD", photo).put("BANK_FRONT", photo));
        if (!"01".equals(reply.getJSONObject("Body").optString("USER_STATUS"))) {
            throw new AssertionError(reply.toString());
        }
        AccountManager.getInstance().setCookie("");
        BaseApp.loginFromBackground(RuntimeEnvironment.getApplication(), false, false);
        waitFor(() -> !AccountManager.getInstance().getCookie().isEmpty());
    }

    /**
     * Sets the verified merchant's trade password on the server as the trade-password screen
     * does: ID number check, a certificate, then the password (its hex MD5).
     */
    public static void setTradePassword(String id, String password) throws Exception {
        String phone = AccountManager.getInstance().getUserName();
        String token = post(0x0602, new JSONObject().put("USERMP", phone).put("IDENTTYPE", 3).put("VERIFYNUM", id), "")
                .getString("TokenID");
        String serial = post(0x0649, new JSONObject().put("CSR_FILE", "csr")).getJSONObject("Body").getString("CERT_SN");
        post(0x0647, new JSONObject().put("USERMP", phone).put("PAYPWD", md5Hex(password)).put("DATA_CERTNO", serial), token);
    }

    static JSONObject post(int command, JSONObject body) throws Exception {
        return post(command, body, "");
    }

    /** Sends one command as the app's envelope, in the app's session if it has one. */
    static JSONObject post(int command, JSONObject body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + "mpos/services").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", AccountManager.getInstance().getCookie());
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("CommandID", command).put("TokenID", token).put("Body", body).toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            java.util.Scanner s = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
            return new JSONObject(s.next());
        }
    }

    public static String md5Hex(String text) throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            s.append(String.format("%02x", b & 0xff));
        }
        return s.toString();
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Answers the camera request the activity made last: writes a photo of the given size where
     * the request asked for it and hands the result back.
     */
    public static void takePhoto(Activity activity, int width, int height) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        File file = new File(out.getPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
    }

    /** Starts, as the host would, the screen that the app asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen was started");
        }
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Clicks the shown view whose text is the given one. */
    public static void click(android.view.View root, String text) {
        android.view.View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no view shows " + text);
        }
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    static android.view.View find(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View f = find(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Waits for a message dialog and gives the newest one that shows. */
    public static Dialog dialog() throws Exception {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(android.R.id.message) != null) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The text of a message dialog. */
    public static String message(Dialog d) {
        return ((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a dialog's button (android.R.id.button1 positive, button2 negative). */
    public static void press(Dialog d, int button) {
        d.findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
