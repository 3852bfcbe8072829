// Stand-in for the Sobot SDK's bundled ZXing copy (not served by any registry): names the served com.google.zxing format of that name.
package com.sobot.chat.widget.zxing;

public enum BarcodeFormat {
    QR_CODE
}
