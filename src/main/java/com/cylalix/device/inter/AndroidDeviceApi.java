package com.cylalix.device.inter;

/**
 * The link to the reader: one command APDU out, its response (data and status word) into the
 * buffer. Returns the response length, or a value below 1 when the reader did not answer in time.
 */
public interface AndroidDeviceApi {

    int transCommand(byte[] command, int commandLength, byte[] response, int timeout);
}
