package com.renvora.mpos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvora.mpos.common.SpKeys;
import com.renvora.mpos.database.Repository;
import com.renvora.mpos.util.SpUtils;
import com.renvora.mpos.weex.constant.WxConstants;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * What the Weex app's tests share: the server stand-in, pointing the app at it as the app's own
 * setting does, accounts made through the server's registration, and waiting for the app.
 */
public final class WeexTestSupport {
    private WeexTestSupport() {
    }

    /**
     * Points the app at the server (the server setting, then the page URLs rebuilt as after an
     * environment change) and drops the database session of an earlier test's application.
     */
    public static void pointAppAt(StubServer server) throws Exception {
        SpUtils.setPrefString(SpKeys.KEY_SERVER, server.baseUrl());
        WxConstants.updateUrl();
        Field instance = Repository.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds, while the network threads work.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Taps a view and lets the main thread run, as between two taps of a user (the click listeners
     * that ButterKnife binds take one tap per main-thread turn).
     */
    public static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers an account as the native app does (identity code, then register), with the
     * password stored as the apps send it.
     */
    public static void register(StubServer server, String phone, String password) throws Exception {
        post(server.baseUrl() + "mpos/services",
                "{\"CommandID\":1537,\"TokenID\":\"\",\"Body\":{\"USERMP\":\"" + phone + "\",\"IDENTTYPE\":1}}");
        String code = StubServer.lastCode(phone);
        String md5 = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8)));
        String reply = post(server.baseUrl() + "mpos/services", "{\"CommandID\":1539,\"TokenID\":\"\",\"Body\":{\"USERMP\":\""
                + phone + "\",\"CAPTCHA\":\"" + code + "\",\"USERPWD\":\"" + md5 + "\"}}");
        if (!reply.contains("\"RetCode\":\"0\"")) {
            fail("registration failed: " + reply);
        }
    }

    /**
     * Logs the account in through the app's login (LoginHelper), from the given screen.
     */
    public static void logIn(android.app.Activity host, String phone, String password) throws Exception {
        String key = com.renvora.mpos.http.HttpClient.aesKey().blockingFirst();
        String pwd = com.renvora.mpos.util.Base64Util.byteToBaseString(
                com.prisator.connect.utils.AESUtils.encrypt(key.getBytes(), password.getBytes()));
        com.renvora.mpos.ui.login.LoginHelper.with(host).login(phone, pwd);
        // the login's last step opens the main screen and closes the host: wait for it, so that no later step sees it start
        waitFor("the login", () -> com.renvora.mpos.ui.login.LoginHelper.isLoginStatus() && host.isFinishing());
    }

    private static String post(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
