package com.dorvovan.oaf.card;

/**
 * Result of powering the IC card: 0 ok, 2 read failed, 3 power failed.
 */
public class PowerOnICCardBean {
    private final int state;

    public PowerOnICCardBean(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
