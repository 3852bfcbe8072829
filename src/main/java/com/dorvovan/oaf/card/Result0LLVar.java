package com.dorvovan.oaf.card;

/**
 * Result of a PBOC second authorization on the device.
 */
public class Result0LLVar {
    private final byte[] var;

    public Result0LLVar(byte[] var) {
        this.var = var;
    }

    public byte[] getVar() {
        return var;
    }
}
