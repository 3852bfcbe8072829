/*
 * Walks the QQ sign-in path from LoginActivity into BindThirdAccountActivity and binds the new
 * openid to a phone. Binding is done either by an SMS code read from StubServer or by a registered
 * password typed on the app's own key pad, and each way ends with the main screen started and a
 * logged-in state. A third test cancels the QQ result and expects a toast. Before each test a GPS
 * fix with location permissions is simulated. openBindScreen needs a fresh LoginActivity, because
 * it accepts the privacy dialog and consumes the QQ intent in that order.
 */
package com.renvora.mpos.ui.bindaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvora.mpos.R;
import com.renvora.mpos.WeexServerTest;
import com.renvora.mpos.WeexTestSupport;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.ui.login.LoginActivity;
import com.renvora.mpos.ui.main.MainBottomActivity;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.StubServer;

/**
 * A QQ account that no phone has yet is bound to a phone, by SMS code or by its password, and then logs in.
 */
public class BindThirdAccountActivityTest extends WeexServerTest {
    /**
     * Permissions are granted first, then the GPS provider is enabled and a fix at the current
     * time is simulated on the shadow LocationManager.
     */
    @Before
    public void locationFix() {
        // the phone has a location fix, which binding sends
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager system = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        fix.setTime(System.currentTimeMillis());
        shadowOf(system).simulateLocation(fix);
    }

    /** Signs in with a QQ account that no phone has yet, which opens the bind screen. */
    private static BindThirdAccountActivity openBindScreen(String openid) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waiting for a non-empty AES key means the gateway exchange has finished before the
        // privacy consent is accepted and the QQ button is used.
        WeexTestSupport.waitFor("the gateway key", () -> !AppConfig.aesKey().isEmpty());
        WeexTestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));

        WeexTestSupport.click(login.findViewById(R.id.im_qq));
        // getNextStartedActivity takes the QQ intent off the queue, so the later peek sees only
        // what the login screen starts after the result.
        Intent qq = shadowOf(login).getNextStartedActivity();
        assertEquals(Tencent.ACTION_LOGIN, qq.getAction());
        // the user signs in in the QQ app
        shadowOf(login).receiveResult(qq, Activity.RESULT_OK,
                new Intent().putExtra("openid", openid).putExtra("access_token", "qq-token"));
        // Peeking leaves the intent queued; it is taken only once it names
        // BindThirdAccountActivity, then used to build that activity with its extras.
        WeexTestSupport.waitFor("the bind screen", () -> {
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && BindThirdAccountActivity.class.getName().equals(next.getComponent().getClassName());
        });

        Intent bindIntent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(BindThirdAccountActivity.class, bindIntent).setup().get();
    }

    /**
     * Waits until the given activity has started MainBottomActivity, then requires LoginHelper to
     * report a logged-in state.
     */
    private static void waitForMainScreen(Activity from) throws Exception {
        WeexTestSupport.waitFor("the main screen", () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && MainBottomActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(com.renvora.mpos.ui.login.LoginHelper.isLoginStatus());
    }

    @Test
    public void qqAccountIsBoundByCodeThenLogsIn() throws Exception {
        BindThirdAccountActivity bind = openBindScreen("qq-openid-1");
        // Switches the bind screen to its SMS form before the phone number is entered.
        WeexTestSupport.click(bind.findViewById(R.id.ll_auth_with_sms));
        ((TextView) bind.findViewById(R.id.et_name_sms)).setText("13700137000");
        WeexTestSupport.click(bind.findViewById(R.id.tv_get_smg_code));
        // The code button is disabled once the send has gone through, so waiting on it means
        // StubServer holds a code for this phone before it is read.
        WeexTestSupport.waitFor("the code sent", () -> !bind.findViewById(R.id.tv_get_smg_code).isEnabled());
        ((TextView) bind.findViewById(R.id.et_sms)).setText(StubServer.lastCode("13700137000"));
        WeexTestSupport.click(bind.findViewById(R.id.btn_login_sms));
        waitForMainScreen(bind);
        // After binding by code, the stored user keeps the QQ access token.
        assertNotNull(com.renvora.mpos.database.Repository.getInstance().getUserInfo().getQq_access_token());
    }

    @Test
    public void qqAccountIsBoundToAPasswordWithLettersTypedOnThePad() throws Exception {
        // The phone is registered with this password first, so binding by password has an existing
        // account to match.
        WeexTestSupport.register(server, "13700137001", "abc123");
        BindThirdAccountActivity bind = openBindScreen("qq-openid-2");
        ((TextView) bind.findViewById(R.id.et_name)).setText("13700137001");
        // A down touch and, 50 ms later, an up touch at the same point on the password field bring
        // up the app's key pad.
        View pwd = bind.findViewById(R.id.et_pwd);
        long t = SystemClock.uptimeMillis();
        pwd.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pwd.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        for (char key : "abc123".toCharArray()) {
            ViewGroup pad = bind.findViewById(R.id.root_view);
            ArrayList<View> keys = new ArrayList<>();
            pad.findViewsWithText(keys, String.valueOf(key), View.FIND_VIEWS_WITH_TEXT);
            // Exactly one view under root_view must carry each character as its text, so both the
            // letters and the digits of abc123 must be reachable on the pad; a missing or doubled
            // key fails with that key named.
            assertEquals("key " + key, 1, keys.size());
            WeexTestSupport.click(keys.get(0));
        }
        WeexTestSupport.click(bind.findViewById(R.id.btn_login));
        waitForMainScreen(bind);
    }

    @Test
    public void cancelledSignInShowsIt() throws Exception {
        // No privacy consent is given here; the QQ button is clicked as soon as the gateway key
        // exists.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WeexTestSupport.waitFor("the gateway key", () -> !AppConfig.aesKey().isEmpty());
        WeexTestSupport.click(login.findViewById(R.id.im_qq));
        Intent qq = shadowOf(login).getNextStartedActivity();
        // A cancelled result carries no data intent; the test then waits for the cancel toast
        // text.
        shadowOf(login).receiveResult(qq, Activity.RESULT_CANCELED, null);
        WeexTestSupport.waitFor("the cancel message", () -> "授权取消".equals(ShadowToast.getTextOfLatestToast()));
    }
}
