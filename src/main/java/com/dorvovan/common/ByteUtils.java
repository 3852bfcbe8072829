package com.dorvovan.common;

/**
 * The SDK's byte helpers. All but combineBytes are the ones of the app's ByteUtils, which this
 * class joins.
 */
public class ByteUtils extends com.renvora.mpos.util.ByteUtils {

    /** a followed by b. */
    public static byte[] combineBytes(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
