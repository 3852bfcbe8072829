package com.dorvovan.common;

import java.util.Arrays;

/**
 * A byte buffer that grows as it is written.
 */
public class AutoIncreaseBuffer {
    private byte[] buf;
    private int count;

    public AutoIncreaseBuffer() {
        this(64);
    }

    public AutoIncreaseBuffer(int size) {
        buf = new byte[Math.max(size, 1)];
    }

    private void ensure(int more) {
        if (count + more > buf.length) {
            buf = Arrays.copyOf(buf, Math.max(buf.length * 2, count + more));
        }
    }

    public void write(byte b) {
        ensure(1);
        buf[count++] = b;
    }

    public void write(byte[] b) {
        ensure(b.length);
        System.arraycopy(b, 0, buf, count, b.length);
        count += b.length;
    }

    public void reset() {
        count = 0;
    }

    public int size() {
        return count;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buf, count);
    }
}
