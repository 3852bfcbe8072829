/*
 * Stand-in for org.scf4a.EventRSSI, the link's signal strength report.
 */
package org.scf4a;

public class EventRSSI {
    private final int rssi;

    public EventRSSI(int rssi) {
        this.rssi = rssi;
    }

    public int getRssi() {
        return rssi;
    }
}
