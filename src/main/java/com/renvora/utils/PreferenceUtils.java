/*
 * Keeps four boolean flags in the private SharedPreferences file "msg_type", always reached
 * through the application context. Three flags mark pending items by category (noti, sale, msg),
 * and isAllHasMsg combines them with OR. The fourth is a selection flag that defaults to true,
 * while the others default to false.
 */
package com.renvora.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

	private static String PRE_NAME = "msg_type";

	private static String IS_NOTI = "IS_NOTI";
	private static String IS_SALE = "IS_SALE";
	private static String IS_MSG = "IS_MSG";
	private static String IS_SEL = "IS_SEL";

	public static void setHasNoti(Context context, boolean hasNoti) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		// commit() writes synchronously on the calling thread, and its success result is ignored
		// here and in the other setters.
		preferences.edit().putBoolean(IS_NOTI, hasNoti).commit();
	}

	public static boolean isHasNoti(Context context) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(IS_NOTI, false);
	}

	public static void setHasMsg(Context context, boolean hasNoti) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		preferences.edit().putBoolean(IS_MSG, hasNoti).commit();
	}

	public static boolean isHasMsg(Context context) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(IS_MSG, false);
	}

	public static void setHasSale(Context context, boolean hasNoti) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		preferences.edit().putBoolean(IS_SALE, hasNoti).commit();
	}

	public static boolean isHasSale(Context context) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(IS_SALE, false);
	}

	public static boolean isAllHasMsg(Context context) {
		// Returns true if any of the three category flags is set, and it stops at the first one
		// that is true.
		return isHasNoti(context) || isHasSale(context) || isHasMsg(context);
	}

	public static boolean isSelect(Context context) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		// Defaults to true, unlike the other flags, so the flag reads as selected until
		// setSelect(false) is stored.
		return preferences.getBoolean(IS_SEL, true);
	}

	public static void setSelect(Context context, boolean isSelect) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		preferences.edit().putBoolean(IS_SEL,isSelect).commit();
	}
}
