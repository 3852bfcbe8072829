package com.dorvovan.libpboc.callback;

/**
 * The result of a PBOC run, in the layout of onReceivePbocStartOption.
 */
public class PbocResult {
    private final byte[] response;

    public PbocResult(byte[] response) {
        this.response = response;
    }

    public byte[] getResponse() {
        return response;
    }
}
