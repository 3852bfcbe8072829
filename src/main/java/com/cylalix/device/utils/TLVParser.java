package com.cylalix.device.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Picks the data objects with the given tags out of BER-TLV data, in the order they appear.
 */
public class TLVParser {
    private final List<String> tags = new ArrayList<>();

    public TLVParser(String[] tags) {
        for (String t : tags) this.tags.add(t.toUpperCase(Locale.US));
    }

    public TLV[] getTLVs(byte[] data) {
        List<TLV> found = new ArrayList<>();
        int i = 0;
        while (data != null && i < data.length) {
            int start = i;
            if ((data[i++] & 0x1F) == 0x1F) {
                while (i < data.length && (data[i++] & 0x80) != 0) {
                }
            }
            if (i >= data.length) break;
            String tag = GPMethods.bytesToHexString(Arrays.copyOfRange(data, start, i));
            int len = data[i++] & 0xFF;
            if (len > 0x80) {
                int n = len - 0x80;
                len = 0;
                for (int k = 0; k < n && i < data.length; k++) len = (len << 8) | (data[i++] & 0xFF);
            }
            if (i + len > data.length) break;
            if (tags.contains(tag)) found.add(new TLV(tag, Arrays.copyOfRange(data, i, i + len)));
            i += len;
        }
        return found.toArray(new TLV[0]);
    }
}
