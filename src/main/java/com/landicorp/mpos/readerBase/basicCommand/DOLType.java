package com.landicorp.mpos.readerBase.basicCommand;

/**
 * Data object lists the reader can be configured with.
 */
public enum DOLType {
    /** The tags reported as IC data (field 55) of an online transaction. */
    ONLINE_DOL
}
