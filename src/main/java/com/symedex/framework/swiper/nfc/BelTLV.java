package com.symedex.framework.swiper.nfc;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A BER-TLV data object. getFlag() is the tag in upper-case hex; getValues() is the value bytes
 * of a primitive object, or the list of BelTLV inside a constructed one.
 */
public class BelTLV {
    private final String flag;
    private final byte[] value;
    private final List<BelTLV> children;

    public BelTLV(String flag, boolean constructed, byte[] value) {
        this.flag = flag.toUpperCase();
        this.value = value;
        this.children = constructed ? parseList(value) : null;
    }

    /** The first data object in the bytes, or null when there is none. */
    public static BelTLV parse(byte[] data) {
        List<BelTLV> list = parseList(data);
        return list.isEmpty() ? null : list.get(0);
    }

    /** All data objects in the bytes, in order; stops at the first malformed one. */
    static List<BelTLV> parseList(byte[] data) {
        List<BelTLV> list = new ArrayList<>();
        int i = 0;
        while (data != null && i < data.length) {
            if (data[i] == 0x00 || data[i] == (byte) 0xFF) {
                i++;
                continue;
            }
            int start = i;
            boolean constructed = (data[i] & 0x20) != 0;
            if ((data[i++] & 0x1F) == 0x1F) {
                while (i < data.length && (data[i++] & 0x80) != 0) {
                }
            }
            if (i >= data.length) break;
            String tag = Utils.byteArrayToHexString(Arrays.copyOfRange(data, start, i));
            int len = data[i++] & 0xFF;
            if (len > 0x80) {
                int n = len - 0x80;
                len = 0;
                for (int k = 0; k < n && i < data.length; k++) len = (len << 8) | (data[i++] & 0xFF);
            }
            if (i + len > data.length) break;
            list.add(new BelTLV(tag, constructed, Arrays.copyOfRange(data, i, i + len)));
            i += len;
        }
        return list;
    }

    public String getFlag() {
        return flag;
    }

    public Object getValues() {
        return children != null ? children : value;
    }

    /** The encoded data object: tag, BER length, value. */
    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] tag = Utils.hexStringToByteArray(flag);
        out.write(tag, 0, tag.length);
        if (value.length > 0xFF) {
            out.write(0x82);
            out.write(value.length >> 8);
        } else if (value.length > 0x7F) {
            out.write(0x81);
        }
        out.write(value.length & 0xFF);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return Utils.byteArrayToHexString(toBytes());
    }
}
