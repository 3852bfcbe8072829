package com.dorvovan.libpboc.callback;

/**
 * The card number read by the kernel.
 */
public class CardNoInfo {
    private final String cardNo;

    public CardNoInfo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardNo() {
        return cardNo;
    }
}
