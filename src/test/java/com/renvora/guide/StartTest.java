package com.renvora.guide;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.NativeAppTest;
import com.renvora.login.LoginActivity;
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
		pages.setCurrentItem(3);
		View enter = guide.findViewById(R.id.btn_enter);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		assertFalse(AccountManager.getInstance().isFirst());

		SplashActivity splash = open(nextStarted(guide));
		waitUntil(() -> (serverUrl + "mpos/services").equals(VolleyHelper.rootUrl));
		assertEquals(serverUrl, AccountManager.getInstance().getRootUrl());
		idleFor(1000);
		Intent next = nextStarted(splash);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	/** The server list in maintenance: its notice is shown and no server is taken. */
	@Test
	public void maintenanceShowsTheServersNoticeAndGoesNoFurther() throws Exception {
		File notice = new File(System.getProperty("stub.files", "target/stub-files"), "maintenance.txt");
		notice.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(notice)) {
			out.write("维护公告\n服务器正在维护，请在二小时后再试！".getBytes("UTF-8"));
		}
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			waitUntil(() -> ShadowDialog.getLatestDialog() != null);
			assertEquals("服务器正在维护，请在二小时后再试！", dialogMessage());
			idleFor(1000);
			assertNull(nextStarted(splash));
		} finally {
			notice.delete();
		}
	}
}
