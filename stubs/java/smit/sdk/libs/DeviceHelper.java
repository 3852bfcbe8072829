/*
 * Stand-in for smit.sdk.libs.DeviceHelper, the SDK's script host for the device: see JsWebView.
 */
package smit.sdk.libs;

import android.content.Context;

public class DeviceHelper extends JsWebView {

    public DeviceHelper(Context context) {
        super(context);
    }
}
