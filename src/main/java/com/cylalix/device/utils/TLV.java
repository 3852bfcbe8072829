package com.cylalix.device.utils;

/**
 * One TLV data object: tag (hex), length and value.
 */
public class TLV {
    private final String tag;
    private final byte[] data;

    public TLV(String tag, byte[] data) {
        this.tag = tag;
        this.data = data;
    }

    public String getTag() {
        return tag;
    }

    public int getLen() {
        return data.length;
    }

    public byte[] getData() {
        return data;
    }
}
