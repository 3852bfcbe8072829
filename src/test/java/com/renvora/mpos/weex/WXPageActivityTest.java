/*
 * Drives the real Weex page hosts under Robolectric against the server that WeexServerTest
 * provides. Each test builds an activity or the main screen and waits through
 * WeexTestSupport.waitFor until the page's view sits in its container. It then calls modules
 * through WXSDKEngine.callModuleMethod, as page script would, and checks how the host reacts. The
 * title-bar test follows control from the module call to the views, and from the right button's
 * click to the started H5Activity and its WebView.
 */
package com.renvora.mpos.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvora.mpos.R;
import com.renvora.mpos.WeexServerTest;
import com.renvora.mpos.WeexTestSupport;
import com.renvora.mpos.ui.main.MainBottomActivity;
import com.renvora.mpos.webview.H5Activity;
import com.renvora.mpos.weex.constant.WxConstants;
import com.taobao.weex.WXSDKEngine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Weex pages are hosted: a page screen renders its bundle and takes the page's title bar, its
 * right button opens a web page, the router pops pages, and the main screen hosts the tab pages.
 */
public class WXPageActivityTest extends WeexServerTest {
    /**
     * Returns only once the page has rendered, which is taken to mean exactly one root view in
     * mContainer and the progress bar gone, so callers can use mInstance straight away.
     */
    private WXPageActivity open(String page) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPageActivity.class)
                .putExtra("url", WxConstants.baseUrl() + page);
        WXPageActivity activity = Robolectric.buildActivity(WXPageActivity.class, intent).setup().get();
        // Both conditions are checked because the root view being added and the loading state
        // ending are separate steps of the host.
        WeexTestSupport.waitFor("the page", () -> activity.mContainer.getChildCount() == 1
                && activity.mProgressBar.getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void pageRendersAndTakesItsTitleBar() throws Exception {
        WXPageActivity page = open("index/cardPay.js");
        // The template is expected to mention the requested path, which shows the url extra
        // reached the instance.
        assertTrue(page.mInstance.getTemplate().contains("index/cardPay.js"));

        String help = server.baseUrl() + "files/help.html";
        // Sends the JSON a page would send: title bar shown, a right text whose target is the help
        // page on the test server, a left arrow, and back enabled; no callback is passed.
        WXSDKEngine.callModuleMethod(page.mInstance, "preference", "updateTitleBar",
                "{\"show_titlebar\":true,\"title\":\"收款\",\"right_text\":\"帮助\",\"right_target_url\":\"" + help
                        + "\",\"show_left_arrow\":true,\"back_available\":true}", null);
        // The title reaches the view only after the module call has been handled, so the test
        // polls for it before checking the right button.
        WeexTestSupport.waitFor("the title", () -> "收款".contentEquals(((TextView) page.findViewById(R.id.title)).getText()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_title_right).getVisibility());

        WeexTestSupport.click(page.findViewById(R.id.tv_title_right));
        // One click both fires onTitlebarRightClick to the page, recorded as its first fired
        // event, and starts an activity.
        assertEquals("onTitlebarRightClick", page.mInstance.getFiredEvents().get(0).get("type"));
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), web.getComponent().getClassName());
        // Building H5Activity from the started intent shows that its WebView loads the
        // right_target_url from the module call.
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, web).setup().get();
        assertEquals(help, shadowOf((WebView) h5.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void routerPopsPages() throws Exception {
        WXPageActivity first = open("index/my.js");
        WXPageActivity second = open("index/cardPay.js");
        WXPageActivity third = open("setting/register.js");
        // Three pages are alive at once, so pop_num 2 from the third must finish the third and
        // second and leave the first running.
        WXSDKEngine.callModuleMethod(third.mInstance, "router", "pop", "{\"pop_num\":2}", null);
        assertTrue(third.isFinishing());
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
    }

    @Test
    public void mainScreenHostsTheTabPages() throws Exception {
        MainBottomActivity main = Robolectric.buildActivity(MainBottomActivity.class).setup().get();
        // Index 0 is taken as the home tab and index 1 as the mine tab, following the fragment
        // manager's order.
        WXPageFragment home = (WXPageFragment) main.getSupportFragmentManager().getFragments().get(0);
        WXPageFragment mine = (WXPageFragment) main.getSupportFragmentManager().getFragments().get(1);
        WeexTestSupport.waitFor("the tabs", () -> home.mContainer.getChildCount() == 1 && mine.mContainer.getChildCount() == 1);
        // Both tabs render at once; the home template is recognised by the home title it contains.
        assertTrue(home.mInstance.getTemplate().contains("首页"));
        assertTrue(home.isVisible());
        // Clicking the mine tab swaps which fragment is visible.
        WeexTestSupport.click(main.findViewById(R.id.tab_mine));
        assertTrue(mine.isVisible());
        assertFalse(home.isVisible());
    }
}
