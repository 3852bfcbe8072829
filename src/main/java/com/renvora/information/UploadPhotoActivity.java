/*
 * Opens the gallery picker as soon as it starts and has no layout of its own. The picked image is
 * turned into a compressed JPEG data URI and sent with the account's user name in
 * SUPPLY_INFORMATION. Only on a successful answer does the same URI become the stored head photo.
 * The screen finishes after a cancelled pick, an empty picture or either server answer.
 */
package com.renvora.information;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the avatar: a picture chosen from the gallery is sent, reduced, as the USERIMG data URI
 * of SUPPLY_INFORMATION and kept as the account's head photo.
 */
public class UploadPhotoActivity extends BaseActivity {

	private static final int PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, a missing intent or a null from ImageUtil.comp all lead to the finish
		// below, and no request is sent.
		Bitmap picture = resultCode == RESULT_OK && data != null ? ImageUtil.comp(path(data.getData())) : null;
		if (picture == null) {
			finish();
			return;
		}
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// JPEG quality 80 of 100. NO_WRAP keeps the Base64 text on one line, so the data URI holds
		// no line breaks.
		picture.compress(Bitmap.CompressFormat.JPEG, 80, jpg);
		final String photo = "data:image/jpg;base64," + Base64.encodeToString(jpg.toByteArray(), Base64.NO_WRAP);
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("USERIMG", photo);
		} catch (JSONException e) {
			// put only throws for a null key or a non-finite number, and neither can occur with
			// these two string values.
			throw new IllegalStateException(e);
		}
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(WebJsonHelper.webJson(CommandBean.SUPPLY_INFORMATION, json), new VolleyCallBack() {
			@Override
			public void onResponse_Error(String code, String msg) {
				dismissProgress();
				toastLong(msg);
				finish();
			}

			@Override
			public void onResponse_Body(int commandID, String tokenID, JSONObject body) {
				dismissProgress();
				// The local head photo is changed only after the server accepts it, and it is set
				// to the exact data URI that was sent.
				AccountManager.getInstance().bInfo.setHEADPHOTO(photo);
				toastShort(body.optString("MESSAGE"));
				finish();
			}
		});
	}

	/**
	 * Turns a gallery URI into a file path through the DATA column. If the provider returns no
	 * cursor, the URI's own path is used instead. A null URI or an empty result gives null.
	 */
	private String path(Uri uri) {
		Cursor cursor = uri == null ? null : getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null) {
			return uri == null ? null : uri.getPath();
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
