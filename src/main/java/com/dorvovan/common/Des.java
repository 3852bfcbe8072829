package com.dorvovan.common;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES helpers.
 */
public class Des {

    /**
     * Triple DES (EDE, ECB, no padding) encryption of data with a 16-byte two-key or a 24-byte key.
     * Returns null when the key or data do not fit.
     */
    public static byte[] trides_crypt(byte[] key, byte[] data) {
        try {
            byte[] k = new byte[24];
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, key.length == 24 ? 16 : 0, k, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
