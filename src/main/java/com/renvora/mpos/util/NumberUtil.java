package com.renvora.mpos.util;

public class NumberUtil {

    /**
     * 0 for text that is no number, such as "null" for an absent attribute.
     */
    public static float str2Float(String str) {
        try {
            return Float.parseFloat(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int str2Int(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return (int) str2Float(str);
        }
    }
}
