/*
 * Exposes natively implemented encrypt and decrypt byte-array calls, loading the "secret" library
 * when the class initializes.
 */
package com.prisator.connect.utils;

public class AESUtils {

    static{
        System.loadLibrary("secret");
    }


    public static synchronized native byte[] encrypt(byte[] src,byte[] keyByte);
    public static synchronized native byte[] decrypt(byte[] src,byte[] keyByte);

}
