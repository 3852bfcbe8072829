/*
 * Stand-in for smit.sdk.libs.BeepLedManager, the LEDs of a serial-port terminal; the test reader
 * has none, it only keeps the state set.
 */
package smit.sdk.libs;

import android.content.Context;

public class BeepLedManager {
    private static BeepLedManager instance;
    private boolean red;
    private boolean green;
    private boolean blue;

    public static synchronized BeepLedManager getInstance(Context context) {
        if (instance == null) {
            instance = new BeepLedManager();
        }
        return instance;
    }

    public void setLeds(boolean red, boolean green, boolean blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
