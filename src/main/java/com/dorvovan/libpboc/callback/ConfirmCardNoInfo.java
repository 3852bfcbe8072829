package com.dorvovan.libpboc.callback;

/**
 * The kernel asks the cardholder to confirm the card number.
 */
public class ConfirmCardNoInfo {
    private final String cardNo;

    public ConfirmCardNoInfo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardNo() {
        return cardNo;
    }
}
