package com.landicorp.mpos.readerBase;

import com.landicorp.mpos.readerBase.basicCommand.BERTLV;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * One command to the reader and its answer.
 *
 * Command: the 2-byte command code, P1, P2, a 2-byte length (big-endian) and the command data.
 * Answer: response data as BER-TLV objects followed by a status word; 9000 is success, anything
 * else goes to onErrorListener with the status word as code.
 */
public class BaseCommandCell {
    private final byte[] command;
    protected byte ucP1;
    protected byte ucP2;
    public OnErrorListener onErrorListener;
    private byte[] respData = new byte[0];

    public BaseCommandCell(String cmdHex) {
        command = new byte[]{(byte) Integer.parseInt(cmdHex.substring(0, 2), 16),
                (byte) Integer.parseInt(cmdHex.substring(2, 4), 16)};
    }

    /** The command data; none unless a command overrides it. */
    protected byte[] getCommandData() {
        return new byte[0];
    }

    public byte[] toBytes() {
        byte[] data = getCommandData();
        byte[] out = new byte[6 + data.length];
        out[0] = command[0];
        out[1] = command[1];
        out[2] = ucP1;
        out[3] = ucP2;
        out[4] = (byte) (data.length >> 8);
        out[5] = (byte) data.length;
        System.arraycopy(data, 0, out, 6, data.length);
        return out;
    }

    /** Takes the reader's answer: response data followed by the status word. */
    public void onResponse(byte[] response) {
        if (response == null || response.length < 2) {
            if (onErrorListener != null) onErrorListener.onError(-1, "no answer");
            return;
        }
        int sw = ((response[response.length - 2] & 0xFF) << 8) | (response[response.length - 1] & 0xFF);
        if (sw != 0x9000) {
            if (onErrorListener != null) onErrorListener.onError(sw, "reader error " + Integer.toHexString(sw));
            return;
        }
        respData = Arrays.copyOf(response, response.length - 2);
        processResponseData();
    }

    /** Handles the response data of a successful command. */
    protected void processResponseData() {
    }

    /** The response data as BER-TLV objects by tag (upper-case hex). */
    protected Hashtable<String, BERTLV> parseRespDataToMap() {
        Hashtable<String, BERTLV> map = new Hashtable<>();
        int i = 0;
        byte[] d = respData;
        while (i < d.length) {
            int start = i;
            if ((d[i++] & 0x1F) == 0x1F) {
                while (i < d.length && (d[i++] & 0x80) != 0) {
                }
            }
            if (i >= d.length) break;
            StringBuilder tag = new StringBuilder();
            for (int k = start; k < i; k++) tag.append(String.format("%02X", d[k] & 0xFF));
            int len = d[i++] & 0xFF;
            if (len > 0x80) {
                int n = len - 0x80;
                len = 0;
                for (int k = 0; k < n && i < d.length; k++) len = (len << 8) | (d[i++] & 0xFF);
            }
            if (i + len > d.length) break;
            map.put(tag.toString(), new BERTLV(Arrays.copyOfRange(d, i, i + len)));
            i += len;
        }
        return map;
    }
}
