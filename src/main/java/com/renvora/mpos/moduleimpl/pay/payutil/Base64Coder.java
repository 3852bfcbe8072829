package com.renvora.mpos.moduleimpl.pay.payutil;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Coder {

    /**
     * The UTF-8 text in Base64, without line breaks; "" for null.
     */
    public static String encodeString(String s) {
        if (s == null) {
            return "";
        }
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
