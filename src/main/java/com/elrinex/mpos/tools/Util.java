package com.elrinex.mpos.tools;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.renvora.mpos.util.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks of typed input, masking, and the password encodings sent to the server. A login password
 * travels as Base64 of its 16-byte MD5: MD5_BASE64 hashes a typed password, MD5str2Base64 takes the
 * hex MD5 that the password keyboard gives. The Base64 string helpers (strToBaseString,
 * stringDeBaseStr) are those of ByteUtils.
 */
public class Util extends ByteUtils {

	private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String ID_CHECK_CODES = "10X98765432";

	/** Base64 (no line breaks) of the MD5 of the text's UTF-8 bytes. */
	public static String MD5_BASE64(String text) {
		return MD5str2Base64(MD5(text));
	}

	/**
	 * The MD5 of the text's UTF-8 bytes in lower-case hex, as the password keyboard gives it; the
	 * form in which a login password is kept for the next background login.
	 */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return bytesToHexString(digest, false).toLowerCase();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Base64 (no line breaks) of the bytes that a hex MD5 string stands for. */
	public static String MD5str2Base64(String md5Hex) {
		return Base64.encodeToString(hexStr2Bytes(md5Hex), Base64.NO_WRAP);
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/** A login password: 6 to 20 letters and digits, with at least one of each. */
	public static boolean isLoginPwd(String pwd) {
		return pwd != null && pwd.matches("(?=.*\\d)(?=.*[A-Za-z])[0-9A-Za-z]{6,20}");
	}

	/** A password of the old screens: 6 to 20 characters, letters and digits only (as their messages say). */
	public static boolean isPwd(String pwd) {
		return pwd != null && pwd.matches("[0-9A-Za-z]{6,20}");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** A resident ID number: 15 digits, or 17 digits and the ISO 7064 check character. */
	public static boolean isIdentifyId(String id) {
		if (id == null) {
			return false;
		}
		if (id.matches("\\d{15}")) {
			return true;
		}
		if (!id.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
	}

	/**
	 * Keeps the first {@code head} and the last {@code tail} characters and masks the rest:
	 * ("13812345678", 3, 4, '*') gives "138****5678". Text too short to mask is returned as it is.
	 */
	public static String replaceCharInString(String text, int head, int tail, char mask) {
		if (TextUtils.isEmpty(text) || text.length() <= head + tail) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.substring(0, head));
		for (int i = head; i < text.length() - tail; i++) {
			sb.append(mask);
		}
		return sb.append(text.substring(text.length() - tail)).toString();
	}

	/**
	 * Masks {@code length} characters from index {@code start}: ("abcdefg@mail.example", 2, 4, '*')
	 * gives "ab****g@mail.example". Only the characters that exist are masked.
	 */
	public static String replaceCharWithLengthInString(String text, int start, int length, char mask) {
		if (TextUtils.isEmpty(text) || text.length() <= start) {
			return text;
		}
		int end = Math.min(text.length(), start + length);
		StringBuilder sb = new StringBuilder(text);
		for (int i = start; i < end; i++) {
			sb.setCharAt(i, mask);
		}
		return sb.toString();
	}

	public static int dip2px(Activity activity, int dip) {
		return (int) (dip * activity.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The device's ANDROID_ID. */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
