package com.renvora.utils;

/**
 * Helpers of the push receiver.
 */
public class JPushUtil {

	/** True for null, empty or blank text, and for the text "null". */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
	}
}
