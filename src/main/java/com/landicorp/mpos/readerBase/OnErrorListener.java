package com.landicorp.mpos.readerBase;

/**
 * Told when the reader reports an error for a command.
 */
public interface OnErrorListener {

    void onError(int errCode, String message);
}
