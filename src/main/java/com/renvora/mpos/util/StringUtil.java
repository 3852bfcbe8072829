package com.renvora.mpos.util;

public class StringUtil {

    /**
     * Empty also for the text "null", which Weex attributes give when they are absent.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }

    /**
     * Keeps the first keepHead and last keepTail characters and masks the rest, e.g.
     * 6222021234567890 with 4 and 4 gives 6222********7890. Too short a number comes back as it is.
     */
    public static String getMaskCardNo(String cardNo, int keepHead, int keepTail) {
        if (cardNo == null || cardNo.length() <= keepHead + keepTail) {
            return cardNo;
        }
        StringBuilder masked = new StringBuilder(cardNo.substring(0, keepHead));
        for (int i = keepHead; i < cardNo.length() - keepTail; i++) {
            masked.append('*');
        }
        return masked.append(cardNo.substring(cardNo.length() - keepTail)).toString();
    }
}
