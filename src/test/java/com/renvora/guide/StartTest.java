/*
 * Drives the app's start sequence in Robolectric against the test server: the guide pager leads to
 * the splash screen, the splash screen takes its server from the server list, and a stored login
 * with a gesture is routed through the gesture lock. Each test starts an activity directly,
 * follows the intent it starts, and polls shared state such as AccountManager's root URL or the
 * latest dialog, because these values arrive asynchronously.
 */
package com.renvora.guide;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.NativeAppTest;
import com.renvora.gestureLock.GestureTest;
import com.renvora.gestureLock.activity.CheckGestureLockActivity;
import com.renvora.gestureLock.activity.SetGestureLockActivity;
import com.renvora.login.LoginActivity;
import com.renvora.main.MainFragmentActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class StartTest extends NativeAppTest {

	/** S1: first start: the guide's pages, then the server list picks the server, then login (nothing stored). */
	@Test
	public void firstStartShowsGuideThenTakesServerFromListThenAsksToLogIn() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide);
		assertEquals(4, pages.getAdapter().getCount());
		// The enter button is only expected to be visible on the last of the four pages, which is
		// index 3.
		pages.setCurrentItem(3);
		View enter = guide.findViewById(R.id.btn_enter);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		// The click clears the first-start flag, so a later start is not treated as a first start.
		assertFalse(AccountManager.getInstance().isFirst());

		SplashActivity splash = open(nextStarted(guide));
		// The root URL is set only once the server list has come back, so the test polls for it.
		// VolleyHelper.rootUrl is then that URL followed by "mpos/services".
		waitUntil(() -> serverUrl.equals(AccountManager.getInstance().getRootUrl()));
		assertEquals(serverUrl + "mpos/services", VolleyHelper.rootUrl);
		// The splash screen's next screen is only expected after one second of idle time.
		idleFor(1000);
		Intent next = nextStarted(splash);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	/** The server list in maintenance: its notice is shown and no server is taken. */
	@Test
	public void maintenanceShowsTheServersNoticeAndGoesNoFurther() throws Exception {
		// The notice goes where the stub.files property points, or target/stub-files if it is
		// unset. Its presence is what this test expects to put the server list into maintenance.
		File notice = new File(System.getProperty("stub.files", "target/stub-files"), "maintenance.txt");
		notice.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(notice)) {
			out.write("维护公告\n服务器正在维护，请在二小时后再试！".getBytes("UTF-8"));
		}
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			waitUntil(() -> ShadowDialog.getLatestDialog() != null);
			// Only the text after the first newline is expected as the dialog's message, so the
			// file's first line is not part of it.
			assertEquals("服务器正在维护，请在二小时后再试！", dialogMessage());
			idleFor(1000);
			// Even after a further second of idle time, no screen has been started.
			assertNull(nextStarted(splash));
		} finally {
			// The file is deleted in finally, so later tests never run with it present.
			notice.delete();
		}
	}

	/** S1 with a stored login and a gesture: the gesture is asked for, then the background login opens the main screen. */
	@Test
	public void storedLoginWithGestureAsksForItThenLogsInInTheBackground() throws Exception {
		String phone = newPhone();
		register(phone, "abc12345");
		AccountManager.getInstance().setUserName(phone);
		AccountManager.getInstance().setUserPwd(Util.MD5("abc12345"));
		// The pattern is drawn twice on the set screen, once to enter it and once to confirm it.
		SetGestureLockActivity set = Robolectric.buildActivity(SetGestureLockActivity.class).setup().get();
		GestureTest.draw(set, 2, 4, 6, 7);
		GestureTest.draw(set, 2, 4, 6, 7);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent lock = waitForScreen(splash);
		assertEquals(CheckGestureLockActivity.class.getName(), lock.getComponent().getClassName());
		// The lock screen must carry a "from" extra of 3. The default of 0 would mean the extra is
		// missing.
		assertEquals(3, lock.getIntExtra("from", 0));
		CheckGestureLockActivity check = open(lock);
		// The same four points as stored, so the check passes and the background login follows.
		GestureTest.draw(check, 2, 4, 6, 7);
		Intent main = waitForScreen(check);
		assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
	}
}
