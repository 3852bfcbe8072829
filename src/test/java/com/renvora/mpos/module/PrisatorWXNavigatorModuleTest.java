/*
 * Drives the navigator module from a Weex page. A push without a url fails, and a push with a
 * relative url starts a page whose url extra is that path resolved against WxConstants.baseUrl().
 * pop finishes the calling page. Each answer is read as the first entry of the list kept by
 * start(...).
 */
package com.renvora.mpos.module;

import android.content.Intent;

import com.renvora.mpos.weex.WeexPageTest;
import com.renvora.mpos.weex.constant.WxConstants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrisatorWXNavigatorModuleTest extends WeexPageTest {

    @Test
    public void pushesPagesAndPopsItself() throws Exception {
        assertEquals("WX_FAILED", start("navigator", "push", "{}").all.get(0));
        assertEquals("WX_SUCCESS", start("navigator", "push", "{\"url\":\"index/my.js\"}").all.get(0));
        // Robolectric records activities started from the application, so the next one recorded is
        // the page just pushed.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WxConstants.baseUrl() + "index/my.js", next.getStringExtra("url"));
        assertEquals("WX_SUCCESS", start("navigator", "pop", "{}").all.get(0));
        // pop closes the page the call came from, not a page pushed on top of it.
        assertTrue(page.isFinishing());
    }
}
