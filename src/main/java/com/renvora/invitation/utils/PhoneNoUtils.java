/*
 * Thin wrappers that pass phone numbers to Util for masking and for validation.
 */
package com.renvora.invitation.utils;

import com.elrinex.mpos.tools.Util;

/**
 * Phone numbers of friends and invitations.
 */
public class PhoneNoUtils {

	/** "13812345678" becomes "138****5678". */
	public static String hidePhoneNo(String phone) {
		// Replaces four characters starting at index 3 with '*'.
		return Util.replaceCharInString(phone, 3, 4, '*');
	}

	public static boolean isMobileNO(String phone) {
		return Util.isPhone(phone);
	}
}
