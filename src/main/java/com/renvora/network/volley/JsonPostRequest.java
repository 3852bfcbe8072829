/*
 * Extends Volley's JSON request with a session cookie. The caller sets the cookie to send, and
 * getHeaders adds it to the base request's headers. parseNetworkResponse, which Volley runs off
 * the main thread, stores the name=value part of any Set-Cookie reply in AccountManager before the
 * body is parsed.
 */
package com.renvora.network.volley;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elrinex.mpos.user.AccountManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON request that sends the stored session cookie and stores the one a reply sets.
 */
public class JsonPostRequest extends JsonObjectRequest {

	private String sendCookie;

	public JsonPostRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	public void setSendCookie(String cookie) {
		this.sendCookie = cookie;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Copied so a Cookie can be added without writing into the map the base request returns.
		Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
		// An unset or empty cookie sends no Cookie header at all.
		if (!TextUtils.isEmpty(sendCookie)) {
			headers.put("Cookie", sendCookie);
		}
		return headers;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		// Only one Set-Cookie value is read; e.g. "SID=ab; Path=/" stores "SID=ab".
		String setCookie = response.headers == null ? null : response.headers.get("Set-Cookie");
		if (!TextUtils.isEmpty(setCookie)) {
			// Only the name=value part goes back to the server.
			AccountManager.getInstance().setCookie(setCookie.split(";")[0]);
		}
		return super.parseNetworkResponse(response);
	}
}
