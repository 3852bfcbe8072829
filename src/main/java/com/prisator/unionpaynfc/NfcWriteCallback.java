/*
 * Result of writeNfcData: onFail uses code 1 when there is no NDEF tag and code 2 when writing
 * throws.
 */
package com.prisator.unionpaynfc;

public interface NfcWriteCallback {
    void onSuccess();

    void onFail(int code, String msg);
}
