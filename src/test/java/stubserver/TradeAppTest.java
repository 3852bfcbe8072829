package stubserver;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.galvevik.bluetooth.BluetoothManageService;
import com.renvora.base.NativeAppTest;
import com.renvora.businessdeal.BusinessConfig;
import com.renvora.businessdeal.CustomProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import testreader.TestReader;
import testreader.XgdDevice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the card-trade tests share: a verified merchant in the server stand-in's store (named as the
 * holder of the server's test card, so his own card passes the identity check), the reader of a
 * family bound to him and connected through the app's Bluetooth service, and the host's part while
 * the app runs: the screens and services it starts are built and kept, the ones it stops are ended.
 */
public abstract class TradeAppTest extends NativeAppTest {
	protected static final String CARD = "6222021234567890128";
	protected static final String PIN = "123456";
	protected static final String HOLDER = "测试持卡人";
	protected static final String PASSWORD = "login-pass";

	protected final Application app = RuntimeEnvironment.getApplication();
	protected final List<Activity> screens = new ArrayList<>();
	/** Intents the app started that name no screen of its own (share, SMS, settings). */
	protected final List<Intent> outside = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	private int startId;

	protected Store.User merchant;

	@Before
	public void verifiedMerchant() throws Exception {
		Field config = BusinessConfig.class.getDeclaredField("bConfig"); // the reader settings of this app's files
		config.setAccessible(true);
		config.set(null, null);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the phone plays any sound
		TestReader.get().setCard(CARD, "3012", PIN, TestReader.Kind.SWIPE);
		for (TestReader.Family f : TestReader.Family.values()) {
			TestReader.get().disconnect(f);
		}
		XgdDevice.get().detach();
		org.scf4a.ConnSession.getInstance().setIsConnected(false);

		String phone = newPhone();
		register(phone, PASSWORD);
		merchant = server.store.user(phone);
		merchant.status = "01";
		Json.put(merchant.realname, "USERNAME", HOLDER);
		Json.put(merchant.realname, "IDCARDNO", "110101199003074258");
		Json.put(merchant.realname, "CARDNO", "6222020000000000000");
		Json.put(merchant.realname, "BANKCODE", "0102");
		Json.put(merchant.realname, "BANKNAME", "中国工商银行");
		logIn(phone, PASSWORD);
	}

	@After
	public void endServices() {
		for (ServiceController<? extends Service> s : new ArrayList<>(services.values())) {
			s.destroy();
		}
		services.clear();
	}

	/** The test reader's serial of the family, as the server knows it. */
	protected static String serial(TestReader.Family family) {
		return TestReader.get().serial(family);
	}

	/**
	 * Binds the server's reader of the family to the merchant (a K100 merchant has authorised a
	 * credit card, as the app asks before a K100 trade), logs in again so the app holds it, and
	 * connects it through the app's Bluetooth service. The server has issued the reader no keys yet
	 * (other tests' servers may have loaded keys of their own into it).
	 */
	protected void bindReader(TestReader.Family family) throws Exception {
		Store.Reader reader = freeReader(family, "");
		reader.tmk = "";
		Trades.reader(server.store, merchant, reader.serial, true);
		merchant.cardStatus = family == TestReader.Family.K100 ? "1" : "0";
		logIn(merchant.phone, PASSWORD);
		TestReader.get().pair(family);
		BluetoothManageService.startBluetoothManageService(app, reader.serial);
		pump(BluetoothManageService::isOnline);
	}

	/** The server's reader of the family, bound to no one, or to the owner (another merchant's phone). */
	protected Store.Reader freeReader(TestReader.Family family, String owner) {
		Store.Reader reader = server.store.readers.get(serial(family));
		for (Store.User u : server.store.users.values()) {
			u.possn = serial(family).equals(u.possn) ? "" : u.possn;
		}
		reader.owner = owner;
		return reader;
	}

	/**
	 * Lets the app work until the condition holds: the main looper runs (its clock moving with the
	 * real one), the network threads answer, and the screens and services the app starts or stops
	 * are built or ended as the host would.
	 */
	protected void pump(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out; screens " + screens + (screens.isEmpty() ? ""
						: ", the last shows " + texts(screens.get(screens.size() - 1).getWindow().getDecorView())));
			}
			idleFor(20);
			host();
			Thread.sleep(10);
		}
		idleFor(20);
		host();
	}

	@SuppressWarnings("unchecked")
	private void host() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> s = services.remove(intent.getComponent().getClassName());
			if (s != null) {
				s.destroy();
			}
		}
		for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
			if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
				services.remove(e.getKey());
				e.getValue().destroy();
			}
		}
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> s = services.get(name);
			if (s == null) {
				s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, s);
			}
			s.get().onStartCommand(intent, 0, ++startId);
		}
		while ((intent = nextStartedScreen()) != null) {
			if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
				outside.add(intent);
				continue;
			}
			screens.add(open(intent));
		}
	}

	private Intent nextStartedScreen() {
		Intent next = shadowOf(app).getNextStartedActivity();
		for (int i = 0; next == null && i < screens.size(); i++) {
			next = shadowOf(screens.get(i)).getNextStartedActivity();
		}
		return next;
	}

	/** Opens a screen as the host would and keeps it. */
	protected <T extends Activity> T show(Class<T> type, Intent intent) throws Exception {
		T screen = open(intent.setClass(app, type));
		screens.add(screen);
		pump(() -> true);
		return screen;
	}

	/** Waits for the app to show a screen of the type, and gives the newest. */
	protected <T extends Activity> T await(Class<T> type) throws Exception {
		pump(() -> last(type) != null);
		return last(type);
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T last(Class<T> type) {
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (screens.get(i).getClass() == type) {
				return (T) screens.get(i);
			}
		}
		return null;
	}

	/** Waits until no progress dialog shows (the requests the screens sent are answered). */
	protected void settle() throws Exception {
		pump(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof CustomProgressDialog && d.isShowing()) {
					return false;
				}
			}
			return true;
		});
	}

	/** Waits for a dialog of the type to show, and gives it. */
	@SuppressWarnings("unchecked")
	protected <T extends Dialog> T dialog(Class<T> type) throws Exception {
		pump(() -> ShadowDialog.getLatestDialog() != null && type.isInstance(ShadowDialog.getLatestDialog())
				&& ShadowDialog.getLatestDialog().isShowing());
		return (T) ShadowDialog.getLatestDialog();
	}

	/**
	 * Answers the camera request the screen made last, as the camera app would: a photo where the
	 * request asked for it.
	 */
	protected static void takePhoto(Activity screen) throws Exception {
		org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		android.net.Uri out = request.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(800, 480, android.graphics.Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		java.io.File file = new java.io.File(out.getPath());
		file.getParentFile().mkdirs();
		try (java.io.FileOutputStream stream = new java.io.FileOutputStream(file)) {
			photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, stream);
		}
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
	}

	/** Waits for a message dialog with the text to show. */
	protected void awaitDialog(String message) throws Exception {
		pump(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& message.equals(dialogMessage()));
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Every text the view and its children show, one after another. */
	protected static String texts(View v) {
		StringBuilder s = new StringBuilder();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			s.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return s.toString();
	}

	/** A field of the merchant's order as the server keeps it. */
	protected String order(String id, String field) {
		com.google.gson.JsonObject o = server.store.orders.get(id);
		assertNotNull("no order " + id, o);
		return Json.s(o, field);
	}

	/** The merchant's money on the server, in fen. */
	protected long cash() {
		return merchant.cash;
	}

	protected long frozen() {
		return merchant.frozen;
	}

	/** What the server's test card holds, in fen. */
	protected long cardBalance() {
		return server.store.cards.get(CARD).balance;
	}

	/** A sale of the amount (fen) with the test card, paid and booked on the server; its order id. */
	protected String paidOrder(long amount) {
		com.google.gson.JsonObject o = Trades.newOrder(server.store, merchant, amount, "CONSUME");
		Trades.settle(merchant, o, CARD, Trades.fee("R1", amount), server.store.readers.get(serial(TestReader.Family.K100)));
		return Json.s(o, "ORDERID");
	}

	/** The serial of the merchant's certificate as the server knows it. */
	protected String certificate() {
		return merchant.certSn;
	}

	/** The server loses the merchant's certificate; its serial is returned. */
	protected String forgetCertificate() {
		String serial = merchant.certSn;
		merchant.certSn = "";
		return serial;
	}

	/** The server issues the reader new work keys (as a sign-in from elsewhere would). */
	protected void newWorkKeys(TestReader.Family family) {
		Trades.newWorkKey(server.store.readers.get(serial(family)), true);
	}

	protected static String phone() {
		return AccountManager.getInstance().getUserName();
	}
}
