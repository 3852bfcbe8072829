package com.dorvovan.oaf.card;

/**
 * Result of a card check: the card type (1 swipe, 2 IC, 4 contactless; 33 key missing, 65
 * fallback refused, other values cancelled) and, for a swiped card, its number and tracks.
 */
public class MagCardInfo {
    private int cardType;
    private String cardNumber;
    private String track2;
    private String track3;

    public MagCardInfo() {
    }

    public MagCardInfo(int cardType, String cardNumber, String track2, String track3) {
        this.cardType = cardType;
        this.cardNumber = cardNumber;
        this.track2 = track2;
        this.track3 = track3;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }
}
