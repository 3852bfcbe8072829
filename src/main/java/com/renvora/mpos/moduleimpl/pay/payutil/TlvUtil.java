/*
 * Works on EMV card data kept as hex strings. restructuring55 concatenates the values stored under
 * a fixed list of lower-case tag keys, in the list's order, skipping any key with no entry.
 * decodingTLV walks a flat hex TLV string one record at a time and returns the value of the first
 * record whose tag matches.
 */
package com.renvora.mpos.moduleimpl.pay.payutil;

import java.util.Map;

public class TlvUtil {

    public static String restructuring55(Map<String, String> mapTags) {
        StringBuffer res=new StringBuffer();
        // Map lookups are case-sensitive, so keys must be stored in lower case such as "9f26".
        // Each value is appended unchanged, and an empty map gives an empty string.
        if(null!=mapTags.get("9f26")){
            res.append(mapTags.get("9f26"));
        }
        if(null!=mapTags.get("9f27")){
            res.append(mapTags.get("9f27"));
        }
        if(null!=mapTags.get("9f10")){
            res.append(mapTags.get("9f10"));
        }
        if(null!=mapTags.get("9f37")){
            res.append(mapTags.get("9f37"));
        }
        if(null!=mapTags.get("9f36")){
            res.append(mapTags.get("9f36"));
        }
        if(null!=mapTags.get("95")){
            res.append(mapTags.get("95"));
        }
        if(null!=mapTags.get("9a")){
            res.append(mapTags.get("9a"));
        }
        if(null!=mapTags.get("9c")){
            res.append(mapTags.get("9c"));
        }
        if(null!=mapTags.get("9f02")){
            res.append(mapTags.get("9f02"));
        }
        if(null!=mapTags.get("5f2a")){
            res.append(mapTags.get("5f2a"));
        }
        if(null!=mapTags.get("82")){
            res.append(mapTags.get("82"));
        }
        if(null!=mapTags.get("9f1a")){
            res.append(mapTags.get("9f1a"));
        }
        if(null!=mapTags.get("9f03")){
            res.append(mapTags.get("9f03"));
        }
        if(null!=mapTags.get("9f33")){
            res.append(mapTags.get("9f33"));
        }
        if(null!=mapTags.get("9f34")){
            res.append(mapTags.get("9f34"));
        }
        if(null!=mapTags.get("9f35")){
            res.append(mapTags.get("9f35"));
        }
        if(null!=mapTags.get("9f1e")){
            res.append(mapTags.get("9f1e"));
        }
        if(null!=mapTags.get("84")){
            res.append(mapTags.get("84"));
        }
        if(null!=mapTags.get("9f09")){
            res.append(mapTags.get("9f09"));
        }if(null!=mapTags.get("9f41")){
            res.append(mapTags.get("9f41"));
        }if(null!=mapTags.get("9f63")){
            res.append(mapTags.get("9f63"));
        }
        return res.toString();
    }
    public static String decodingTLV(String lv, String tag) {
        // Each byte is two hex characters, so a string of odd length cannot be valid.
        if (lv == null || lv.length() % 2 != 0) {
            throw new RuntimeException("Invalid tlv, null or odd length");
        }

        String tlv = lv;
        for (int i = 0; i < tlv.length();) {
            int iT, iL, dataLen;
            try {
                String T = tlv.substring(i, iT = i + 2);

                // A first tag byte with its low five bits all set means a two-byte tag, e.g. "9F"
                // (0x9F & 0x1F == 0x1F) pulls in "02" to make "9F02", while "95" stays one byte.
                if ((Integer.parseInt(T, 16) & 0x1F) == 0x1F) {
                    T += tlv.substring(iT, iT + 2);
                    iL = iT + 2;
                } else {
                    iL = iT;
                }
                int iV, L = Integer.parseInt(tlv.substring(iL, iT = iL + 2), 16);

                // Above 0x80, the low bits count the length bytes that follow, e.g. "81" then "90"
                // gives one length byte and L = 144 bytes. Otherwise L is the length itself.
                if (L > 0x80) {
                    dataLen = L - 0x80;
                    L = Integer.parseInt(tlv.substring(iT, iT + dataLen * 2), 16);
                    iT += dataLen * 2;
                }
                // Trace for lv "9F0206000000001000" and tag "9f02": T is "9F02" and L is 6. The
                // value is characters 6 to 18, "000000001000", and the tag matches
                // case-insensitively.
                iV = iT + L * 2;
                String value = tlv.substring(iT,iV);
                if (tag.equalsIgnoreCase(T)) {
                    return value;
                }
                // Records are only stepped over, not opened, so tags inside a constructed value
                // are not searched.
                i = iV;
            } catch (NumberFormatException ex) {
                // Bad hex and a record running past the end are both rethrown as RuntimeException.
                // A full walk with no match returns an empty string.
                throw new RuntimeException("Error parsing number", ex);
            } catch (IndexOutOfBoundsException ex) {
                throw new RuntimeException("Error processing field", ex);
            }

        }
        return "";
    }

}
