/*
 * Mutable holder for one card read: the entry mode, card number, track 2 and 3 data, expiry, ic55
 * data, PIN and card serial. Its toString prints every field as stored.
 */
package com.renvora.mpos.trade;

public class PayCardInfo {
    /**
     * Which PayCardMode the card was read with; null until setMode is called.
     */
    private PayCardMode mode;

    private String cardno;
    private String track2;
    private String track3;

    private String expiredate;

    private String ic55;

    // 卡密码
    private String pins;

    private String cardSerial;

    public String getIc55() {
        return ic55;
    }

    public void setIc55(String ic55) {
        this.ic55 = ic55;
    }

    public PayCardMode getMode() {
        return mode;
    }

    public void setMode(PayCardMode mode) {
        this.mode = mode;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public String getExpiredate() {
        return expiredate;
    }

    public void setExpiredate(String expiredate) {
        this.expiredate = expiredate;
    }

    public void setPins(String pins) {
        this.pins = pins;
    }

    public String getPins() {
        return pins;
    }

    /**
     * toString prints the card serial under the label str23.
     */
    public String getCardSerial() {
        return cardSerial;
    }

    public void setCardSerial(String cardSerial) {
        this.cardSerial = cardSerial;
    }

    /**
     * Fields are concatenated as is, so unset values print as null, and the card serial appears
     * under the str23 label.
     */
    @Override
    public String toString() {
        return "PayCardInfo{" +
                "mode=" + mode +
                ", cardno='" + cardno + '\'' +
                ", track2='" + track2 + '\'' +
                ", track3='" + track3 + '\'' +
                ", expiredate='" + expiredate + '\'' +
                ", ic55='" + ic55 + '\'' +
                ", pins='" + pins + '\'' +
                ", str23='" + cardSerial + '\'' +
                '}';
    }
}
