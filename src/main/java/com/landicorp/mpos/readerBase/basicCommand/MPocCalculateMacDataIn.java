package com.landicorp.mpos.readerBase.basicCommand;

/**
 * Input of a MAC calculation: the MAC key index and the data.
 */
public class MPocCalculateMacDataIn {
    private byte macKeyIndex;
    private byte[] macDataIn = new byte[0];

    public byte getMacKeyIndex() {
        return macKeyIndex;
    }

    public void setMacKeyIndex(byte macKeyIndex) {
        this.macKeyIndex = macKeyIndex;
    }

    public byte[] getMacDataIn() {
        return macDataIn;
    }

    public void setMacDataIn(byte[] macDataIn) {
        this.macDataIn = macDataIn;
    }
}
