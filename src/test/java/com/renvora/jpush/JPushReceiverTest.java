/*
 * Sends JPush's notification-opened broadcast through the application and checks which screen the
 * receiver starts. When logged in with the main screen running, link 24 reopens the main screen on
 * tab index 2. With no session, the login screen is started.
 */
package com.renvora.jpush;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.renvora.base.NativeAppTest;
import com.renvora.login.LoginActivity;
import com.renvora.main.MainFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;

public class JPushReceiverTest extends NativeAppTest {

	/**
	 * In the extra's JSON, needlogin and id are left empty and only openlink varies.
	 */
	private static void openNotification(String openlink) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"needlogin\":\"\",\"openlink\":\"" + openlink + "\",\"id\":\"\"}"));
	}

	/** An opened notification while the main screen is up opens the tab its link names (24: mine). */
	@Test
	public void openedNotificationOpensTheScreenItsLinkNames() throws Exception {
		String phone = newPhone();
		register(phone, "abc12345");
		logIn(phone, "abc12345");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		openNotification("24");
		Intent link = waitForScreen(main);
		assertEquals(MainFragmentActivity.class.getName(), link.getComponent().getClassName());
		// Link 24 is expected to become INDEX 2, which is checked again on the opened pager.
		assertEquals(2, link.getIntExtra("INDEX", 0));
		MainFragmentActivity mine = open(link);
		// The pager is found as the first child of the content view's first child, so this depends
		// on that layout depth.
		ViewPager tabs = (ViewPager) ((ViewGroup) ((ViewGroup) mine.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(2, tabs.getCurrentItem());
	}

	/** Without a main screen or a gesture, an opened notification asks to log in first. */
	@Test
	public void openedNotificationWithoutSessionOpensLogin() throws Exception {
		openNotification("24");
		// No activity is passed, since none is running in this test.
		Intent next = waitForScreen(null);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
