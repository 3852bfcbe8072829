package com.cylalix.bluetoothsdk.util;

import java.util.Locale;

/**
 * Byte helpers of the Bluetooth layer.
 */
public class Utils {

    /** Upper-case hex of the first length bytes. */
    public static String bytesToHexString(byte[] bytes, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.min(length, bytes.length); i++) {
            sb.append(String.format(Locale.US, "%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }
}
