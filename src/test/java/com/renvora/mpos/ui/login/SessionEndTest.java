/*
 * Registers one account for the class, then ends a session in two ways and checks that the
 * application next starts LoginActivity with FLAG_ACTIVITY_CLEAR_TASK and an emptied KEY_COOKIE.
 * homePage reads the private mInstance field of the main screen's first fragment through
 * reflection and waits for its root component, so module methods can be called on a rendered page.
 * The page calls are user.logout after a real login, and advance.checkUpdatePid with an expired
 * cookie.
 */
package com.renvora.mpos.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renvora.mpos.WeexServerTest;
import com.renvora.mpos.WeexTestSupport;
import com.renvora.mpos.common.SpKeys;
import com.renvora.mpos.ui.main.MainBottomActivity;
import com.renvora.mpos.util.SpUtils;
import com.renvora.mpos.weex.WXPageFragment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Logging out from a page, and a session the server no longer knows (Z8), both end on the
 * login screen with the stored session cleared.
 */
public class SessionEndTest extends WeexServerTest {
    @BeforeClass
    public static void registerUser() throws Exception {
        WeexTestSupport.register(server, "13600136000", "pass88");
    }

    /** The main screen with its home page rendered, and that page's instance. */
    private static WXSDKInstance homePage(MainBottomActivity main) throws Exception {
        // Takes the first fragment of the main screen as the home WXPageFragment; any other first
        // fragment fails this cast.
        WXPageFragment home = (WXPageFragment) main.getSupportFragmentManager().getFragments().get(0);
        // The field is declared on AbsWeexFragment, so it is looked up on that class and not on
        // WXPageFragment.
        Field instance = com.renvora.mpos.weex.AbsWeexFragment.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        WXSDKInstance page = (WXSDKInstance) instance.get(home);
        // Module calls are made only once the page has a root component, that is, once it has
        // rendered.
        WeexTestSupport.waitFor("the home page", () -> page.getRootComponent() != null);
        return page;
    }

    private static void waitForLoginScreen() throws Exception {
        WeexTestSupport.waitFor("the login screen", () -> {
            // Read from the application's shadow, so it does not matter which context started the
            // login screen; the intent must also carry the clear-task flag, or it does not count.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName())
                    && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        });
    }

    @Test
    public void logoutFromAPage() throws Exception {
        // A real login through LoginActivity stores a session before the main screen opens.
        WeexTestSupport.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13600136000", "pass88");
        MainBottomActivity main = Robolectric.buildActivity(MainBottomActivity.class).setup().get();
        WXSDKEngine.callModuleMethod(homePage(main), "user", "logout", (Object) null);
        waitForLoginScreen();
        assertTrue(main.isFinishing());
        assertEquals("", SpUtils.getPrefString(SpKeys.KEY_COOKIE, ""));
        assertFalse(LoginHelper.isLoginStatus());
    }

    @Test
    public void expiredSessionReturnsToLogin() throws Exception {
        // The cookie is set directly, with no login, to a session value the server does not know.
        SpUtils.setPrefString(SpKeys.KEY_COOKIE, "GWSESSION=expired");
        MainBottomActivity main = Robolectric.buildActivity(MainBottomActivity.class).setup().get();
        // checkUpdatePid is the page call that carries the unknown session to the server here.
        WXSDKEngine.callModuleMethod(homePage(main), "advance", "checkUpdatePid", (Object) null);
        waitForLoginScreen();
        assertEquals("", SpUtils.getPrefString(SpKeys.KEY_COOKIE, ""));
    }
}
