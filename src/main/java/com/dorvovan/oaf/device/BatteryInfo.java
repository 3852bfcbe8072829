/*
 * Holds the reader's battery state as one immutable int; 0 is normal.
 */
package com.dorvovan.oaf.device;

/**
 * Battery state: 0 is normal.
 */
public class BatteryInfo {
    private final int state;

    public BatteryInfo(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
