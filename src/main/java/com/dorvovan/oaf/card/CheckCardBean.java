package com.dorvovan.oaf.card;

/**
 * The card check result handed to the app.
 */
public class CheckCardBean extends MagCardInfo {

    public CheckCardBean(MagCardInfo info) {
        super(info.getCardType(), info.getCardNumber(), info.getTrack2(), info.getTrack3());
    }
}
