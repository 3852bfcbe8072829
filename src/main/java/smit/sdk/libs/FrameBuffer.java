/*
 * Checks frames handed over by ContentFilter and passes valid ones to a FrameCallback.
 * onBytesReceived appends the bytes to a static 2048-byte buffer, shared by all instances, and
 * runs parseFrames once. A frame of type 0x02 is checked with an XOR byte and one of type 0x03
 * with a CRC-16, and both must end in 0x40. parseFrames ends by calling the ProcessedListener,
 * which ContentFilter uses to continue its input. Bytes still pending are dropped by a timeout 4
 * seconds after the latest input.
 */
package smit.sdk.libs;

import android.os.Handler;
import android.util.Log;

import java.util.Arrays;

public class FrameBuffer {
    private static byte[] buffer;
    private static int bufferLength;
    private FrameCallback frameCallback;
    private ProcessedListener processedListener;
    private Handler handler;
    private boolean hasPending;
    private long timeoutMillis;

    static {
        buffer = new byte[2048];
    }

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    public interface FrameCallback {
        public void onFrame(byte[] frame, Object tag);
    }

    public interface ProcessedListener {
        public void onProcessed();
    }

    public FrameBuffer() {
        // Handler() binds to the looper of the constructing thread, so this object must be
        // constructed on a thread that has one.
        handler = new Handler();
        hasPending = false;
        timeoutMillis = 4000;
    }

    public void setFrameCallback(FrameCallback callback) {
        frameCallback = callback;
    }

    public void reset() {
        Arrays.fill(buffer, ByteUtils2.intToByte(0));
        bufferLength = 0;
        hasPending = false;
    }

    public void onBytesReceived(byte[] content, Object tag) {
        if (content == null)
            return;

        Log.i("FrameBuffer", "read: " + content.length + " bytes");

        int contentLength = Math.min(content.length, buffer.length);
        // Input that would overflow the buffer replaces its contents instead of being appended.
        if ((bufferLength + contentLength) > buffer.length) {
            System.arraycopy(content, 0, buffer, 0, contentLength);
            bufferLength = contentLength;
        } else {
            System.arraycopy(content, 0, buffer, bufferLength, contentLength);
            bufferLength += contentLength;
        }
        hasPending = true;

        parseFrames(tag);

        if (hasPending) {
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, timeoutMillis);
        }
    }

    private void parseFrames(Object tag) {
        // The loop body runs at most once, because each path ends in break.
        while (bufferLength >= 6) {
            int valueLength = (((buffer[2] & 0xFF) << 8) + (buffer[3] & 0xFF));

            if (valueLength <= 2042) {
                int frameType = ByteUtils2.byteToUnsigned(buffer[0]);

                // 0x02: frame with XOR checksum, 0x03: frame with CRC16; both end with 0x40
                if (frameType == 2) {
                    // Layout is type, one byte, two length bytes, value, checksum at length+4 and
                    // stop byte at length+5; a length of 5 gives an 11-byte frame.
                    if (ByteUtils2.byteToUnsigned(buffer[valueLength + 4 + 1]) == 64) {
                        // The XOR covers the two length bytes and the value, indices 2 to
                        // length+3.
                        byte checksum = xorChecksum(buffer, 2, valueLength + 2);
                        if (checksum == buffer[valueLength + 4]) {
                            byte[] frame = new byte[valueLength + 6];
                            System.arraycopy(buffer, 0, frame, 0, valueLength + 6);

                            if (frameCallback != null)
                                frameCallback.onFrame(frame, tag);

                            reset();
                        }
                    }
                }else if (frameType == 3 && valueLength + 7 <= buffer.length) {
                    if (ByteUtils2.byteToUnsigned(buffer[valueLength + 4 + 2]) == 64) {
                        byte[] input = new byte[valueLength + 2];
                        System.arraycopy(buffer, 2, input, 0, valueLength + 2);
                        // Crc16 gives the low byte first, so the frame carries its CRC low byte
                        // first; the difference in letter case is handled by upper-casing.
                        String strCrc16 = Crc16.toCrc16Hex(ByteUtils2.toHexString(input));
                        byte[] inputClcrc = new byte[]{buffer[valueLength + 4], buffer[valueLength + 5]};

                        if (strCrc16 != null && strCrc16.toUpperCase().equals(ByteUtils2.toHexString(inputClcrc))) {
                            byte[] frame = new byte[valueLength + 7];
                            System.arraycopy(buffer, 0, frame, 0, valueLength + 7);

                            if (frameCallback != null)
                                frameCallback.onFrame(frame, tag);

                            reset();
                        }
                    }
                }

                // A buffer holding the whole frame is cleared even when the check failed; a
                // shorter one is kept for more input until the timeout.
                if (frameType == 3 && bufferLength >= valueLength + 7) {
                    reset();
                } else if (frameType == 2 && bufferLength >= valueLength + 6) {
                    reset();
                }
                break;
            } else {
                break;
            }
        }

        if (processedListener != null)
            processedListener.onProcessed();
    }

    private byte xorChecksum(byte[] input, int startIndex, int length) {
        byte result = 0;
        for (int i = startIndex; i < (startIndex + length); ++i) {
            result ^= input[i];
        }

        return result;
    }

    public void setProcessedListener(ProcessedListener processedListener) {
        this.processedListener = processedListener;
    }
}
