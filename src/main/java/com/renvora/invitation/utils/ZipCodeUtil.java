package com.renvora.invitation.utils;

import android.text.TextUtils;

/**
 * Postal codes of shipping addresses.
 */
public class ZipCodeUtil {

	/** True for a postal code of six digits, such as "100010". */
	public static boolean isZipNO(String zipCode) {
		return !TextUtils.isEmpty(zipCode) && zipCode.matches("\\d{6}");
	}
}
