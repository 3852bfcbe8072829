package com.symedex.framework.swiper.nfc;

import java.util.Arrays;

/**
 * The card's response to a command: data and status word.
 */
public class Response {
    private final byte[] data;
    private final String status;

    public Response(byte[] raw) {
        if (raw == null || raw.length < 2) {
            data = new byte[0];
            status = "";
        } else {
            data = Arrays.copyOf(raw, raw.length - 2);
            status = Utils.byteArrayToHexString(Arrays.copyOfRange(raw, raw.length - 2, raw.length));
        }
    }

    /** The status word in hex, "9000" for success. */
    public String getStatus() {
        return status;
    }

    /** The response data as a data object (a template for most commands). */
    public BelTLV getData() {
        return BelTLV.parse(data);
    }

    public Record getRecord() {
        return new Record(data);
    }
}
