package com.landicorp.mpos.readerBase;

/**
 * Types and listeners of the reader's basic operations.
 */
public class BasicReaderListeners {

    /** How the card was read. */
    public enum CardType {
        MAGNETIC_CARD, IC_CARD, RF_CARD
    }

    public interface LoadMasterKeyListener extends OnErrorListener {
        void onLoadMasterKeySucc();
    }

    public interface ConfigDolListener extends OnErrorListener {
        void onConfigDolSucc();
    }
}
