/*
 * Stores a gesture pattern and an allow-tip flag for each account in one private SharedPreferences
 * file. Each key is a fixed prefix, a hyphen, and the user name AccountManager returns at call
 * time, so reads and writes follow whoever is logged in when they run. A pattern is stored as a
 * string with one char per cell, using patternToString and stringToPattern. changePhoneNum moves
 * both entries from an old suffix to a new one.
 */
package com.renvora.gestureLock.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.gestureLock.view.LockPatternView;
import com.renvora.myDevice.LogUtils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LockPatternUtils {
	private static final String TAG = LockPatternUtils.class.getSimpleName();
	private static final String FILE_GESTURE_LOCK = "gestureLock";
	private static final String KEY_GESTURE_LOCK  = "gesturelock";
	private static final String KEY_ALLOW_TIP     = "allow_tip";

	/**
	 * Each byte becomes the cell at row b / 3 and column b % 3. For example, byte 5 gives row 1,
	 * column 2. An empty string gives an empty list.
	 */
	public static List<LockPatternView.Cell> stringToPattern(String string) {
		List<LockPatternView.Cell> result = new ArrayList<LockPatternView.Cell>();
		final byte[] bytes = string.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			byte b = bytes[i];
			result.add(LockPatternView.Cell.of(b / 3, b % 3));
		}
		return result;
	}

	/**
	 * This is the inverse of stringToPattern: each cell is stored as row * 3 + column, so row 2,
	 * column 1 becomes 7. A null pattern gives an empty string, and readGestureLock treats that as
	 * no pattern.
	 */
	public static String patternToString(List<LockPatternView.Cell> pattern) {
		if (pattern == null) {
			return "";
		}
		final int patternSize = pattern.size();

		byte[] res = new byte[patternSize];
		for (int i = 0; i < patternSize; i++) {
			LockPatternView.Cell cell = pattern.get(i);
			res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		return new String(res);
	}

	/**
	 * 写入当前用户的手势密码
	 */
	public static void writeGestureLock(List<LockPatternView.Cell> pattern, Context context) {
		String key = getKeyGestureLock();
		SharedPreferences preferences = context.getSharedPreferences(FILE_GESTURE_LOCK, Context.MODE_PRIVATE);
		// commit() writes synchronously, so the pattern is on disk before the setup screen
		// finishes.
		preferences.edit().putString(key, patternToString(pattern)).commit();
	}

	public static List<LockPatternView.Cell> readGestureLock(Context context) {
		List<LockPatternView.Cell> lockPattern = null;
		String key = getKeyGestureLock();
		SharedPreferences preferences = context.getSharedPreferences(FILE_GESTURE_LOCK, Context.MODE_PRIVATE);
		String patternStr = preferences.getString(key, null);
		// Both a missing entry and an empty string give null, so callers must handle a null
		// result.
		if (patternStr != null && !"".equals(patternStr)) {
			lockPattern = stringToPattern(patternStr);
		}
		return lockPattern;
	}

	/**
	 * 删除当前账户的手势密码
	 */
	public static void removeGestureLock(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(FILE_GESTURE_LOCK, Context.MODE_PRIVATE);
		preferences.edit().remove(getKeyGestureLock()).commit();
	}

	/**
	 * 是否设置过手势密码
	 */
	public static boolean hasSetGesture(Context context) {
		String key = getKeyGestureLock();
		SharedPreferences preferences = context.getSharedPreferences(FILE_GESTURE_LOCK, Context.MODE_PRIVATE);
		// Any stored string counts as set here, even an empty one, whereas readGestureLock treats
		// an empty string as absent.
		return preferences.getString(key, null) != null;
	}

	/**
	 * 设置是否提示设置手势密码
	 */
	public static void setAllowTip(Context context, boolean allowTip) {
		SharedPreferences preferences = context.getSharedPreferences(FILE_GESTURE_LOCK, Context.MODE_PRIVATE);
		preferences.edit().putBoolean(getKeyAllowTip(), allowTip).commit();
	}

	/**
	 * 是否允许提示设置手势密码
	 */
	public static boolean getAllowTip(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(FILE_GESTURE_LOCK, Context.MODE_PRIVATE);
		// Returns true when the flag was never stored, so prompting stays on until
		// setAllowTip(context, false) is called.
		return preferences.getBoolean(getKeyAllowTip(), true);
	}

	private static String getKeyGestureLock() {
		// For a user named "abc" this returns "gesturelock-abc". Calling it while the user name
		// changes moves reads and writes to a different entry.
		return KEY_GESTURE_LOCK + "-" + AccountManager.getInstance().getUserName();
	}

	private static String getKeyAllowTip() {
		return KEY_ALLOW_TIP + "-" + AccountManager.getInstance().getUserName();
	}


	/**
	 * 将旧手机号下的手势密码和提示设置迁移到新手机号下
	 */
	public static void changePhoneNum(Context context, String oldPhoneno, String newPhoneno) {
		LogUtil.d(TAG, "修改手机号...旧手机号：" + oldPhoneno + "，新手机号：" + newPhoneno);
		String oldKey = KEY_GESTURE_LOCK + "-" + oldPhoneno;
		SharedPreferences preferences = context.getSharedPreferences(FILE_GESTURE_LOCK, Context.MODE_PRIVATE);
		String key_allow_tip_new = KEY_ALLOW_TIP + "-" + newPhoneno;
		String key_allow_tip_old = KEY_ALLOW_TIP + "-" + oldPhoneno;
		// The tip flag is moved whether or not a pattern exists, and the old value defaults to
		// true. It is written to the new key before the old key is removed.
		preferences.edit().putBoolean(key_allow_tip_new, preferences.getBoolean(key_allow_tip_old, true)).commit();
		preferences.edit().remove(key_allow_tip_old).commit();

		String patternStr = preferences.getString(oldKey, null);
		// isEmpty covers both a missing entry and an empty string, and in either case there is
		// nothing to move.
		if(TextUtils.isEmpty(patternStr)) {
			LogUtil.d(TAG, "旧手机号没有设置手势密码，无需做变更...");
		}
		else {
			LogUtil.d(TAG, "旧手机号设置了手势密码...");
			String newKey = KEY_GESTURE_LOCK + "-" + newPhoneno;
			LogUtil.d(TAG, "设置新手机号的手势密码...");
			// The new key is written before the old one is removed, so at every point the pattern
			// exists under at least one of the two keys.
			preferences.edit().putString(newKey, patternStr).commit();
			// 删除旧手机号的手势密码
			preferences.edit().remove(oldKey).commit();
		}
	}
}
