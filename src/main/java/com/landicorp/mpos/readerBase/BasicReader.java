package com.landicorp.mpos.readerBase;

import com.landicorp.mpos.readerBase.basicCommand.DOLType;

import java.util.List;

/**
 * The reader behind a LandiAbstractReader.
 */
public interface BasicReader {

    /** Sets the tags (in order) the reader reports for a DOL. */
    void configDOL(DOLType dolType, List<String> tags, BasicReaderListeners.ConfigDolListener listener);
}
