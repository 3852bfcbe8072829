package com.dorvovan.oaf.card;

/**
 * Result of a MAC request: state (0 = success), the signature text and the MAC.
 */
public class ResultCalculationMAC {
    private final int state;
    private final byte[] text;
    private final byte[] mac;

    public ResultCalculationMAC(int state, byte[] text, byte[] mac) {
        this.state = state;
        this.text = text;
        this.mac = mac;
    }

    public int getState() {
        return state;
    }

    public byte[] getText() {
        return text;
    }

    public byte[] getMac() {
        return mac;
    }
}
