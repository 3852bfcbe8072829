/*
 * Helpers for trade data held as hex text: a TLV splitter, a conversion of its result into a
 * tag-keyed map, zero-padding of an amount to 12 digits, byte-to-hex conversion and a fen-to-yuan
 * formatter. decodingTLV produces the list that TLVListToMap consumes, each entry being a String
 * array of tag, length text and the whole field text.
 */
package com.renvora.businessdeal;

import android.text.TextUtils;

import com.elrinex.mpos.tools.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessDealUtil {

	/**
	 * 分解交易信息
	 * 
	 */
	public static List decodingTLV(String tlv) {
		// Two hex characters per byte, so any odd length cannot be split into whole bytes.
		if (tlv == null || tlv.length() % 2 != 0) {
			throw new RuntimeException("Invalid tlv, null or odd length");
		}
		List lstTLV = new ArrayList();
		int index = 0;
		String tag;
		String len;
		String value;
		int valueOctetLen;
		while (index < tlv.length()) {
			try {
				int fieldStart = index;
				// 解析tag
				tag = tlv.substring(index, index + 2);
				index = index + 2;
				int tagInt = Integer.parseInt(tag, 16);
				// 判断是否有高位
				if ((tagInt & 31) == 31) {
					tag = tag + tlv.substring(index, index + 2);
					index = index + 2;
				}
				// 解析长度
				len = tlv.substring(index, index + 2);
				index = index + 2;
				// 计算data值的长度
				valueOctetLen = Integer.parseInt(len, 16);
				// A length byte above 128 says how many following bytes hold the real length, e.g.
				// "81" means one more byte such as "C8" giving 200 bytes; len then holds those
				// length bytes rather than the first one.
				if (valueOctetLen > 128) {
					int data2OctetLen = valueOctetLen - 128;
					// 获取data的长度的字节,以字节形式转换到字符则需要*2
					len = tlv.substring(index, index + data2OctetLen * 2);
					// 以字节形式，把data的长度的字节格式转换成为int
					valueOctetLen = Integer.parseInt(len, 16);
					index = index + data2OctetLen * 2;
				}
				// 以字节形式，获得data
				value = tlv.substring(index, index + valueOctetLen * 2);
				index = index + valueOctetLen * 2;

				// The stored third element is the whole field, tag and length included, not just
				// its value.
				String origTlv = tlv.substring(fieldStart, index);
				lstTLV.add(new String[] { tag, len, origTlv });
			} catch (NumberFormatException e) {
				AppLogger.d(e.toString());
				// Malformed hex or a field running past the end of the string is rethrown
				// unchecked, so no partial list is returned.
				throw new RuntimeException("Error parsing number", e);
			} catch (IndexOutOfBoundsException e) {
				AppLogger.d(e.toString());
				throw new RuntimeException("Error processing field", e);
			}
		}
		return lstTLV;
	}

	/**
	 * 格式化交易金额
	 */
	public static String getAmountFen(String amunt) {

		// Left-pads the amount with zeros to 12 characters, e.g. "1500" gives "000000001500"; null
		// or empty gives twelve zeros, and longer input is returned unchanged.
		String amount = "000000000000";
		try {

			if (TextUtils.isEmpty(amunt))
				amunt = "";

			int length = amunt.length();
			String zero = "";

			for (int index = 0; index < 12 - length; index++) {
				zero = zero + "0";
			}

			amount = zero + amunt;
		} catch (Exception e) {
		}

		return amount;
	}

	/**
	 * 将TLVList转换成Map
	 * 
	 */
	public static Map TLVListToMap(List tlvList) {

		Map tlvMap = new HashMap();
		for (int i = 0; i < tlvList.size(); i++) {
			String[] tlv = (String[]) tlvList.get(i);
			// Maps each tag to its full field text; with duplicate tags the later field replaces
			// the earlier.
			tlvMap.put(tlv[0], tlv[2]);
		}

		return tlvMap;
	}

	/**
	 * 将一个字节数组转换成十六进制的字符串
	 * 
	 * @param bytes 字节数组
	 */
	public static String byte2HexStr(byte[] bytes) {
		StringBuilder sb = new StringBuilder("");
		int i = 0;
		while (true) {
			if (i >= bytes.length) {
				return sb.toString().toUpperCase().trim();
			}
			// Masking with 0xFF turns a negative byte into 0 to 255, and single digits get a
			// leading zero, e.g. {0x0A, (byte) 0xFF} gives "0AFF".
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1)
				hex = "0" + hex;
			sb.append(hex);
			++i;
		}
	}

    /**
     * Same conversion as the result screen: fen to yuan with two decimals, "0.00" for null or
     * empty.
     */
    public static String formatAmunt(String money) {
        String value;
        if (TextUtils.isEmpty(money)) {
            value = "0.00";
        } else {
            Double dd = Double.valueOf(money) / (double) 100;
            value = String.format("%.02f", dd);
        }
        return value;
    }
}
