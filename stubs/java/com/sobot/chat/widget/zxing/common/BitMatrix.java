// Stand-in for the Sobot SDK's bundled ZXing copy (not served by any registry): wraps a served com.google.zxing BitMatrix.
package com.sobot.chat.widget.zxing.common;

public class BitMatrix {

    private final com.google.zxing.common.BitMatrix matrix;

    public BitMatrix(com.google.zxing.common.BitMatrix matrix) {
        this.matrix = matrix;
    }

    public boolean get(int x, int y) {
        return matrix.get(x, y);
    }
}
