package com.dorvovan.oaf.card;

/**
 * A card check that failed; the code is reported in the card-type field.
 */
public class CheckCardError {
    private final int code;

    public CheckCardError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
