// Stand-in for the Sobot SDK's bundled ZXing copy (not served by any registry): wraps the served com.google.zxing.WriterException.
package com.sobot.chat.widget.zxing;

public class WriterException extends Exception {

    public WriterException(Throwable cause) {
        super(cause);
    }
}
