/*
 * Stand-in for smit.sdk.libs.BleManager, the BLE variant of the GW link: see BtManager.
 * connectState -1 would skip the start handshake; the test reader always runs it.
 */
package smit.sdk.libs;

import android.content.Context;

public class BleManager extends BtManager {
    public static int connectState = 0;

    public BleManager(Context context) {
    }
}
