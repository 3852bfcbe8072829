package com.landicorp.mpos.readerBase.basicCommand;

import com.landicorp.mpos.readerBase.BaseCommandCell;

/**
 * MAC calculation, command FF8E: P1 is the MAC key index, the data is the MAC input. The answer
 * carries the MAC in tag FF0E.
 */
public class CalculateMac extends BaseCommandCell {
    public MPocCalculateMacDataIn mPocCalculateMacDataIn;

    public CalculateMac() {
        super("FF8E");
    }

    @Override
    public byte[] toBytes() {
        if (mPocCalculateMacDataIn != null) {
            ucP1 = mPocCalculateMacDataIn.getMacKeyIndex();
        }
        return super.toBytes();
    }

    @Override
    protected byte[] getCommandData() {
        return mPocCalculateMacDataIn == null ? new byte[0] : mPocCalculateMacDataIn.getMacDataIn();
    }
}
