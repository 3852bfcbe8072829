/*
 * Fills card fields from parsed TLV trees. setCardInfo() descends through constructed objects and
 * stores each primitive object whose tag it knows. Unknown tags are ignored, and a tag seen again
 * overwrites the earlier value. AIP and AFL go into the TradeOption, and everything else into this
 * object's own fields, which the getters expose.
 */
package com.symedex.card.bean;

import com.symedex.framework.swiper.nfc.BelTLV;
import com.symedex.framework.swiper.nfc.Utils;

import java.math.BigDecimal;
import java.util.List;

/**
 * A bank card as read over the contactless interface: the data of its GPO answer and records.
 */
public class BankCard extends Card {
    private TradeOption option = new TradeOption();
    private String pan;
    private String track2;
    private String expireDate;
    private String createDate;
    private String panSeq;
    private String version;
    private byte[] auc;
    private byte[] cvm;
    private DOL cdol1;
    private byte[] rejectIAC;
    private byte[] onlineIAC;
    /**
     * -1 means not yet read. An empty 9F14 or 9F23 value also leaves -1.
     */
    private int offlineTradeDown = -1;
    private int offlineTradeUp = -1;
    private byte[] ac;
    private byte[] bankDatas;
    private int tranferATC;
    private byte[] cardIDInfos;
    private BigDecimal ecashBalance;
    private BigDecimal ecashBalanceLimit;

    /** The scheme of a card number's leading digits. */
    public static String getCardName(String bin, int type) {
        // The checks run in order, so the first matching prefix wins. Examples: "4012…" gives
        // VISA, "2221…" and "5105…" give MasterCard, "6011…" falls through to the generic name,
        // and null gives "".
        if (bin == null) return "";
        if (bin.startsWith("62")) return "银联卡";
        if (bin.startsWith("4")) return "VISA";
        if (bin.matches("5[1-5].*") || bin.matches("2[2-7].*")) return "MasterCard";
        if (bin.startsWith("35")) return "JCB";
        if (bin.startsWith("34") || bin.startsWith("37")) return "American Express";
        return "银行卡";
    }

    /** The answer template (77) of GET PROCESSING OPTIONS. */
    public void setCardInfo_ppse(BelTLV template) {
        // Does the same as setCardInfo(), so the children of the GPO template are stored like
        // those of record templates.
        setCardInfo(template);
    }

    /** Takes the data objects of a template (70, 77) or a single data object. */
    public void setCardInfo(BelTLV tlv) {
        if (tlv == null) return;
        // A constructed object's value is its list of children. Recursion brings nested templates
        // at any depth down to the switch.
        if (tlv.getValues() instanceof List) {
            for (BelTLV item : (List<BelTLV>) tlv.getValues()) setCardInfo(item);
            return;
        }
        byte[] v = (byte[]) tlv.getValues();
        String hex = Utils.byteArrayToHexString(v);
        switch (tlv.getFlag()) {
            case "82": option.setAIP(v); break;
            case "94": option.setAFL(v); break;
            // A trailing F is dropped, so "62123456789012345F" becomes "62123456789012345".
            case "5A": pan = stripF(hex); break;
            case "57": track2 = stripF(hex); break;
            case "5F24": expireDate = hex; break;
            case "5F25": createDate = hex; break;
            case "5F34": panSeq = hex; break;
            case "9F08": version = hex; break;
            case "9F07": auc = v; break;
            case "8E": cvm = v; break;
            case "8C": cdol1 = new DOL(v); break;
            case "9F0E": rejectIAC = v; break;
            case "9F0F": onlineIAC = v; break;
            // Only the first value byte is read, as an unsigned 0–255.
            case "9F14": offlineTradeDown = v.length > 0 ? v[0] & 0xFF : -1; break;
            case "9F23": offlineTradeUp = v.length > 0 ? v[0] & 0xFF : -1; break;
            case "9F26": ac = v; break;
            case "9F10": bankDatas = v; break;
            // Reads two bytes big-endian, so 00 1A gives 26. Any other length gives 0.
            case "9F36": tranferATC = v.length == 2 ? ((v[0] & 0xFF) << 8) | (v[1] & 0xFF) : 0; break;
            case "9F63": cardIDInfos = v; break;
            default: break;
        }
    }

    private static String stripF(String hex) {
        // Removes at most one trailing F and leaves every other character alone.
        return hex.endsWith("F") ? hex.substring(0, hex.length() - 1) : hex;
    }

    public TradeOption getOption() {
        return option;
    }

    public void setOption(TradeOption option) {
        this.option = option;
    }

    public String getPan() {
        return pan;
    }

    public String getTrack2() {
        return track2;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getPanSeq() {
        return panSeq;
    }

    public String getVersion() {
        return version;
    }

    public byte[] getAUC() {
        return auc;
    }

    public byte[] getCVM() {
        return cvm;
    }

    public DOL getCdol1() {
        return cdol1;
    }

    public byte[] getRejectIAC() {
        return rejectIAC;
    }

    public byte[] getOnlineIAC() {
        return onlineIAC;
    }

    public int getOfflineTradeDown() {
        return offlineTradeDown;
    }

    public int getOfflineTradeUp() {
        return offlineTradeUp;
    }

    public byte[] getAC() {
        return ac;
    }

    public byte[] getBankDatas() {
        return bankDatas;
    }

    public int getTranferATC() {
        return tranferATC;
    }

    public byte[] getCardIDInfos() {
        return cardIDInfos;
    }

    public void setEcashBalance(BigDecimal ecashBalance) {
        this.ecashBalance = ecashBalance;
    }

    public void setEcashBalanceLimit(BigDecimal ecashBalanceLimit) {
        this.ecashBalanceLimit = ecashBalanceLimit;
    }
}
