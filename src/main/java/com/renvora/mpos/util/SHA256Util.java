package com.renvora.mpos.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SHA256Util {

    /**
     * Lowercase hex SHA-256 of the UTF-8 text; "" when the text is null.
     */
    public static String getSHA256StrJava(String str) {
        if (str == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return ByteUtils.bytesToHexString(digest.digest(str.getBytes(StandardCharsets.UTF_8)), false).toLowerCase();
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            return "";
        }
    }
}
