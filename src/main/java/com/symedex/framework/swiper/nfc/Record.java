package com.symedex.framework.swiper.nfc;

/**
 * One record of the card's transaction log, as read.
 */
public class Record {
    private final byte[] data;

    public Record(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
