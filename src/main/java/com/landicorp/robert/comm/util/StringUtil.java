package com.landicorp.robert.comm.util;

/**
 * String helpers.
 */
public class StringUtil {

    /** Upper-case hex of the bytes, "" for null. */
    public static String byte2HexStr(byte[] b) {
        if (b == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }
}
