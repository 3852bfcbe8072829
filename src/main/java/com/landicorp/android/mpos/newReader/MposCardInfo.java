/*
 * Carries one card read, which the ReadCardListener callbacks take as their argument. Every value
 * comes in through the constructor, and only the encrypted PIN block can be replaced afterwards,
 * through setEncrypPin. The same object can thus hold the card data first and take its PIN block
 * later.
 */
package com.landicorp.android.mpos.newReader;

import com.landicorp.mpos.readerBase.BasicReaderListeners;

/**
 * A card read: how it was read, the account, tracks, IC sequence number, the encrypted PIN block
 * and the IC data (field 55).
 */
public class MposCardInfo {
    private BasicReaderListeners.CardType cardType;
    private String account;
    private String track2Data;
    private String track3Data;
    private String icCardSeqNumber;
    /**
     * The only field with a setter; no method of the class reassigns the others after
     * construction.
     */
    private byte[] encrypPin;
    private byte[] icTag55Data;

    /**
     * Arrays are stored as passed, not copied, so later changes to them by the caller show through
     * the getters.
     */
    public MposCardInfo(BasicReaderListeners.CardType cardType, String account, String track2Data,
                        String track3Data, String icCardSeqNumber, byte[] encrypPin, byte[] icTag55Data) {
        this.cardType = cardType;
        this.account = account;
        this.track2Data = track2Data;
        this.track3Data = track3Data;
        this.icCardSeqNumber = icCardSeqNumber;
        this.encrypPin = encrypPin;
        this.icTag55Data = icTag55Data;
    }

    public BasicReaderListeners.CardType getCardType() {
        return cardType;
    }

    public String getAccount() {
        return account;
    }

    public String getTrack2Data() {
        return track2Data;
    }

    public String getTrack3Data() {
        return track3Data;
    }

    public String getIcCardSeqNumber() {
        return icCardSeqNumber;
    }

    public byte[] getEncrypPin() {
        return encrypPin;
    }

    /**
     * Replaces the PIN block on this object, so every holder of it sees the new value.
     */
    public void setEncrypPin(byte[] encrypPin) {
        this.encrypPin = encrypPin;
    }

    public byte[] getIcTag55Data() {
        return icTag55Data;
    }
}
