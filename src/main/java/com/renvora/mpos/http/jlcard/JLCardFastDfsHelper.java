/*
 * Provides two static string helpers: a lowercase hex MD5 digest of a string, and the current Unix
 * time in whole seconds written as decimal text.
 */
package com.renvora.mpos.http.jlcard;

import java.security.MessageDigest;

public class JLCardFastDfsHelper {
    public static final String MD5_PREFIX = "YOUR_MD5_PREFIX";

    public static String MD5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            // If the MD5 algorithm cannot be obtained, the method returns an empty string instead
            // of throwing.
            return "";
        }
        // Each char is cast to a byte, so only its low 8 bits are kept; the digest covers that
        // one-byte-per-char form, not a charset encoding of the string.
        char chars[] = s.toCharArray();
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        byte[] md = digest.digest(bytes);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md.length; i++) {
            int val = ((int) md[i]) & 0xff;
            // Values below 16 get a leading zero so that each byte yields exactly two hex digits,
            // giving 32 characters in all; for example, 0x0a becomes "0a", not "a".
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    public static String getTimeStamp() {
        // Integer division by 1000 drops the milliseconds, so 1700000000999 ms becomes
        // "1700000000".
        long timeNow = System.currentTimeMillis() / 1000;
        return timeNow + "";
    }
}
