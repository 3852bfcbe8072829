/*
 * Stand-in for com.symedex.framework.swiper.nfc.IsoTransfer, the ISO-DEP link to a card held to
 * the phone. Commands go to the test reader's card (testreader.TestCard), which answers as the
 * configured card's chip does.
 */
package com.symedex.framework.swiper.nfc;

import android.nfc.tech.IsoDep;

import java.io.IOException;

import testreader.TestCard;

public class IsoTransfer implements Transfer {
    /** Counts the commands of one exchange; the SDK resets it to 1. */
    public static int cmdIndex = 1;
    private boolean connected;

    public IsoTransfer(IsoDep isoDep) {
    }

    @Override
    public boolean isConnect() {
        return connected;
    }

    @Override
    public void connect() throws IOException {
        connected = true;
    }

    @Override
    public void close() throws IOException {
        connected = false;
    }

    @Override
    public Response transceive(byte[] cmd) throws IOException {
        if (!connected) throw new IOException("not connected");
        cmdIndex++;
        return new Response(TestCard.get().transceive(cmd));
    }
}
