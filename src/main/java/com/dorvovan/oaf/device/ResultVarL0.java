package com.dorvovan.oaf.device;

/**
 * A device reply without length prefix (file download status).
 */
public class ResultVarL0 {
    private final byte[] var;

    public ResultVarL0(byte[] var) {
        this.var = var;
    }

    public byte[] getVar() {
        return var;
    }
}
