package com.dorvovan.oaf.card;

import com.dorvovan.common.AutoIncreaseBuffer;
import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.TlvUtils;

/**
 * Parameters of a contactless (qPBOC) transaction, sent to the reader as TLV: DF7C process, DF71
 * forced-online flag, 9F02 amount (12 digits), 9C transaction type.
 */
public class PbocQPBOCProcessAttribute {
    private int pbocProcess;
    private int compulsoryOnlineId;
    private String authAccount = "000000000000";
    private int tradeType;

    public void setPbocProcess(int pbocProcess) {
        this.pbocProcess = pbocProcess;
    }

    public void setCompulsoryOnlineId(int compulsoryOnlineId) {
        this.compulsoryOnlineId = compulsoryOnlineId;
    }

    /** The amount in fen as 12 digits. */
    public void setAuthAccount(String authAccount) {
        this.authAccount = authAccount;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public byte[] getTlv() {
        AutoIncreaseBuffer buffer = new AutoIncreaseBuffer();
        writeTlv(buffer, pbocProcess, compulsoryOnlineId, authAccount, tradeType);
        return buffer.toByteArray();
    }

    static void writeTlv(AutoIncreaseBuffer buffer, int process, int online, String amount, int type) {
        TlvUtils.getTLVData(buffer, "DF7C", new byte[]{(byte) process});
        TlvUtils.getTLVData(buffer, "DF71", new byte[]{(byte) online});
        TlvUtils.getTLVData(buffer, "9F02", ByteUtils.str2Bcd(amount));
        TlvUtils.getTLVData(buffer, "9C", new byte[]{(byte) type});
    }
}
