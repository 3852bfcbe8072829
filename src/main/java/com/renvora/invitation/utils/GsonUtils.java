/*
 * Parses JSON text into an object of the given class, using one shared Gson instance.
 */
package com.renvora.invitation.utils;

import com.google.gson.Gson;

/**
 * JSON text to beans.
 */
public class GsonUtils {

	private static final Gson GSON = new Gson();

	public static <T> T toBean(String json, Class<T> type) {
		return GSON.fromJson(json, type);
	}
}
