package com.renvora.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.ADInfo;
import com.elrinex.mpos.user.BusinessInfo;
import com.elrinex.mpos.user.PaperworkPicture;
import com.obrenor.raapi.implement.ClientForiKey;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the native app's tests share: the server stand-in on the port that R.string.info_prisator
 * names (started once), a fresh account state for each test, and ways to wait for the network and
 * to follow the screens the app opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class NativeAppTest {

	/** The server stand-in that the tests run against. */
	protected static StubServer server;
	private static int serial;

	/** The server's base address, as its server list names it. */
	protected String serverUrl;

	@Before
	public void startFresh() throws Exception {
		URI info = URI.create(RuntimeEnvironment.getApplication().getString(R.string.info_prisator));
		for (int tries = 0; server == null; tries++) {
			try {
				server = StubServer.start(info.getPort());
			} catch (BindException e) {
				if (tries == 60) {
					throw new IllegalStateException("port " + info.getPort() + " stays taken", e);
				}
				Thread.sleep(2000); // another run's server is still up
			}
		}
		serverUrl = server.baseUrl();
		// As the start screen does with the server that the server list names.
		VolleyHelper.setInitUrl(serverUrl);
		for (Class<?> type : new Class<?>[]{AccountManager.class, BusinessInfo.class, ADInfo.class, PaperworkPicture.class}) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		for (String store : new String[] {"certs", "subjects"}) { // a device with no certificate yet
			Field certificates = ClientForiKey.class.getDeclaredField(store);
			certificates.setAccessible(true);
			((Map<?, ?>) certificates.get(null)).clear();
		}
		Field listeners = AppForegroundStateManager.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		((List<?>) listeners.get(AppForegroundStateManager.getInstance())).retainAll(
				java.util.Collections.singleton(RuntimeEnvironment.getApplication()));
		BaseActivity.mStackList.clear();
		BaseApp.LOGIN_OUT = false;
	}

	/** A phone number no earlier test used. */
	protected static String newPhone() {
		return String.format("139%08d", (System.currentTimeMillis() / 1000 % 100000) * 1000 + serial++);
	}

	/** Registers a phone with a login password through the commands the register screen sends. */
	protected static void register(String phone, String password) throws Exception {
		send(CommandBean.GET_IDENTCODE, new JSONObject().put("USERMP", phone).put("IDENTTYPE", "1"));
		send(CommandBean.USER_REGISTER, new JSONObject().put("USERMP", phone)
				.put("USERPWD", Util.MD5_BASE64(password)).put("CAPTCHA", StubServer.lastCode(phone)));
	}

	/** Logs in as the login screen does (session cookie, stored name and password, account data). */
	protected static JSONObject logIn(String phone, String password) throws Exception {
		JSONObject body = send(CommandBean.USER_LOGIN, new JSONObject().put("USERMP", phone).put("USERPWD", Util.MD5_BASE64(password)));
		AccountManager.getInstance().setUserName(phone);
		AccountManager.getInstance().setUserPwd(Util.MD5(password));
		BaseApp.setLoginData(body);
		return body;
	}

	/**
	 * Lets the Volley threads work and the main looper run, its clock moving with the real one, until
	 * the condition holds (30 s at most).
	 */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			idleFor(20);
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Runs the main looper's delayed work (the screens' timers). */
	protected static void idleFor(long ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Sends one command the way the screens do and waits for the reply's Body (fails on an error). */
	protected static JSONObject send(int commandId, JSONObject body) throws Exception {
		Object reply = call(commandId, body);
		if (reply instanceof String) {
			fail((String) reply);
		}
		return (JSONObject) reply;
	}

	/** Sends one command and returns the server's error message (fails when it succeeds). */
	protected static String sendRefused(int commandId, JSONObject body) throws Exception {
		Object reply = call(commandId, body);
		if (reply instanceof JSONObject) {
			fail("accepted: " + reply);
		}
		return (String) reply;
	}

	private static Object call(int commandId, JSONObject body) throws Exception {
		final Object[] reply = new Object[1];
		VolleyHelper.getInstance().addSSLTask(WebJsonHelper.webJson(commandId, body), new VolleyCallBack() {
			@Override
			public void onResponse_Error(String code, String msg) {
				reply[0] = msg;
			}

			@Override
			public void onResponse_Body(int commandID, String tokenID, JSONObject b) {
				reply[0] = b;
			}
		});
		waitUntil(() -> reply[0] != null);
		return reply[0];
	}

	/** Creates and shows the Activity that an intent names, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws Exception {
		assertNotNull("no screen was started", intent);
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next screen that the app started from anywhere. */
	protected static Intent nextStarted(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start a screen (from there, or from anywhere when null), and returns its intent. */
	protected static Intent waitForScreen(Activity from) throws Exception {
		waitUntil(() -> (from != null && shadowOf(from).peekNextStartedActivity() != null)
				|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return from != null ? nextStarted(from) : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** The dialog shown last, with its message. */
	protected static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		View message = dialog.findViewById(android.R.id.message);
		return message instanceof TextView ? ((TextView) message).getText().toString() : "";
	}

	/** Presses the latest dialog's positive (right) button. */
	protected static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
	}
}
