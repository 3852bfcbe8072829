package com.dorvovan.oaf.card;

import com.dorvovan.common.AutoIncreaseBuffer;
import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.TlvUtils;

/**
 * Parameters of a contact PBOC transaction, sent as TLV: the qPBOC tags, plus 9A date (yyMMdd)
 * and 9F21 time (HHmmss) when set. The TEK2 text goes to the kernel separately.
 */
public class StartPbocOptionAttribute {
    private int pbocProcess;
    private int compulsoryOnlineId;
    private String transDate;
    private String transTime;
    private byte[] tek2Text;
    private String authAccount = "000000000000";
    private int tradeType;
    private boolean rf;

    public void setPbocProcess(int pbocProcess) {
        this.pbocProcess = pbocProcess;
    }

    public void setCompulsoryOnlineId(int compulsoryOnlineId) {
        this.compulsoryOnlineId = compulsoryOnlineId;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public void setTEK2_TEXT(byte[] tek2Text) {
        this.tek2Text = tek2Text;
    }

    public byte[] getTEK2_TEXT() {
        return tek2Text;
    }

    /** The amount in fen as 12 digits. */
    public void setAuthAccount(String authAccount) {
        this.authAccount = authAccount;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    /** Whether the card was read contactless. */
    public boolean isRf() {
        return rf;
    }

    public byte[] getTlv() {
        AutoIncreaseBuffer buffer = new AutoIncreaseBuffer();
        PbocQPBOCProcessAttribute.writeTlv(buffer, pbocProcess, compulsoryOnlineId, authAccount, tradeType);
        if (transDate != null && transDate.length() == 6) {
            TlvUtils.getTLVData(buffer, "9A", ByteUtils.str2Bcd(transDate));
        }
        if (transTime != null && transTime.length() == 6) {
            TlvUtils.getTLVData(buffer, "9F21", ByteUtils.str2Bcd(transTime));
        }
        return buffer.toByteArray();
    }
}
