// Stand-in for the Sobot SDK's bundled ZXing copy (not served by any registry): names the served com.google.zxing level of that name.
package com.sobot.chat.widget.zxing.qrcode.decoder;

public enum ErrorCorrectionLevel {
    H
}
