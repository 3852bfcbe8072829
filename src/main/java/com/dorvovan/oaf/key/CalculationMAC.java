package com.dorvovan.oaf.key;

/**
 * A MAC request: whose key, which MAC type, the certificate format of the signature, and the text.
 */
public class CalculationMAC {
    private final int keyOwner;
    private final int macType;
    private final int certificateFormat;
    private final byte[] text;

    public CalculationMAC(int keyOwner, int macType, int certificateFormat, byte[] text) {
        this.keyOwner = keyOwner;
        this.macType = macType;
        this.certificateFormat = certificateFormat;
        this.text = text;
    }

    public int getKeyOwner() {
        return keyOwner;
    }

    public int getMacType() {
        return macType;
    }

    public int getCertificateFormat() {
        return certificateFormat;
    }

    public byte[] getText() {
        return text;
    }
}
