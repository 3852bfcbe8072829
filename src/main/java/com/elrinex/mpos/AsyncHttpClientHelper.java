package com.elrinex.mpos;

import android.content.Context;
import android.text.TextUtils;

import com.elrinex.mpos.user.AccountManager;
import com.loopj.android.http.AsyncHttpClient;
import com.renvora.network.volley.VolleyHelper;

import org.apache.http.entity.StringEntity;

/**
 * The android-async-http client of the older screens. It posts the same envelope as the Volley
 * client to the same address (VolleyHelper.rootUrl), with the stored session cookie.
 */
public class AsyncHttpClientHelper {

	private static AsyncHttpClientHelper instance;

	private final AsyncHttpClient client = new AsyncHttpClient();
	private final Context context;

	private AsyncHttpClientHelper(Context context) {
		this.context = context.getApplicationContext();
		client.setTimeout(VolleyHelper.TIMEOUT);
	}

	public static synchronized AsyncHttpClientHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AsyncHttpClientHelper(context);
		}
		return instance;
	}

	/** Points both clients at the server whose base address is given. */
	public static void setInitUrl(String path) {
		VolleyHelper.setInitUrl(path);
	}

	public void setTimeout(int timeoutMs) {
		client.setTimeout(timeoutMs);
	}

	public void postAsyncHttpClient(StringEntity entity, MyAsyncHttpResponseHandler handler) {
		String cookie = AccountManager.getInstance().getCookie();
		if (!TextUtils.isEmpty(cookie)) {
			client.addHeader("Cookie", cookie);
		} else {
			client.removeHeader("Cookie");
		}
		client.post(context, VolleyHelper.rootUrl, entity, "application/json; charset=utf-8", handler);
	}
}
