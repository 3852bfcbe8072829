// Stand-in for the Sobot SDK's bundled ZXing copy (not served by any registry): names the served com.google.zxing hint of that name.
package com.sobot.chat.widget.zxing;

public enum EncodeHintType {
    CHARACTER_SET, ERROR_CORRECTION
}
