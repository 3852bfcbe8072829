/*
 * Computes an 8-byte MAC over a byte array and supplies the DES, two-key triple-DES, hex and XOR
 * helpers it relies on. umMacEcb first XORs the data's zero-padded 8-byte blocks together and
 * turns the result into 16 upper-case hex characters. It then encrypts the first 8 of those
 * characters, XORs that with the last 8, encrypts again, and returns the first 8 hex characters of
 * that output as ASCII bytes. The key length chooses the cipher: keys under 16 bytes use
 * encryptDes, longer ones use encrypt3Des, which chains encryptDes and decryptDes. umMacEcbBcd2Str
 * wraps the MAC as a hex string.
 */
package com.renvora.mpos.moduleimpl.pay.payutil;

import com.renvora.mpos.util.ByteUtils;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.kobjects.base64.Base64;

public class ECBTool {
    private static final String TAG = "ECBTool";
    public static byte[] IV = new byte[8];

    /**
     * 返回两个byte数组异或操作后的值，长度不同时返回null
     * @param one
     * @param other
     * @return
     */
    public static byte[] bytesXOR(byte[] one, byte[] other) {
        // A length mismatch gives null rather than an exception; umMacEcb passes two 8-byte arrays
        // at each call.
        if (one.length != other.length) {
            return null;
        }
        byte[] result = new byte[one.length];
               for (int i = 0; i < one.length; i++) {
                   result[i] = byteXOR(one[i], other[i]);
               }
               return result;
           }
    /**
     * 将字节数组转换为16进制字符串
     * @param bytes 字节数组
     * @return String 16进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        String bytesHexString = "";
        if (bytes == null) {
            return "";
        }
        try {
            for (int i = 0, arrLen=bytes.length; i < arrLen; i++) {
                // 将每个字节与0xFF进行与运算，然后借助于Integer转化为16进制，不足两位时补0
                if((bytes[i] & 0xff) < 16)
                {
                    // Every byte takes exactly two characters, e.g. 0x0A gives "0a", which is
                    // upper-cased at the end to "0A".
                    bytesHexString += "0" + Integer.toHexString(bytes[i] & 0xff);
                }else{
                    bytesHexString += Integer.toHexString(bytes[i] & 0xff);
                }
            }
        }catch(Exception e){
            throw e;
        }
        // Null input returns "" before the loop; otherwise the result matches bcd2Str, e.g. {0x0A,
        // 0xFF} becomes "0AFF".
        return bytesHexString.toUpperCase();
    }
    /**
     * Demo entry point: prints the decoded Base64 constant, the hex of sixteen 0x01 bytes and
     * ByteUtils.binary2Hex of "1234567890". It also prints the MAC of "111111111" under that
     * 16-byte key, which takes the triple-DES path.
     */
    public static void main(String[] args) {
        String start = "NUE3MzJBQ0I=";
        String str = new String(Base64.decode(start));
        System.out.println(str);
        byte[] tmp = new byte[16];
        for (int i = 0; i < tmp.length ; i++) {
            tmp[i] = 1;
        }
        String a = bytesToHex(tmp);
        System.out.println(a);
        byte[] data = "111111111".getBytes();
        byte[] pin = "".getBytes();
        System.out.println(ByteUtils.binary2Hex("1234567890"));
        System.out.println(bytesToHex(umMacEcb(data,tmp)));

    }

    /**
     * The argument order is key first and data second, the reverse of umMacEcb. The 8 ASCII hex
     * characters of the MAC become 16 hex digits of their codes, e.g. a MAC starting with '0'
     * (0x30) makes this string start with "30". A null MAC gives an empty string.
     */
    public static String umMacEcbBcd2Str(byte[] safeKey,byte[] mData){
        byte[] decryptData = umMacEcb(mData,safeKey);
        if(decryptData==null){
            return "";
        }
        return bcd2Str(decryptData);
    }

    /**
     * Splits each byte into its high and low nibble and maps 0-9 to '0'-'9' and 10-15 to 'A'-'F',
     * e.g. 0x3F gives "3F". The output is twice the input length.
     */
    public static String bcd2Str(byte[] bytes) {
        char temp[] = new char[bytes.length * 2], val;

        for (int i = 0; i < bytes.length; i++) {
            val = (char) (((bytes[i] & 0xf0) >> 4) & 0x0f);
            temp[i * 2] = (char) (val > 9 ? val + 'A' - 10 : val + '0');

            val = (char) (bytes[i] & 0x0f);
            temp[i * 2 + 1] = (char) (val > 9 ? val  + 'A' - 10: val + '0');
        }
        return new String(temp);
    }

    /**
     * UM规范 MAC ECB
     * @param mData 需要计算MAC的数据
     * @param mSafeKey 密钥，长度不足16字节时使用DES，否则使用3DES
     * @return
     */
    public static byte[] umMacEcb(byte[] mData,byte[] mSafeKey){
        // A key shorter than 8 bytes makes DESKeySpec throw in the first cipher step, and the
        // method then returns null.
        if(mData == null){
            System.out.println("umMacEcb data is not be null");
            return null;
        }

        //变量定义
        int dataLen = mData.length;
        //计算数据共多少个8字节（如果不能整除则补位）
        int length = (dataLen + 7) / 8;
        // vTmp is reused as scratch, first for each data block and later for the first and last 8
        // hex characters.
        byte[] vTmp = new byte[8];
        //初始向量清零
        byte[] vec = new byte[8];
        int curIndex=0;
        // Worked example for "111111111" (9 bytes): length is 2. Block one is eight 0x31 bytes and
        // block two is 0x31 followed by seven zeros, so vec ends as 00 31 31 31 31 31 31 31. Empty
        // data skips the loop and leaves vec all zero.
        for(int i=0;i<length;i++){
            //先拷贝需要加密的字节
            if(i != length-1 ){
                System.arraycopy(mData,curIndex,vTmp,0,8);
                curIndex+=8;
            }else{
                //不足8字节补00
                Arrays.fill(vTmp, (byte) 0x00);
                // The copy takes the 1 to 8 bytes that are left, so data whose length is a
                // multiple of 8 gets no extra zero block.
                System.arraycopy(mData,curIndex,vTmp,0,dataLen-curIndex);
            }
           //异或
            vec = bytesXOR(vec,vTmp);
        }
        // vec becomes 16 upper-case hex characters whose ASCII bytes form hexBytes; in the example
        // that is "0031313131313131".
        String strVec = bytesToHex(vec);
        byte[] hexBytes = strVec.toUpperCase().getBytes();
        //从结果中取前8字节进行加密
        System.arraycopy(hexBytes,0,vTmp,0,8);
        try {
            //根据密钥长度选择DES或3DES
            if(mSafeKey.length<16){

                // Both cipher calls get exactly 8 bytes, as the NoPadding mode in encryptDes
                // requires.
                vec = encryptDes(vTmp,mSafeKey);
            }else{
                vec = encrypt3Des(vTmp,mSafeKey);
            }
        }  catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        //取后8字节与加密结果异或
        System.arraycopy(hexBytes,hexBytes.length-8,vTmp,0,8);
        byte[] tmp1= bytesXOR(vec,vTmp);
        try {
            if(mSafeKey.length<16){
                vec = encryptDes(tmp1,mSafeKey);
            }else{
                vec = encrypt3Des(tmp1,mSafeKey);
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        // The second ciphertext is hex-encoded, and only its first 8 characters are copied into
        // tmp1, so the returned array holds 8 ASCII hex characters.
        strVec = bytesToHex(vec);
        System.arraycopy(strVec.toUpperCase().getBytes(),0,tmp1,0,8);
        return tmp1;
    }
    private static byte[] decryptDes(byte[] src, byte[] key) throws Exception {  // DES算法要求有一个可信任的随机数源
        SecureRandom random = new SecureRandom();  // 创建一个DESKeySpec对象
        // DESKeySpec reads only the first 8 bytes of key and throws if fewer are given.
        DESKeySpec desKey = new DESKeySpec(key);  // 创建一个密匙工厂
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        // 将DESKeySpec对象转换成SecretKey对象
        SecretKey securekey = keyFactory.generateSecret(desKey);  // Cipher对象实际完成加密操作
        // ECB without padding means src length must be a multiple of 8, or doFinal throws.
        Cipher cipher = Cipher.getInstance("DES" + "/ECB/NoPadding");
        // 用密匙初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, securekey, random);  // 正式执行解密操作
        return cipher.doFinal(src);
    }
    /**
     * Runs the same steps as decryptDes in encrypt mode; umMacEcb uses it directly for keys under
     * 16 bytes, and encrypt3Des uses it for its outer steps.
     */
    public static byte[] encryptDes(byte[] src, byte[] key) throws Exception {
        // DES算法要求有一个可信任的随机数源
        SecureRandom random = new SecureRandom();  // 创建一个DESKeySpec对象
        DESKeySpec desKey = new DESKeySpec(key);  // 创建一个密匙工厂
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  // 将DESKeySpec对象转换成SecretKey对象
        SecretKey secretKey = keyFactory.generateSecret(desKey);  // Cipher对象实际完成加密操作
        Cipher cipher = Cipher.getInstance(  "DES" + "/ECB/NoPadding");
        // 用密匙初始化Cipher对象
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, random);  // 正式执行加密操作
        return cipher.doFinal(src);
    }
    /**
     * Zero-fills the platform-default-charset bytes of in up to the next multiple of 8, e.g. 5
     * bytes become 8 and 16 stay 16. An empty string stays empty.
     */
    public static byte[] padding(String in) {
        byte[] bytesIn = in.getBytes();
        if (bytesIn.length % 8 != 0) {
            byte[] retByteIn = new byte[bytesIn.length + ( 8 - bytesIn.length % 8)];
            System.arraycopy(bytesIn, 0, retByteIn, 0, bytesIn.length);
            bytesIn = retByteIn;
        }
        return bytesIn;
    }
    /**
     * Returns 8 bytes built from the first 8 of each input, unlike bytesXOR, which follows the
     * input length; shorter inputs throw.
     */
    public static byte[] XOR(byte[] vec, byte[] data) {
        byte[] retByte = new byte[8];
        for (int i = 0, length = retByte.length; i < length; i++) {
            retByte[i] = (byte) ((vec[i] ^ data[i]));
        }
        return retByte;
    }
    /**
     * Two-key triple DES as encrypt-decrypt-encrypt. Bytes 0-7 (the 8 read by DESKeySpec) are the
     * outer key and bytes 8-15 the inner key, so bytesKey needs at least 16 bytes or arraycopy
     * throws.
     */
    public static byte[] encrypt3Des(byte[] src, byte[] bytesKey) throws Exception{
        byte[] keyFirst = new byte[8];
        byte[] two = new byte[8];
        System.arraycopy(bytesKey, 8, keyFirst, 0, 8);
        two = encryptDes(src, bytesKey);
        two = decryptDes(two, keyFirst);
        two = encryptDes(two, bytesKey);
        return two;
    }
    /**
     * Inverse of encrypt3Des: undoes the three steps in reverse order with the same two key
     * halves.
     */
    public static byte[] decrypt3Des(byte[] src, byte[] bytesKey) throws Exception{
        byte[] keyFirst = new byte[8];
        byte[] two = new byte[8];
        System.arraycopy(bytesKey, 8, keyFirst, 0, 8);
        two = decryptDes(src, bytesKey);
        two = encryptDes(two, keyFirst);
        two = decryptDes(two, bytesKey);
        return two;
    }
    public static byte byteXOR(byte one,byte two){
        // Masking to 0-255 before the XOR and casting back gives the same byte as a plain XOR.
        return (byte) ((one&0xff)^(two&0xff));
    }
}
