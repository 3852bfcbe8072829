/*
 * Holds RSA private key strings for production and test, each with a JLCARD variant; the fields
 * are static but not final, so any code can reassign them.
 */
package com.renvora.mpos.common;

public class RsaKeys {
    public static String KEY_PRI_PRO = "" +
            "YOUR_PRO_RSA_PRIVATE_KEY";
    public static String KEY_PRI_PRO_JLCARD = "" +
            "YOUR_PRO_JLCARD_RSA_PRIVATE_KEY";
    public static String KEY_PRI_TEST = "" +
            "YOUR_TEST_RSA_PRIVATE_KEY";

    public static String KEY_PRI_TEST_JLCARD = "" +
            "YOUR_TEST_JLCARD_RSA_PRIVATE_KEY";
}
