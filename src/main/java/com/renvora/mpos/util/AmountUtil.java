package com.renvora.mpos.util;

import java.math.BigDecimal;

public class AmountUtil {

    /**
     * Cents as digits to yuan with two decimals, e.g. "000000001250" gives "12.50"; text that is
     * no number comes back as it is.
     */
    public static String getAmountFens(String cents) {
        try {
            return new BigDecimal(cents.trim()).movePointLeft(2).setScale(2).toPlainString();
        } catch (Exception e) {
            return cents;
        }
    }
}
