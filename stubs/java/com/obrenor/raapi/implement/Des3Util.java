// Stand-in for the certificate SDK's Des3Util (served by no registry): the symmetric ciphers of the
// envelopes, done with the JDK's: triple-DES keys given as Base64 text, and AES/CBC decryption.
package com.obrenor.raapi.implement;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.kobjects.base64.Base64;

public class Des3Util {

	/** A new random 24-byte triple-DES key as Base64 text. */
	public static String getStrKey() {
		byte[] key = new byte[24];
		new SecureRandom().nextBytes(key);
		return Base64.encode(key);
	}

	public static Key getKey(String strKey) {
		try {
			return new SecretKeySpec(Base64.decode(strKey), "DESede");
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The text encrypted with the key (DESede/ECB/PKCS5), as Base64; null on failure. */
	public static String symmetricEncry(Key key, String text) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encode(cipher.doFinal(text.getBytes("UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}

	public static String symmetricDecry(Key key, String base64) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.decode(base64)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] aesDecodeCBC(byte[] key, byte[] iv, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}
}
