package oaf.datahub.protocol;

import java.util.Arrays;

/**
 * The reader's frame protocol and instruction codes.
 *
 * Frame: STX (04 04 04), mode 00, 02 00, length (2 bytes, big-endian: everything from the frame
 * type to the end of the payload), frame type (0 data, 1 ACK), packet id, instruction (or the ACK
 * status "00"), payload, ETX (03), CRC-16 (polynomial 0x8005, initial 0, big-endian) of the bytes
 * from the mode byte through ETX. A response echoes the instruction before its data.
 */
public class PackageUtils {

    public static final byte[] STX = {0x04, 0x04, 0x04};
    public static final byte[] ETX = {0x03};
    /** ACK status of a frame that was received well. */
    public static final byte[] ERROR_SUCCESS = {'0', '0'};
    /** ACK status of a frame that failed its checks. */
    public static final byte[] ERROR_FRAME = {'0', '1'};

    public static final byte[] CMD_CARD_CHECK = {0x1C, 0x01};
    public static final byte[] CMD_CARD_CLOSE = {0x1C, 0x02};
    public static final byte[] CMD_CARD_IC_TRACK = {0x1C, 0x03};
    public static final byte[] CMD_DEVICE_RESET_MPOS = {0x1D, 0x01};
    public static final byte[] CMD_SHOW_MULTI_LINE = {0x1D, 0x02};
    public static final byte[] CMD_SET_DEVICE_TIME = {0x1D, 0x03};
    public static final byte[] CMD_DEVICE_CALCULATION_MAC = {0x1D, 0x04};
    public static final byte[] CMD_DOWNLOAD_FILE = {0x1D, 0x05};
    public static final byte[] CMD_DEVICE_GET_INFO = {0x1D, 0x08};
    public static final byte[] CMD_ICC_GET_STATE = {0x1E, 0x01};
    public static final byte[] CMD_ICC_POWER_ON = {0x1E, 0x02};
    public static final byte[] CMD_ICC_POWER_OFF = {0x1E, 0x03};
    public static final byte[] CMD_ICC_SEND_APDU = {0x1E, 0x04};
    public static final byte[] CMD_PBOC_START_PBOC_OPTION = {0x1F, 0x01};
    public static final byte[] CMD_PBOC_SECOND_AUTHORIZE = {0x1F, 0x02};
    public static final byte[] CMD_PBOC_END_PBOC_OPTION = {0x1F, 0x03};
    public static final byte[] CMD_PBOC_START_QPBOC_OPTION = {0x1F, 0x04};
    public static final byte[] CMD_TERMINAL_SET_ATTRIBUTE = {0x1F, 0x05};

    private static final int HEADER = 8;

    /** A data frame carrying instruction and params. */
    public byte[] genRequestData(byte packetId, byte[] instruction, byte[] params) {
        byte[] p = params == null ? new byte[0] : params;
        byte[] body = new byte[4 + p.length];
        body[0] = 0;
        body[1] = packetId;
        body[2] = instruction[0];
        body[3] = instruction[1];
        System.arraycopy(p, 0, body, 4, p.length);
        return frame(body);
    }

    /** An ACK frame for packetId with status ERROR_SUCCESS or ERROR_FRAME. */
    public byte[] newRespondFrameACK(byte packetId, boolean ok) {
        byte[] status = ok ? ERROR_SUCCESS : ERROR_FRAME;
        return frame(new byte[]{1, packetId, status[0], status[1]});
    }

    /** Wraps a body (frame type to end of payload) in header, ETX and CRC. */
    public static byte[] frame(byte[] body) {
        byte[] f = new byte[HEADER + body.length + 3];
        System.arraycopy(STX, 0, f, 0, 3);
        f[3] = 0x00;
        f[4] = 0x02;
        f[5] = 0x00;
        f[6] = (byte) (body.length >> 8);
        f[7] = (byte) body.length;
        System.arraycopy(body, 0, f, HEADER, body.length);
        f[HEADER + body.length] = ETX[0];
        int crc = crc16(Arrays.copyOfRange(f, 3, HEADER + body.length + 1));
        f[f.length - 2] = (byte) (crc >> 8);
        f[f.length - 1] = (byte) crc;
        return f;
    }

    /** Checks STX, the length field, ETX and the CRC of a whole frame. */
    public boolean verifyFrame(byte[] frame) {
        if (frame == null || frame.length < HEADER + 4 + 3) {
            return false;
        }
        for (int i = 0; i < 3; i++) {
            if (frame[i] != STX[i]) return false;
        }
        int length = ((frame[6] & 0xFF) << 8) | (frame[7] & 0xFF);
        if (frame.length != HEADER + length + 3 || frame[HEADER + length] != ETX[0]) {
            return false;
        }
        return checkCRC(Arrays.copyOfRange(frame, 3, frame.length - 2),
                Arrays.copyOfRange(frame, frame.length - 2, frame.length));
    }

    /** Whether crc (2 bytes, big-endian) is the CRC-16 of data. */
    public static boolean checkCRC(byte[] data, byte[] crc) {
        int value = crc16(data);
        return crc != null && crc.length == 2 && (byte) (value >> 8) == crc[0] && (byte) value == crc[1];
    }

    /** The data of a response frame: what follows the echoed instruction, up to ETX. */
    public byte[] extractRespondData(byte[] frame) {
        int length = ((frame[6] & 0xFF) << 8) | (frame[7] & 0xFF);
        return Arrays.copyOfRange(frame, HEADER + 4, HEADER + length);
    }

    /** CRC-16 with polynomial 0x8005, initial value 0, no reflection. */
    static int crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x8005) & 0xFFFF : (crc << 1) & 0xFFFF;
            }
        }
        return crc;
    }
}
