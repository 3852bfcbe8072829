package com.dorvovan.oaf.card;

/**
 * Result of a PBOC start on the device, in the layout of onReceivePbocStartOption.
 */
public class ResultVar {
    private final byte[] var;

    public ResultVar(byte[] var) {
        this.var = var;
    }

    public byte[] getVar() {
        return var;
    }
}
