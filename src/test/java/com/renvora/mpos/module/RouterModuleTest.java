/*
 * Takes the router module through pages and urls. push starts a page with the given url, and pop
 * with pop_num 1 finishes the page pushed just before. openUrl hands tel: urls to the system as
 * ACTION_VIEW and resolves app schemes through a scheme table loaded by AppRouter. popToMainPage
 * finishes the calling page. An unknown scheme and a missing url both answer "-1".
 */
package com.renvora.mpos.module;

import android.content.Intent;

import com.renvora.mpos.router.AppRouter;
import com.renvora.mpos.weex.WXPageActivity;
import com.renvora.mpos.weex.WeexPageTest;
import com.renvora.mpos.weex.constant.WxConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RouterModuleTest extends WeexPageTest {

    @Test
    public void opensAndClosesPagesAndSchemes() throws Exception {
        String url = WxConstants.baseUrl() + "index/my.js";
        assertEquals("00", call("router", "push", "{\"url\":\"" + url + "\"}").getString("ret_code"));
        Intent pushed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(url, pushed.getStringExtra("url"));
        // The pushed intent is built into a real activity so that pop has a second page to close.
        WXPageActivity second = Robolectric.buildActivity(WXPageActivity.class, pushed).setup().get();
        assertEquals("00", call("router", "pop", "{\"pop_num\":1}").getString("ret_code"));
        assertTrue(second.isFinishing());

        assertEquals("00", call("router", "openUrl", "{\"url\":\"tel://95588\"}").getString("ret_code"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertEquals("-1", call("router", "openUrl", "{\"url\":\"lishua://nowhere\"}").getString("ret_code"));
        // The scheme table sits under the stub.files directory, or target/stub-files when the
        // property is unset; mkdirs creates its weex folder on a first run.
        File schemes = new File(System.getProperty("stub.files", "target/stub-files"), "weex/lishuaScheme_v1.json");
        schemes.getParentFile().mkdirs();
        Files.write(schemes.toPath(), "[{\"scheme\":\"lishua://bill\",\"url\":\"bill/list.js\"}]".getBytes("UTF-8"));
        AppRouter.updateServerRouterScheme();
        waitFor(() -> call("router", "openUrl", "{\"url\":\"lishua://bill?month=6\"}").getString("ret_code").equals("00"));
        // The matched entry's relative url bill/list.js is resolved against baseUrl, like a pushed
        // page.
        assertEquals(WxConstants.baseUrl() + "bill/list.js",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
        assertEquals("-1", call("router", "openUrl", "{}").getString("ret_code"));

        assertEquals("00", call("router", "popToMainPage").getString("ret_code"));
        assertTrue(page.isFinishing());
    }
}
