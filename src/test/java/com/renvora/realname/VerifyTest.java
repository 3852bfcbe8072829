package com.renvora.realname;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.renvora.base.NativeAppTest;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONObject;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the verification jobs' tests add to the native app's: a merchant logged in (and verified,
 * with a trade password, where a test starts behind those), camera photos, message dialogs.
 */
@Config(shadows = ShadowFileImageDecoder.class)
public abstract class VerifyTest extends NativeAppTest {
	protected static final String PASSWORD = "abc12345";
	protected static final String ID = "110101199003074258";

	protected String phone;

	/** Registers a merchant and logs in as it. */
	protected void login() throws Exception {
		phone = newPhone();
		register(phone, PASSWORD);
		logIn(phone, PASSWORD);
	}

	/** Has the merchant verified (name, ID number, debit card, four photos) and logs in again. */
	protected void verify(String name, String card) throws Exception {
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		String photo = "data:image/jpg;base64," + android.util.Base64.encodeToString(jpg.toByteArray(), android.util.Base64.NO_WRAP);
		send(CommandBean.NEW_MER_REG, new JSONObject().put("USERMP", phone).put("USERNAME", name).put("IDCARDNO", ID)
				.put("CARDNO", card).put("ID_FRONT", photo).put("ID_BACK", photo).put("HAND_IDCARD", photo).put("BANK_FRONT", photo));
		logIn(phone, PASSWORD);
	}

	/** Sets the trade password as the trade-password screen does: ID number check, certificate, password. */
	protected void setTradePassword(String password) throws Exception {
		String token = tokenOf(WebJsonHelper.webJson(CommandBean.CHK_IDENTCODE,
				new JSONObject().put("USERMP", phone).put("IDENTTYPE", "3").put("VERIFYNUM", ID)));
		String serial = send(CommandBean.SIGN_CSR, new JSONObject().put("USERMP", phone).put("CSR_FILE", "csr")).getString("CERT_SN");
		tokenOf(WebJsonHelper.webJsonObject(CommandBean.SUPPLY_INFORMATION, token, new JSONObject().put("USERMP", phone)
				.put("PAYPWD", com.elrinex.mpos.tools.Util.MD5(password)).put("DATA_CERTNO", serial), ""));
	}

	private static String tokenOf(JSONObject envelope) throws Exception {
		final String[] token = new String[1];
		VolleyHelper.getInstance().addSSLTask(envelope, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String code, String msg) {
				token[0] = "error " + msg;
			}

			@Override
			public void onResponse_Body(int commandID, String tokenID, JSONObject b) {
				token[0] = tokenID;
			}
		});
		waitUntil(() -> token[0] != null);
		if (token[0].startsWith("error ")) {
			throw new AssertionError(token[0]);
		}
		return token[0];
	}

	/** Starts, as Android would, the next screen of the app that was started (the camera's requests are answered apart). */
	protected static <T extends Activity> T next() throws Exception {
		Intent intent = waitForScreen(null);
		while (intent.getComponent() == null) {
			intent = waitForScreen(null);
		}
		return open(intent);
	}

	/**
	 * The camera's part: writes a photo of the given size where the activity's last capture
	 * request asked for it and hands back the result.
	 */
	protected static void takePhoto(Activity activity, int width, int height) throws Exception {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		File file = new File(out.getPath());
		file.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		}
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
	}

	/** Waits for a message dialog to show and gives the newest. */
	protected static Dialog dialog() throws Exception {
		final Dialog[] found = new Dialog[1];
		waitUntil(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(android.R.id.message) != null) {
					found[0] = d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	protected static String message(Dialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	/** Presses a dialog's button (android.R.id.button1 the positive one). */
	protected static void press(Dialog d, int button) {
		d.findViewById(button).performClick();
		idleFor(0);
	}

	/** Clicks the view of the activity whose text is the given one. */
	protected static void clickText(Activity activity, String text) {
		View v = find(activity.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no view shows " + text);
		}
		v.performClick();
		idleFor(0);
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}
