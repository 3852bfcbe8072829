/*
 * Reads a QR display status from the first byte of a reply, which must hold at least one byte; a
 * null reply leaves the result at zero.
 */
package com.dorvovan.oaf.api.display;

import com.dorvovan.oaf.api.common.StatusEntity;

public class DisplayQRCodeResult extends StatusEntity{
    private int result;

    public DisplayQRCodeResult(byte[] msg) {
        if (msg == null)
            return;
        result = msg[0];
    }

    public int getDisplayQRCodeResult() {
        return result;
    }
}
