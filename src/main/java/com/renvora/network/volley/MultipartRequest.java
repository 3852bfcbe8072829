/*
 * A Volley POST whose body and content type both come from its own MultipartEntity. Callers add
 * file parts through getMultiPartEntity before the request is queued, and Volley reads getBody
 * when sending. The reply bytes are decoded with the charset named in its headers and handed to
 * the listener on delivery.
 */
package com.renvora.network.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Posts a MultipartEntity and hands the reply on as text.
 */
public class MultipartRequest extends Request<String> {

	private final Response.Listener<String> listener;
	private final MultipartEntity entity = new MultipartEntity();

	public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
	}

	public MultipartEntity getMultiPartEntity() {
		return entity;
	}

	@Override
	public String getBodyContentType() {
		return entity.getContentType();
	}

	@Override
	public byte[] getBody() {
		return entity.getBody();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String text;
		try {
			// parseCharset falls back to Volley's default when the headers name no charset; an
			// unsupported charset name drops to the platform default below.
			text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			text = new String(response.data);
		}
		// Cache headers are parsed from the reply, so it can be cached like other Volley
		// responses.
		return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}
