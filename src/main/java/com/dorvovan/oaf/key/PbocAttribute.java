package com.dorvovan.oaf.key;

/**
 * PBOC data given as TLV (issuer data for second authorization, terminal attributes).
 */
public class PbocAttribute {
    private final byte[] tlv;

    public PbocAttribute(byte[] tlv) {
        this.tlv = tlv == null ? new byte[0] : tlv;
    }

    public byte[] getTlv() {
        return tlv;
    }
}
