/*
 * Static helpers used by the client: resolving the app label, parsing an '&'-separated
 * key-exchange response into a map, converting between bytes and uppercase hex, and generating
 * random 16-byte keys. No state is kept between calls.
 */
package com.obrenor.raapi.implement;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;

public class Helper {
	/**
	 * Looks up the ApplicationInfo for the context's own package and returns its label; a
	 * NameNotFoundException is swallowed.
	 */
	public static String getAppName(Context activity) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			Context context = activity.getApplicationContext();
			packageManager = context.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					activity.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
		}

		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	/**
	 * Expects at least four '&'-separated fields; fields 0, 1 and 3 become the map values and
	 * field 2 is skipped. Prefixes are stripped, values are URL-decoded as UTF-8, and newlines are
	 * removed. Example: "userSeal=A%2B&encPrivateKeyUser=B&x&userIV=C" maps Userseal to "A+",
	 * encPriKeyUser to "B" and Useriv to "C".
	 */
	public static HashMap<String, String> initRep(String response) {
		HashMap<String, String> responseHashMap = new HashMap<String, String>();

		String[] p7Data = response.split("&");

		String userP7 = p7Data[0];
		String encP7Key = p7Data[1];

		String userIV = p7Data[3];

		userP7 = userP7.replace("userSeal=", "");
		encP7Key = encP7Key.replace("encPrivateKeyUser=", "");

		userIV = userIV.replace("userIV=", "");

		try {
			userP7 = URLDecoder.decode(userP7, "UTF-8");
			encP7Key = URLDecoder.decode(encP7Key, "UTF-8");
			userIV = URLDecoder.decode(userIV, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		userP7 = userP7.replace("\n", "");
		encP7Key = encP7Key.replace("\n", "");
		userIV = userIV.replace("\n", "");

		responseHashMap.put("Userseal", userP7);
		responseHashMap.put("encPriKeyUser", encP7Key);
		responseHashMap.put("Useriv", userIV);

		return responseHashMap;
	}

	/**
	 * Emits two uppercase hex digits per byte; null or empty input returns null. Example: {0x0A,
	 * (byte)0xFF} gives "0AFF".
	 */
	public static String bytes2Hex(byte[] b) {
		if (b == null || b.length == 0) {
			return null;
		}
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF turns negative bytes into 0-255 before conversion.
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}

	/**
	 * Reads pairs of hex digits case-insensitively, and an odd final digit is ignored. Example:
	 * "0aff" gives {0x0A, (byte)0xFF}.
	 */
	public static byte[] hexToBytes(String hexString) {
 		if (hexString == null || hexString.equals("")) {
			return null;
		}
		hexString = hexString.toUpperCase();
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	/**
	 * Reads the first two characters as one hex byte value; for example, "1f" gives 31.
	 */
	public static int strIndexToInt(String s) {
		return charToByte(s.toUpperCase().toCharArray()[0]) << 4
				| charToByte(s.toUpperCase().toCharArray()[1]);
	}

	public static byte charToByte(char c) {
		// A digit's position in the table is its value. Characters outside 0-9 and A-F give -1, so
		// callers uppercase their input first.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	// 生成16位对称密钥
	public static byte[] getsm4key() {
		// SecureRandom fills the 16 bytes independently on each call.
		SecureRandom rand = new SecureRandom();
		byte[] pd = new byte[16];
		rand.nextBytes(pd);
		return pd;
	}
}
