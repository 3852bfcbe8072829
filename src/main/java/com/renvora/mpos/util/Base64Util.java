/*
 * Base64 helpers: bytes become one unwrapped line with null mapped to "", and the string form is
 * delegated to ByteUtils.
 */
package com.renvora.mpos.util;

import android.util.Base64;

public class Base64Util {

    public static String byteToBaseString(byte[] data) {
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String strToBaseString(String src) {
        return ByteUtils.strToBaseString(src);
    }
}
