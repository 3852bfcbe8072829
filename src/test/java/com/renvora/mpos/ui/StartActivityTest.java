/*
 * Checks that StartActivity finishes itself and routes on the stored cookie. With no KEY_COOKIE
 * preference it starts LoginActivity; after a GWSESSION cookie is stored, a fresh launch starts
 * MainBottomActivity.
 */
package com.renvora.mpos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renvora.mpos.WeexServerTest;
import com.renvora.mpos.ui.login.LoginActivity;
import com.renvora.mpos.ui.main.MainBottomActivity;
import com.renvora.mpos.util.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * S2: the Weex launcher opens the login screen without a session and the main screen with one.
 */
public class StartActivityTest extends WeexServerTest {
    @Test
    public void routesByStoredSession() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(start.isFinishing());
        // The first launch's intent is read from the application's shadow, the second from the
        // activity's own shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Storing the cookie directly, with no login at all, is enough for the next launch to
        // choose the main screen.
        SpUtils.setPrefString("KEY_COOKIE", "GWSESSION=abc");
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainBottomActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
