/*
 * Carries one transaction's inputs between processing steps. It is plain storage: setters keep
 * what they are given without checking, and getters return it unchanged.
 */
package com.symedex.card.bean;

import java.math.BigDecimal;

/**
 * One transaction: amount (fen), date yyMMdd, time HHmmss, unpredictable number, type and the
 * cryptogram type asked for.
 */
public class Trade {
    /**
     * No scale or sign is enforced; the BigDecimal set is the one returned.
     */
    private BigDecimal amount;
    private String date;
    private String time;
    /**
     * The array is kept by reference, so changes the caller makes after setMagic show through
     * getMagic.
     */
    private byte[] magic;
    private byte type;
    private String aCtype;
    private String authorizeCode;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public byte[] getMagic() {
        return magic;
    }

    public void setMagic(byte[] magic) {
        this.magic = magic;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getACtype() {
        return aCtype;
    }

    public void setACtype(String aCtype) {
        this.aCtype = aCtype;
    }

    public void setAuthorizeCode(String authorizeCode) {
        this.authorizeCode = authorizeCode;
    }
}
