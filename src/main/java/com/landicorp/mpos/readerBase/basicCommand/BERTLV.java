package com.landicorp.mpos.readerBase.basicCommand;

/**
 * The value of one BER-TLV data object.
 */
public class BERTLV {
    private final byte[] valueBytes;

    public BERTLV(byte[] valueBytes) {
        this.valueBytes = valueBytes;
    }

    public byte[] getValueBytes() {
        return valueBytes;
    }
}
