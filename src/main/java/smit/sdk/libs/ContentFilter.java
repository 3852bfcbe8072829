/*
 * Cuts a stream of Bluetooth chunks into single frames and passes each frame to a FrameBuffer.
 * While no header is parsed, onDataReceived skips to a 0x02 or 0x03 header byte and reads a
 * big-endian length from the bytes two and three places after it. It then gathers bytes in
 * backupBuffer across calls until frameLength bytes ending in 0x40 are present. A complete frame
 * goes to FrameBuffer, whose ProcessedListener feeds in any leftover bytes. An incomplete one
 * calls ReadListener.onReadFinished so the caller supplies the next chunk, and arms a 200 ms
 * retry. attachFrameBuffer must be called before frames can be forwarded.
 */
package smit.sdk.libs;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;

public class ContentFilter {
    private final String logTag = "ContentFilter";
    private static ReadListener readListener;
    private static ContentFilter instance;
    private byte[] backupBuffer;
    private final int bufferSize = 1024;
    private int bufferLength;
    private int readOffset = 0;
    private int frameLength = 0;
    private boolean frameHeaderParsed = false;
    private Object callbackTag;
    /**
     * Bound to the main looper, so retryRunnable always runs on the main thread, whatever thread
     * calls onDataReceived.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private static FrameBuffer frameBuffer;
    private byte[] nextFrameStart = new byte[0];


    /**
     * Runs after FrameBuffer finishes a parse. It clears the partial frame and feeds in the bytes
     * that followed the frame in its chunk, or else tells the listener, so the next queued chunk
     * gets fed in.
     */
    private FrameBuffer.ProcessedListener frameListener = new FrameBuffer.ProcessedListener() {
        @Override
        public void onProcessed() {
            reset();
            if (nextFrameStart.length > 0) {
                byte[] rest = nextFrameStart;
                nextFrameStart = new byte[0];
                onDataReceived(rest, callbackTag);
            } else if(readListener != null)
                readListener.onReadFinished();
        }
    };

    /**
     * Resynchronises after a stall. When more than one byte is buffered, it drops the first byte,
     * clears all frame state and feeds the rest back in, so the scan finds the next header byte
     * after the old one. A buffer of a single byte is left as it is.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (bufferLength > 0) {
                if (bufferLength > 1) {
                    byte[] data = new byte[bufferLength - 1];
                    System.arraycopy(backupBuffer, 1, data, 0, bufferLength - 1);

                    --bufferLength;

                    Arrays.fill(backupBuffer, (byte) 0);
                    bufferLength = 0;
                    frameLength = 0;
                    frameHeaderParsed = false;

                    Log.i(logTag," read runnable data: " + data.length + " bytes");
                    onDataReceived(data, callbackTag);
                }
            }
        }
    };

    private ContentFilter() {
        backupBuffer = new byte[bufferSize];
    }

    public static ContentFilter getInstance() {
        if (instance == null)
            instance = new ContentFilter();

        return instance;
    }

    public void attachFrameBuffer(FrameBuffer buffer) {
        frameBuffer = buffer;
        buffer.setProcessedListener(frameListener);
    }

    public void onDataReceived(byte[] content, Object tag) {
        // A new chunk cancels a pending retry, so the retry fires only if no data arrives for 200
        // ms.
        handler.removeCallbacks(retryRunnable);

        callbackTag = tag;
        readOffset = 0;
        byte firstByte = content[readOffset];

        // When a header is already parsed, the chunk is a continuation and is appended whole from
        // offset 0.
        if (!frameHeaderParsed) {
            reset();

            // skip to the first frame header byte (0x02 short frame, 0x03 long frame)
            while (readOffset < content.length) {
                firstByte = content[readOffset];
                if (firstByte == 2 || firstByte == 3) {
                    break;
                }
                ++readOffset;
            }

            if (firstByte == 3) {
                parseLongHeader(content);
            }else if (firstByte == 2) {
                parseShortHeader(content);
            } else {
                // No header byte in the chunk: it is discarded, and the listener is told at once
                // so the next chunk can be handled.
                reset();
                if (readListener != null){
                    readListener.onReadFinished();
                }
                return;
            }
        }

        appendToBuffer(content);
        checkFrameComplete();
    }

    private void parseLongHeader(byte[] content) {
        if (readOffset + 3 < content.length) {
            frameLength = (ByteUtils2.byteToUnsigned(content[readOffset + 2]) << 8);
            frameLength += ByteUtils2.byteToUnsigned(content[readOffset + 3]);
            // A long frame's size is the value length plus 7: header, one byte, two length bytes,
            // two CRC bytes and the stop byte. For example, length bytes 00 05 give 12.
            frameLength = (frameLength + 4 + 3);
            frameHeaderParsed = true;
        }
    }

    private void parseShortHeader(byte[] content) {
        if (readOffset + 3 < content.length) {
            frameLength = (ByteUtils2.byteToUnsigned(content[readOffset + 2]) << 8);
            frameLength += ByteUtils2.byteToUnsigned(content[readOffset + 3]);
            // A short frame's size is the value length plus 6, because it has one checksum byte
            // instead of two; length bytes 00 05 give 11.
            frameLength = (frameLength + 4 + 2);
            frameHeaderParsed = true;
        }
    }

    private void appendToBuffer(byte[] content) {
        if (frameHeaderParsed) {
            // Appends after what is already buffered, cut off at the 1024-byte capacity; bytes
            // beyond it are dropped.
            int length = Math.min(content.length - readOffset, backupBuffer.length - bufferLength);
            if (length <= 0) {
                return;
            }
            System.arraycopy(content, readOffset, backupBuffer, bufferLength, length);
            bufferLength += length;
        } else {
            // Without a parsed header, the bytes are copied to the start of the buffer and
            // frameLength stays 0, so checkFrameComplete falls to the retry branch.
            int length = Math.min(content.length - readOffset, backupBuffer.length);
            if (length <= 0) {
                return;
            }
            System.arraycopy(content, readOffset, backupBuffer, 0, length);
            bufferLength += length;
        }
    }

    private void checkFrameComplete() {
        if (frameLength <= bufferSize && frameLength > 1) {
            Log.i(logTag, "backupBuff[dataLength - 1]: " + ByteUtils2.toHexString(backupBuffer[frameLength - 1]));
        }

        // a complete frame ends with the stop byte 0x40
        if (frameLength != 0 && bufferLength != 0 && bufferLength >= frameLength &&
                backupBuffer[frameLength - 1] == 64 && frameLength <= bufferSize) {
            // Only the frame is forwarded. Bytes past frameLength start the next frame and are fed
            // in again once this one has been parsed.
            byte[] readyContent = new byte[frameLength];
            System.arraycopy(backupBuffer, 0, readyContent, 0, frameLength);
            nextFrameStart = Arrays.copyOfRange(backupBuffer, frameLength, bufferLength);
            // State is reset before forwarding. The forward triggers frameListener, which resets
            // again and feeds in the rest or advances the queue.
            reset();
            Log.i(logTag, "get enough data: " + readyContent.length + " bytes");

            if(frameBuffer != null) {
                frameBuffer.onBytesReceived(readyContent, callbackTag);
            }else{
                Log.e(logTag, "frameBuffer is null");
            }
        } else {
            // Not complete yet. The header state is kept so the next chunk is appended, the retry
            // is armed in case no chunk arrives, and the listener is told this chunk is used up.
            handler.postDelayed(retryRunnable, 200);
            if (readListener != null){
                Log.i(logTag, "onReadFinished");
                readListener.onReadFinished();
            }
        }
    }

    private void reset() {
        frameLength = 0;
        readOffset = 0;
        frameHeaderParsed = false;
        bufferLength = 0;
        Arrays.fill(backupBuffer, (byte) 0);
    }

    public static void setReadListener(ReadListener listener) {
        readListener = listener;
    }

    public interface ReadListener {
        void onReadFinished();
    }
}
