/*
 * Provides static helpers for amount strings, hex output and BER-TLV parsing. decodingTLV splits a
 * hex string into tag, length and whole-field entries, and TLVListToMap indexes those entries by
 * tag.
 */
package com.renvora.mpos.moduleimpl.pay.payutil;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessDealUtil {

    /**
     * 金额字符串左补0至12位
     */
    public static String getAmountFen(String str) {
        String returnValue = "";
        // Left-pads to 12 digits: "1500" becomes "000000001500", and empty input gives twelve
        // zeros; longer input is not cut.
        int count = 12;
        try {
            if (TextUtils.isEmpty(str)) {
                str = "";
            }
            int len = str.length();
            for (int i = 0; i < count - len; i++) {
                returnValue += "0";
            }
            returnValue = returnValue + str;
        } catch (Exception ex) {
            returnValue = "000000000000";
        }
        return returnValue;
    }

    /**
     * 把TLV,Key=Value格式的list转换为Map格式
     */
    public static Map TLVListToMap(List tlvList){
        Map tlvMap = new HashMap();
        for (int i = 0;i<tlvList.size(); i++){
            String[] tlvInfo = (String[]) tlvList.get(i);
            // Maps each tag to the whole tag+length+value hex, not just the value; a repeated tag
            // keeps its last entry.
            tlvMap.put(tlvInfo[0], tlvInfo[2]);
        }
        return tlvMap;
    }

    /**
     * 解析TLV
     */
    public static List decodingTLV(String tlvString){
        if (tlvString == null || tlvString.length() % 2 != 0) {
            throw new RuntimeException("Invalid tlv, null or odd length");
        }

        List tlvList = new ArrayList();
        int i = 0;
        while( i < tlvString.length()){
            try {
                int j = 0;
                String tag = tlvString.substring(i, i+=2);
                // All five low bits set means a two-byte tag, of which only one extra byte is
                // read: "9F" & 0x1F = 31, so "9F02" is read.
                if ((Integer.parseInt(tag, 16) & 0x1F) == 31 ){
                    tag = tag + tlvString.substring(i, i+=2);
                }
                String length = tlvString.substring(i, i+=2);
                String lengthField = length;
                // Above 0x80 the byte counts the length bytes that follow: "81C8" means 0xC8 = 200
                // value bytes, and the entry's length then holds only "C8".
                if (Integer.parseInt(length, 16) > 128) {
                    int m = Integer.parseInt(length, 16) - 128;
                    length = tlvString.substring(i, i+=2*m);
                    lengthField = lengthField + length;
                    j = Integer.parseInt(length, 16);
                } else {
                    j = Integer.parseInt(length, 16);
                }
                String value = tlvString.substring(i, i+=2*j);
                // Example: "9F0206000000001500" gives {"9F02", "06", "9F0206000000001500"}.
                tlvList.add(new String[]{tag,length,tag + lengthField + value});

            }catch( NumberFormatException e){
                throw new RuntimeException("Error parsing number", e);
            }catch(IndexOutOfBoundsException e){
                throw new RuntimeException("Error processing field", e);
            }
        }
        return tlvList;
    }

    /**
     * 字节数组转换为十六进制字符串
     */
    public static String byte2HexStr(byte[] b) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < b.length; n++) {
            // Masking with 0xFF maps negative bytes to 0..255, and a leading zero keeps two digits
            // per byte: {0x0A, (byte)0xFF} gives "0AFF".
            stmp = (java.lang.Integer.toHexString(b[n] & 0xFF));
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);

        }
        return sb.toString().toUpperCase().trim();
    }

    public static String formatAmunt(String amount){
        if(TextUtils.isEmpty(amount)){
            return "0.00";
        }
        double count = Double.valueOf(amount);

        // Input is in cents: "1500" gives "15.00"; non-numeric text throws NumberFormatException.
        count = count / 100d;

        String str = String.format("%.02f", count);

        return str;
    }
}
