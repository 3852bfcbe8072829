package com.dorvovan.oaf.card;

/**
 * The card's response to an APDU (data and status word).
 */
public class ApduResult {
    private final byte[] respondData;

    public ApduResult(byte[] respondData) {
        this.respondData = respondData;
    }

    public byte[] getRespondData() {
        return respondData;
    }
}
