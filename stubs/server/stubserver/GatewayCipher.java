// Stand-in for the app's servers: the cipher of the gateway's biz_content / biz_context, and of
// the Weex login password. AES/ECB/PKCS5Padding with the key bytes as given (the 16 ASCII
// characters that h/user-srv/downCypher hands out). The app's AESUtils (native library "secret")
// is mirrored by this class; as in every caller of AESUtils, the key comes first.
package stubserver;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class GatewayCipher {
    private GatewayCipher() {
    }

    public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
        return run(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decrypt(byte[] key, byte[] data) throws Exception {
        return run(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] run(int mode, byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"));
        return c.doFinal(data);
    }
}
