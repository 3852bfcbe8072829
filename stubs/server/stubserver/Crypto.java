// Stand-in for the app's servers: hashing, encodings and the card-trade key arithmetic
// (3DES, check values, the UnionPay ECB MAC as the app's ECBTool.umMacEcb computes it,
// ISO 9564 format-0 PIN blocks).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {
    static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {
    }

    static String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(RANDOM.nextInt(10));
        }
        return b.toString();
    }

    static String alnum(int n) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return b.toString();
    }

    static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    static byte[] digest(String alg, byte[] data) {
        try {
            return MessageDigest.getInstance(alg).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    static byte[] unb64(String s) {
        return Base64.getMimeDecoder().decode(s.trim());
    }

    /** Base64 of the UTF-8 text (the app's strToBaseString). */
    static String b64Text(String s) {
        return s.isEmpty() ? "" : b64(utf8(s));
    }

    /** Text of a Base64 value (the app's stringDeBaseStr); "" for empty input. */
    static String unb64Text(String s) {
        try {
            return s.isEmpty() ? "" : new String(unb64(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Json.Fail("96", "Base64 数据不正确");
        }
    }

    /** The stored form of a login password: Base64 of the MD5 of its UTF-8 bytes. */
    static String md5Base64(String plain) {
        return b64(digest("MD5", utf8(plain)));
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x & 0xff));
        }
        return s.toString();
    }

    static byte[] unhex(String s) {
        s = s.trim();
        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** Triple DES (ECB, no padding) with a 16-byte key K1K2, or single DES with an 8-byte key. */
    static byte[] des(boolean encrypt, byte[] key, byte[] data) {
        try {
            Cipher c;
            if (key.length >= 16) {
                byte[] k = new byte[24];
                System.arraycopy(key, 0, k, 0, 16);
                System.arraycopy(key, 0, k, 16, 8);
                c = Cipher.getInstance("DESede/ECB/NoPadding");
                c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
            } else {
                c = Cipher.getInstance("DES/ECB/NoPadding");
                c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"));
            }
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Check value: the first 4 bytes of the key's encryption of 8 zero bytes, as 8 hex digits. */
    static String checkValue(byte[] key) {
        return hex(des(true, key, new byte[8])).substring(0, 8);
    }

    /** UnionPay ECB MAC (the app's ECBTool.umMacEcb(data, key)): 8 ASCII hex characters. */
    static byte[] umMacEcb(byte[] data, byte[] key) {
        byte[] vec = new byte[8];
        for (int i = 0; i < data.length; i++) {
            vec[i % 8] ^= data[i];
        }
        byte[] hex = hex(vec).getBytes(StandardCharsets.US_ASCII);
        byte[] left = new byte[8];
        byte[] right = new byte[8];
        System.arraycopy(hex, 0, left, 0, 8);
        System.arraycopy(hex, 8, right, 0, 8);
        byte[] e = des(true, key, left);
        for (int i = 0; i < 8; i++) {
            e[i] ^= right[i];
        }
        byte[] out = new byte[8];
        System.arraycopy(hex(des(true, key, e)).getBytes(StandardCharsets.US_ASCII), 0, out, 0, 8);
        return out;
    }

    /** The text of an AES/ECB/PKCS5Padding ciphertext given as hex, or null when it does not decrypt. */
    static String aesText(byte[] key, String hexCipher) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(c.doFinal(unhex(hexCipher)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The PIN of an ISO 9564 format-0 block encrypted under the key, for the card number; null when
     * the block does not decode to a well-formed PIN.
     */
    static String pinFromBlock(byte[] block, byte[] key, String pan) {
        if (block.length != 8 || pan.length() < 13) {
            return null;
        }
        byte[] clear = des(false, key, block);
        byte[] panField = unhex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
        for (int i = 0; i < 8; i++) {
            clear[i] ^= panField[i];
        }
        String h = hex(clear);
        int n = Character.digit(h.charAt(1), 16);
        if (h.charAt(0) != '0' || n < 4 || n > 12) {
            return null;
        }
        String pin = h.substring(2, 2 + n);
        String fill = h.substring(2 + n);
        return pin.matches("[0-9]+") && fill.matches("F*") ? pin : null;
    }
}
