package com.renvora.mpos.weex;

import android.content.Intent;

import com.renvora.mpos.common.SpKeys;
import com.renvora.mpos.util.SpUtils;
import com.renvora.mpos.weex.constant.WxConstants;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the server stand-in, the app pointed at it, and a Weex page (WXPageActivity on a
 * page of the server) whose modules a test calls as the page does, through the modules that
 * WeexClient registered when the application started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WeexPageTest {
    protected StubServer server;
    protected ActivityController<WXPageActivity> controller;
    protected WXPageActivity page;
    protected WXSDKInstance instance;

    @Before
    public void openPage() throws Exception {
        server = StubServer.start(0);
        SpUtils.setPrefString(SpKeys.KEY_SERVER, server.baseUrl());
        WxConstants.updateUrl();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPageActivity.class)
                .putExtra("url", WxConstants.baseUrl() + "index/home.js");
        controller = Robolectric.buildActivity(WXPageActivity.class, intent).setup();
        page = controller.get();
        instance = page.mInstance;
        waitFor(() -> instance.getRootComponent() != null);
    }

    @After
    public void closePage() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /** The answers a module gives through one callback, in order. */
    public static class Answers implements JSCallback {
        public final List<Object> all = new ArrayList<>();

        @Override
        public synchronized void invoke(Object data) {
            all.add(data);
        }

        @Override
        public synchronized void invokeAndKeepAlive(Object data) {
            all.add(data);
        }

        public synchronized int count() {
            return all.size();
        }

        public synchronized JSONObject get(int i) throws Exception {
            return new JSONObject(String.valueOf(all.get(i)));
        }
    }

    /** Calls module.method(args...) as the page does, for a method that answers nothing. */
    protected void send(String module, String method, Object... args) throws Exception {
        WXSDKEngine.callModuleMethod(instance, module, method, args);
        shadowOf(getMainLooper()).idle();
    }

    /** Calls module.method(args..., callback) as the page does, without waiting. */
    protected Answers start(String module, String method, Object... args) throws Exception {
        Answers answers = new Answers();
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = answers;
        WXSDKEngine.callModuleMethod(instance, module, method, all);
        return answers;
    }

    /** Calls module.method(args..., callback) as the page does and returns its first answer. */
    protected JSONObject call(String module, String method, Object... args) throws Exception {
        Answers answers = start(module, method, args);
        waitFor(() -> answers.count() > 0);
        return answers.get(0);
    }

    /** Clicks the shown view whose text is the given one, under the given view, as a finger does. */
    protected static void tap(android.view.View under, String text) {
        android.view.View v = find(under, text);
        if (v == null) {
            throw new AssertionError("nothing shows " + text);
        }
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static android.view.View find(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    protected static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
    }
}
