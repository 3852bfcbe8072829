/*
 * Rebuilds length-prefixed frames from raw chunks carried by L0ReadDone events and posts each
 * complete frame as L1ReadDone. Chunks are queued in a FIFO and drained by processHead, and the
 * processing flag stops a new event from starting a second drain while one is running. A frame
 * starts with a chunk of at least 15 bytes that begins with STX and TRANSACTION_MODE_INSTRUCTION
 * while no frame is pending. Later chunks are appended until the expected length is reached
 * exactly.
 */
package oaf.datahub.aio;

import com.dorvovan.common.ByteUtils;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

import org.scf4a.EventRead;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldLengthReadL1 {
    private static final byte TRANSACTION_MODE_INSTRUCTION = 0x00;
    public final static byte[] STX = new byte[]{0x04, 0x04, 0x04};
    public final static byte[] ETX = new byte[]{0x03};
    /**
     * -1 means no frame is in progress; any other value is the total byte count expected for the
     * current frame.
     */
    private int mAdjustedFrameLength = -1;
    private byte[] mResponseData;
    private int mResponseDataOffset;
    private final Logger log = LoggerFactory.getLogger("aio.read.l1");

    private volatile boolean processing = false;

    private LinkedList<EventRead.L0ReadDone> fifo = new LinkedList<>();

    public void onEventBackgroundThread(EventRead.L0ReadDone event) {
        fifo.add(event);
        if (!processing) {
            processHead();
        }
    }

    private void processHead() {
        EventRead.L0ReadDone event = fifo.poll();
        if (event == null) {
            processing = false;
        } else {
            processing = true;

            byte[] data = event.getData();
            if (null == data || data.length == 0) {
                processHead();
                return;
            }

            int adjustedFrameLength = -1;

            // A header chunk that arrives while a frame is already pending does not restart it; it
            // is appended below as ordinary data.
            if (data.length >= 15 && data[0] == STX[0] && data[1] == STX[1] && data[2] == STX[2] && data[3] == TRANSACTION_MODE_INSTRUCTION) {
                if(mAdjustedFrameLength == -1) {
                    adjustedFrameLength = getAdjustedFrameLength(data);
                    mAdjustedFrameLength = adjustedFrameLength;
                    mResponseDataOffset = 0;
                    mResponseData = new byte[mAdjustedFrameLength];
                    log.debug("FieldLengthReadL1 Receive BEGIN: length={}.", adjustedFrameLength);
                }
            }

            // A chunk that arrives with no frame in progress, or that would overrun the expected
            // length, is dropped together with any partial frame.
            if ((mAdjustedFrameLength != -1) && ((mResponseDataOffset + data.length <= mAdjustedFrameLength))) {
                System.arraycopy(data, 0, mResponseData, mResponseDataOffset, data.length);
                mResponseDataOffset += data.length;
                if (mAdjustedFrameLength == mResponseDataOffset) {
                    log.debug("FieldLengthReadL1 Receive END");
                    mAdjustedFrameLength = -1;
                    mResponseDataOffset = 0;
                    // The posted array is not written to again, because the next frame start
                    // allocates a new buffer.
                    EventBus.getDefault().post(new EventRead.L1ReadDone(mResponseData));
                }
            } else {
                log.error("Received Error Data = \n{}.", ByteUtils.byteArray2HexStringWithSpace(data));
                mAdjustedFrameLength = -1;
                mResponseDataOffset = 0;
            }
            processHead();
        }
    }

    /**
     * Reads the two-byte length at offsets 6 and 7 and adds 11. For example, a length value of 20
     * gives 31, so a 15-byte first chunk needs 16 more bytes to complete the frame.
     */
    private int getAdjustedFrameLength(byte[] data) {
        int lengthFieldOffset = 6;
        int lengthSize = 2;

        int lengthAdjustment = 11;
        int initialBytesToStrip = 0;

        int frameDataLength = 0;
        if (lengthSize == 2) {
            byte byte_1 = data[lengthFieldOffset];
            byte byte_2 = data[lengthFieldOffset + 1];
            frameDataLength = ByteUtils.byte2int(byte_1, byte_2);
        }
        return frameDataLength + lengthAdjustment + initialBytesToStrip;
    }


}
