package com.dorvovan.oaf.peripheral;

/**
 * PIN entry on the reader: result 0 with the PIN block, -1 without PIN, 4 ignored, others
 * cancelled.
 */
public class ResultInputPIN {
    private final int result;
    private final byte[] data;

    public ResultInputPIN(int result, byte[] data) {
        this.result = result;
        this.data = data;
    }

    public int getResult() {
        return result;
    }

    public byte[] getData() {
        return data;
    }
}
