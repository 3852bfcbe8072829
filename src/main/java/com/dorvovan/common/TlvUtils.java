package com.dorvovan.common;

/**
 * BER-TLV building.
 */
public class TlvUtils {

    /**
     * Appends tag (hex, one or two bytes), the BER length of value and value to the buffer. A null
     * value is written with length 0.
     */
    public static void getTLVData(AutoIncreaseBuffer buffer, String tag, byte[] value) {
        byte[] v = value == null ? new byte[0] : value;
        buffer.write(ByteUtils.hexString2ByteArray(tag));
        if (v.length > 0xFF) {
            buffer.write((byte) 0x82);
            buffer.write((byte) (v.length >> 8));
        } else if (v.length > 0x7F) {
            buffer.write((byte) 0x81);
        }
        buffer.write((byte) v.length);
        buffer.write(v);
    }
}
