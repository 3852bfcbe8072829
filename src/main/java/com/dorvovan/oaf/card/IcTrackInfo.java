package com.dorvovan.oaf.card;

/**
 * Track 2 equivalent data of the IC card, as hex digits.
 */
public class IcTrackInfo {
    private final boolean success;
    private final String track;

    public IcTrackInfo(boolean success, String track) {
        this.success = success;
        this.track = track;
    }

    public boolean hasSuccess() {
        return success;
    }

    public String getTrack() {
        return track;
    }
}
