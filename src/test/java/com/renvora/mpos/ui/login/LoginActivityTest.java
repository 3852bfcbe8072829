/*
 * Registers one phone and password with the stub server once for the class, then drives
 * LoginActivity. open waits for the gateway key and accepts the privacy dialog, typePassword
 * enters characters through the app's on-screen keys found by findKey, and waitForMainScreen waits
 * for the MainBottomActivity intent. After a success the tests check the stored cookie, the login
 * state and the stored user. After a wrong password or SMS code they check the server's toast
 * text, an unfinished activity and no stored cookie.
 */
package com.renvora.mpos.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renvora.mpos.R;
import com.renvora.mpos.WeexServerTest;
import com.renvora.mpos.WeexTestSupport;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.common.SpKeys;
import com.renvora.mpos.ui.main.MainBottomActivity;
import com.renvora.mpos.util.SpUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Login by password and by SMS code against the server stand-in, after the privacy consent;
 * a wrong password or code shows the server's message.
 */
public class LoginActivityTest extends WeexServerTest {
    private static final String PHONE = "13800138000";
    private static final String PASSWORD = "abc123";
    /**
     * Runs once for the class, so every test logs in against the same registered account.
     */
    @BeforeClass
    public static void registerUser() throws Exception {
        WeexTestSupport.register(server, PHONE, PASSWORD);
    }

    /** Opens the login screen, waits for the gateway key and agrees to the privacy terms. */
    private LoginActivity open() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WeexTestSupport.waitFor("the gateway key", () -> !AppConfig.aesKey().isEmpty());
        // Once the key has arrived the privacy dialog is the latest dialog; accepting it stores
        // the consent flag that the password test checks.
        Dialog privacy = ShadowDialog.getLatestDialog();
        WeexTestSupport.click(privacy.findViewById(R.id.positiveButton));
        return activity;
    }

    /** Types the password on the app's own keyboard. */
    private void typePassword(LoginActivity activity, String password) {
        View field = activity.findViewById(R.id.et_pwd);
        long now = SystemClock.uptimeMillis();
        // A single up event at (1,1), with no matching down event, is sent to the field before the
        // keys are searched under root_view.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        ViewGroup keyboard = activity.findViewById(R.id.root_view);
        for (char c : password.toCharArray()) {
            // findKey returns null for a character the pad lacks, so a missing key fails here with
            // a NullPointerException.
            findKey(keyboard, String.valueOf(c)).performClick();
        }
    }

    /**
     * Depth-first search: each child is tested as a Button whose text equals the wanted string
     * before its own children are searched, so the first match in layout order wins and null means
     * none was found.
     */
    private static Button findKey(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // contentEquals compares the string with the button's CharSequence text, whatever
            // CharSequence type it is.
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = findKey((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Peeking leaves the intent queued; the wait ends as soon as the next started activity is
     * MainBottomActivity.
     */
    private static void waitForMainScreen(LoginActivity activity) throws Exception {
        WeexTestSupport.waitFor("the main screen", () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && MainBottomActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void passwordLoginOpensMainScreen() throws Exception {
        LoginActivity activity = open();
        assertTrue(SpUtils.getPrefBoolean(SpKeys.KEY_AGREE_PRIVATE_PROTOCOL, false));
        ((TextView) activity.findViewById(R.id.et_name)).setText(PHONE);
        typePassword(activity, PASSWORD);
        WeexTestSupport.click(activity.findViewById(R.id.btn_login));
        waitForMainScreen(activity);
        // A successful login both starts the main screen and finishes the login screen.
        assertTrue(activity.isFinishing());
        // The server's session cookie is kept under KEY_COOKIE, including its GWSESSION= name.
        assertTrue(SpUtils.getPrefString(SpKeys.KEY_COOKIE, "").startsWith("GWSESSION="));
        assertTrue(LoginHelper.isLoginStatus());
    }

    @Test
    public void smsLoginOpensMainScreen() throws Exception {
        LoginActivity activity = open();
        WeexTestSupport.click(activity.findViewById(R.id.tv_msg_login));
        ((TextView) activity.findViewById(R.id.et_name_sms)).setText("13900139000");
        WeexTestSupport.click(activity.findViewById(R.id.tv_get_smg_code));
        // StubServer records the last code sent to each phone; both that code and the disabled
        // button are awaited before the code is typed.
        WeexTestSupport.waitFor("the SMS code", () -> StubServer.lastCode("13900139000") != null);
        WeexTestSupport.waitFor("the countdown", () -> !activity.findViewById(R.id.tv_get_smg_code).isEnabled());
        ((TextView) activity.findViewById(R.id.et_sms)).setText(StubServer.lastCode("13900139000"));
        WeexTestSupport.click(activity.findViewById(R.id.btn_login_sms));
        waitForMainScreen(activity);
        // This number is not the one registered for the class, and the stored user after login
        // carries it.
        assertEquals("13900139000", com.renvora.mpos.database.Repository.getInstance().getUserInfo().getPhone());
    }

    @Test
    public void wrongPasswordOrCodeShowsServerMessageThenTheRightCodeLogsIn() throws Exception {
        LoginActivity activity = open();
        ((TextView) activity.findViewById(R.id.et_name)).setText(PHONE);
        typePassword(activity, "wrong1");
        WeexTestSupport.click(activity.findViewById(R.id.btn_login));
        WeexTestSupport.waitFor("the error", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // A rejected login stores no session cookie.
        assertEquals("", SpUtils.getPrefString(SpKeys.KEY_COOKIE, ""));

        WeexTestSupport.click(activity.findViewById(R.id.tv_msg_login));
        ((TextView) activity.findViewById(R.id.et_name_sms)).setText(PHONE);
        WeexTestSupport.click(activity.findViewById(R.id.tv_get_smg_code));
        // Once the code is sent, a code that differs from it is typed: 000000, or 111111 when the
        // sent code happens to be 000000.
        WeexTestSupport.waitFor("the code sent", () -> !activity.findViewById(R.id.tv_get_smg_code).isEnabled());
        ((TextView) activity.findViewById(R.id.et_sms)).setText("000000".equals(StubServer.lastCode(PHONE)) ? "111111" : "000000");
        WeexTestSupport.click(activity.findViewById(R.id.btn_login_sms));
        WeexTestSupport.waitFor("the code error", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // the code sent stays good after a wrong try
        ((TextView) activity.findViewById(R.id.et_sms)).setText(StubServer.lastCode(PHONE));
        WeexTestSupport.click(activity.findViewById(R.id.btn_login_sms));
        waitForMainScreen(activity);
    }
}
