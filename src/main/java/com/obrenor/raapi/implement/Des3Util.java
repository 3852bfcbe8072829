package com.obrenor.raapi.implement;

import android.util.Base64;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric helpers of the digital envelopes: triple-DES session keys and AES-CBC content.
 */
public class Des3Util {

    /** A new random triple-DES key (24 bytes), as Base64 text. */
    public static String getStrKey() {
        byte[] key = new byte[24];
        new SecureRandom().nextBytes(key);
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    /** The triple-DES key of a Base64 key text, null when it is not one. */
    public static Key getKey(String key) {
        try {
            byte[] raw = Base64.decode(key, Base64.DEFAULT);
            return raw.length == 24 ? new SecretKeySpec(raw, "DESede") : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Base64 of the UTF-8 text encrypted with the key (DESede/ECB/PKCS5Padding); null on failure. */
    public static String symmetricEncry(Key key, String data) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** The text of Base64 data encrypted by symmetricEncry; null on failure. */
    public static String symmetricDecry(Key key, String data) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** AES/CBC/PKCS5Padding decryption. */
    public static byte[] aesDecodeCBC(byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
