/*
 * Stateless static conversions between byte arrays, hex and BCD strings, ASCII text, shorts and
 * ints, plus an XOR checksum, a TLV builder with a one-byte length, and Base64 text helpers.
 * hexChar2Byte feeds hexString2ByteArray, on which int2BCDByteArray, getBCDString,
 * StringAndShorttoShortArray and getTLVData build. hexString2ByteArray returns null for null,
 * odd-length or non-hex input, while hexStr2Bytes drops an odd trailing digit and str2Bcd
 * left-pads one. The integer helpers differ in byte order, so a caller must choose the big-endian
 * or little-endian variant that matches its data.
 */
package com.renvora.mpos.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class ByteUtils {

	/**
	 * Copies bytes as chars up to, but not including, the first space (0x20), which cuts trailing
	 * space padding: {0x41,0x42,0x20,0x43} gives "AB". With no space the whole array is used, and
	 * an empty array gives "".
	 */
	public static String asciiByteArray2String(byte[] asciiByteArray) {
		int len = 0;
		StringBuffer sb = new StringBuffer();
		char[] ascii = new char[asciiByteArray.length];
		for (int i = 0; i < asciiByteArray.length; i++) {
			if (asciiByteArray[i] != 0x20) {
				// len is reset to the full length on every non-space byte, so it only ends up
				// shorter when the loop breaks at a space.
				len = asciiByteArray.length;
				ascii[i] = (char) asciiByteArray[i];
			} else {
				len = i;
				break;
			}
		}
		sb.append(ascii, 0, len);
		return sb.toString();
	}
	
	/**
	 * ascii转字符串   0x00截止
	 */
	public static String asciiByteArray2String0(byte[] asciiByteArray) {
		int len = 0;
		StringBuffer sb = new StringBuffer();
		char[] ascii = new char[asciiByteArray.length];
		for (int i = 0; i < asciiByteArray.length; i++) {
			if (asciiByteArray[i] != 0x00) {
				len = asciiByteArray.length;
				ascii[i] = (char) asciiByteArray[i];
			} else {
				len = i;
				break;
			}
		}
		sb.append(ascii, 0, len);
		return sb.toString();
	}
	
	/**
	 * 字符串转ASCII字节流
	 * 
	 * @param asciiString
	 * @return
	 */
	public static byte[] string2ASCIIByteArray(String asciiString) {
		byte[] asciiByteArray = null;
		try {
			// The encoder replaces characters outside ASCII with '?'; null is returned only if the
			// charset lookup itself fails.
			asciiByteArray = asciiString.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			Log.e("xgd", "字符串转换为ASCII码Byte数组错误");
			e.printStackTrace();
		}
		return asciiByteArray;
	}
	
	/**
	 * int转压缩BCD（长度为2的byte数组 ）
	 * @param integer
	 * @return
     */
	public static byte[] int2BCDByteArray(int integer) {
		// Pads the decimal digits to four and parses them as hex, so 123 becomes "0123" and then
		// {0x01,0x23}. More than four characters returns null, and a minus sign makes the hex
		// parse return null.
		String integerString = integer + "";
		StringBuffer sb = new StringBuffer(integerString);
		int len = sb.length();
		if (len > 4) {
			return null;
		}

		if(len != 4){
			for (int n = 0; n < 4 - len; n++) {
				sb.insert(0, '0');
			}
		}
		return ByteUtils.hexString2ByteArray(sb.toString());
	}
	
	/**
	 * 16进制字符串转byte数组
	 */
	public static byte[] hexString2ByteArray(String hexString) {
		if (hexString == null) {
			return null;
		}

		if (hexString.length() % 2 != 0) {
			return null;
		}

		byte[] byteArray = new byte[hexString.length() / 2];
		for (int i = 0; i < (hexString.length() / 2); i++) {
			char c1 = hexString.charAt(i * 2);
			char c2 = hexString.charAt(i * 2 + 1);

			byte b1 = hexChar2Byte(c1);
			byte b2 = hexChar2Byte(c2);

			// hexChar2Byte returns -1 for anything outside 0-9, a-f and A-F, which is how invalid
			// digits are caught here.
			if ((b1 < 0) || (b2 < 0)) {
				return null;
			}
			// b1 is at most 15, so shifting it left by 4 and adding b2 gives 0..255, which the
			// cast stores as a signed byte.
			byteArray[i] = (byte) ((b1 << 4) + b2);
		}
		return byteArray;
	}	
	
	/**
	 * String加入到short数组
	 * @return
	 */
	public static short[] StringAndShorttoShortArray(short[] shortArray ,String Command) {
		byte[] commandBytes = hexString2ByteArray(Command.replaceAll(" ", ""));
		int shortArrayCurrentLength = 0;
		short[] shortDataNew;
		if (shortArray != null) {
			shortArrayCurrentLength = shortArray.length;
			shortDataNew = new short[shortArray.length + commandBytes.length];
			System.arraycopy(shortArray, 0, shortDataNew, 0, shortArrayCurrentLength);
		}else{
			shortDataNew = new short[commandBytes.length];
		}
		for (int i = 0; i < commandBytes.length; i++) {
			// Each byte is sign-extended, so hex FF is stored as short -1; shortArray2bytes masks
			// it back to 0xFF.
			shortDataNew[shortArrayCurrentLength + i] = commandBytes[i];
		}
		return shortDataNew;

	}	
	
	/**
	 * byte数组到short数组
	 * @return
	 */
	public static short[] Bytes2ShortArray(byte[] commandBytes) {
		short[] shortArray = null;
		if (commandBytes != null) {
			shortArray = new short[commandBytes.length];
			for (int i = 0; i < commandBytes.length; i++) {
				shortArray[i] = commandBytes[i];
			}
		}
		return shortArray;
	}
	
	/**
	 * byte转16进制字符串
	 * @return
	 */
	public static String byteArray2HexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte b2 : b) {
			String temp = Integer.toHexString(b2 & 0xFF);
			if (temp.length() == 1) {
				temp = "0" + temp;
			}
			sb.append(temp);
		}
		return sb.toString();
	}
	
	/**
	 * Every byte, the last one included, is followed by a space: {1,2} gives "01 02 ".
	 */
	public static String byteArray2HexStringWithSpace(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte b2 : b) {
			String temp = Integer.toHexString(b2 & 0xFF);
			if (temp.length() == 1) {
				temp = "0" + temp;
			}
			sb.append(temp);
			sb.append(" ");
		}
		return sb.toString();
	}
	
	/**
	 * 获取低字节到高字节
	 * @param b
	 * @param low
	 * @param high
	 * @return
	 */
	public static String getBCDString(byte[] b , int low , int high)
	{
		// low and high are both inclusive indexes, so low=2, high=3 copies two bytes and returns
		// four hex digits.
		byte[] bcdArray = new byte[high-low+1];
		System.arraycopy(b, low, bcdArray, 0, bcdArray.length);
		return ByteUtils.byteArray2HexString(bcdArray);
	}
	
	/**
	 * Hex string  to bcd
	 * @param str
	 * @return
     */
	public static String getBCDString(String str)
	{
		// Round-trips the string through hexString2ByteArray, which normalises the digits to
		// lowercase: "1A2B" returns "1a2b".
		byte[] b = hexString2ByteArray(str);
		byte[] bcdArray = new byte[b.length];
		System.arraycopy(b, 0, bcdArray, 0, bcdArray.length);
		return ByteUtils.byteArray2HexString(bcdArray);
	}	
	
	/**
	 * 取字节码的字节数据16进制字串
	 * @param b
	 * @param low
	 * @param high
	 * @return
	 */
	public static String getHexString(byte[] b , int low , int high)
	{
		// Uses the same inclusive low..high range as getBCDString, with a space after each byte.
		byte[] bcdArray = new byte[high-low+1];
		System.arraycopy(b, low, bcdArray, 0, bcdArray.length);
		return ByteUtils.byteArray2HexStringWithSpace(bcdArray);
	}	

	/**
	 * short转16进制字符串
	 * @return
	 */
	public static String shortArray2HexStringWithSpace(short[] s) {
		// Only the low 8 bits of each short are printed, and no separator is added: {0x1234, 5}
		// gives "3405".
		StringBuilder sb = new StringBuilder();
		for (short b2 : s) {
			String temp = Integer.toHexString(b2 & 0xFF);
			if (temp.length() == 1) {
				temp = "0" + temp;
			}
			sb.append(temp);
		}
		return sb.toString();
	}	
	
	/**
	 * short[]转byte[]
	 * @param s
	 * @return
	 */
	public static byte[] shortArray2bytes(short[] s){
		// Keeps the low byte of each short and drops the high byte, giving one byte per element.
		byte[] shortAsBytes = new byte[s.length];
		for (int i=0; i<s.length; i++) {
			shortAsBytes[i] = (byte)(s[i] & 0xFF);
		}
		return shortAsBytes;
	}
	
	
	/**
	 * 转换成byte数组
	 * @param s
	 * @return
	 */
	public static byte[] shortArray2bytes2(short[] s){
		// Writes two bytes per short, low byte first: {0x1234} gives {0x34,0x12}.
		byte[] shortAsBytes = new byte[s.length * 2];
		for (int i=0; i<s.length; i++) {
			shortAsBytes[i * 2 + 1] = (byte)(s[i] >> 8);
			shortAsBytes[i * 2 + 0] = (byte)(s[i] & 0xFF);
		}
		return shortAsBytes;		
	}
	
	/**
	 * short转byte数组（低字节到高字节）
	 * @param s
	 * @return
	 */
	public static byte[] short2ByteArrayLow(short s){
		// Little-endian order: 0x1234 gives {0x34,0x12}.
		byte[] b = new byte[2];
		b[1] = (byte)(s >> 8);
		b[0] = (byte)(s & 0xFF);
		return b;
	}
	
	/**
	 * short转byte数组（高字节到低字节）
	 * @param s
	 * @return
	 */
	public static byte[] short2ByteArrayHigh(short s){
		// Big-endian order: 0x1234 gives {0x12,0x34}.
		byte[] buf = new byte[2];
		buf[0] = (byte)(s >> 8);
		buf[1] = (byte)(s & 0xFF);
		return buf;
	}

	/**
	 * short转压缩BCD（长度为2的byte数组,高字节到低字节）
	 */
	public static byte[] short2BcdByteArray(short s) {
		int BCDLen = 2;
		byte[] b = new byte[BCDLen];
		for (int i = 0; i < BCDLen; i++) {
			int temp = s / (i == 0 ? 100 : 1) % 100; // 高字节为千位和百位，低字节为十位和个位
			// temp/10 goes into the high nibble and temp%10 into the low one, so 12 becomes 0x12
			// rather than 0x0C.
			b[i] = (byte) ((temp / 10 << 4) + (temp % 10));
		}
		return b;
	}

	/**
	 * 2字节BCD码转为Int
	 * @param b1
	 * @param b2
	 * @return
	 */
	public static int bcdByteArray2Int(byte b1 , byte b2)
	{
		// Reverses short2BcdByteArray: b1 holds thousands and hundreds, b2 holds tens and ones, so
		// 0x12, 0x34 gives 1000+200+30+4 = 1234.
		int b1Int = b1;
		// Java bytes are signed, so adding 256 maps a negative byte such as 0x98 (-104) back to
		// 152; only then do /16 and %16 split the nibbles correctly.
		if((b1&0x80)==0x80)
			b1Int = b1+256;

		int b1_value = (byte) (b1Int/16)*1000+(byte) (b1Int%16)*100;

		int b2Int = b2;
		if((b2&0x80)==0x80)
			b2Int = b2+256;

		int b2_value = (byte) (b2Int/16)*10+(byte) (b2Int%16);

		return b1_value+b2_value;
	}

	/**
	 * BCD 转int (高字节+低字节)
	 * @param b
	 * @return
	 */
	public static int bcdByteArray2Int(byte[] b)
	{
		// Decodes the same way as the two-byte overload, reading only b[0] and b[1].
		int b1 = 0;
		if ((b[0] & 0x80) == 0x80)
			b1 = b[0] + 256;
		else
			b1 = b[0];
		int b1_value = (byte) (b1 / 16) * 1000 + (byte) (b1 % 16) * 100;

		int b2 = 0;
		if ((b[1] & 0x80) == 0x80)
			b2 = b[1] + 256;
		else
			b2 = b[1];
		int b2_value = (byte) (b2 / 16) * 10 + (byte) (b2 % 16);

		return b1_value + b2_value;
	}	
	
	/**
	 * byte字节转integer
	 * @param b
	 * @return
	 */
	public static int byte2int(byte[] b){
		int value=0;
		// Builds a big-endian unsigned 16-bit value from b[0] and b[1]: {0x01,0x02} gives 258.
		// Masking the shifted b[0] with 0xff00 drops the sign bits that a negative byte would
		// carry.
		value = (b[1] &0xff) |((b[0] <<8) &0xff00);
		return value;
	}	
	
	/**
	 * byte转8位二进制字符串
	 * @param b
	 * @return
	 */
	public static String byte2BinaryString(byte b){
		// toBinaryString sign-extends a negative byte to 32 digits, so only the last 8 are kept;
		// shorter results are left-padded with zeros. For example, 5 gives "00000101" and -1 gives
		// "11111111".
		String str = Integer.toBinaryString(b);
		if (str.length() > 8){
			str = str.substring(str.length() - 8);
		} else if (str.length() < 8){
			String zeros = "00000000";
			str = zeros.substring(str.length()) + str;
		}
		return str;
	}
	
	/**
	 * 计算校验和数据
	 * @param data
	 * @param begin
	 * @param end
	 * @return
	 */
	public static byte getCrc(byte[] data , int begin , int end)
	{
		// XORs data[begin..end], both inclusive: {0x01,0x02,0x03} gives 0x00. If begin > end the
		// result is 0.
		byte bCrc = 0;
		for(int i=begin;i<=end;i++)
		{
			bCrc = (byte) (bCrc ^ data[i]);
		}
		return bCrc;
	}
	
	/**
	 * 获取TLV格式数据,tag为BCD码，data为Byte数组
	 * @param tag
	 * @param len
	 * @param data
	 * @return
	 */
	public static byte[] getTLVData(String tag , int len , byte[] data)
	{
		// The tag length plus 1 plus len must fit in this scratch buffer, or arraycopy throws.
		byte[] b = new byte[1024];
		int begin = 0;
		byte[] tagByte = ByteUtils.hexString2ByteArray(tag);
		System.arraycopy(tagByte, 0, b, begin, tagByte.length);
		begin += tagByte.length;
		// The length takes a single byte, so a len above 255 is truncated. Tag "9F02" with len 6
		// yields 2+1+6 = 9 bytes.
		b[begin++] = (byte) len;
		System.arraycopy(data, 0, b, begin, len);
		begin += len;
		byte[] bS = new byte[begin];
		System.arraycopy(b, 0, bS, 0, begin);
		return bS;
	}


	/**
	 * Null or empty input gives "". The decoded bytes are read with the default charset, matching
	 * strToBaseString, and Base64.decode throws IllegalArgumentException on malformed input.
	 */
	public static String stringDeBaseStr(String stringBase64) {

		if (TextUtils.isEmpty(stringBase64)) {
			return "";
		} else {
			byte[] base64Decode = Base64.decode(stringBase64, Base64.NO_WRAP);
			String srcString = new String(base64Decode);
			return srcString;
		}
	}

	/**
	 * BASE64
	 */
	public static String strToBaseString(String strSrc) {

		if (TextUtils.isEmpty(strSrc)) {
			return "";
		} else {
			// NO_WRAP keeps the output on one line with no trailing newline; "abc" encodes to
			// "YWJj".
			String encodeToString = Base64.encodeToString(strSrc.getBytes(), Base64.NO_WRAP);
			return encodeToString;
		}
	}

	/**
	 * 16进制字符串 -> byte数组
	 *
	 * @param hexStr
	 * @return
	 */
	public static byte[] hexStr2Bytes(String hexStr) {
		// Surrounding whitespace and inner spaces are removed first, so "1a 2B" becomes "1A2B" and
		// gives {0x1A,0x2B}. An odd trailing digit is ignored because mLen rounds down. A non-hex
		// digit makes Integer.decode throw NumberFormatException instead of returning null.
		hexStr = hexStr.trim().replace(" ", "").toUpperCase(Locale.US);
		int mLen = hexStr.length() / 2;
		byte[] mBytes = new byte[mLen];
		for (int i = 0; i < mLen; i++) {
			int mSubInt = Integer.decode("0x" + hexStr.substring(i * 2, i * 2 + 1) + hexStr.substring(i * 2 + 1, i * 2 + 2)) & 0xFF;
			mBytes[i] = (byte) (mSubInt);
		}
		return mBytes;
	}

	/**
	 * 将字符串转为BCD byte数组
	 *
	 * @param asc
	 * @return
	 */
	public static byte[] str2Bcd(String asc) {
		int len = asc.length();
		int mod = len % 2;

		// Odd-length input is left-padded with '0', so "123" becomes "0123" and encodes to
		// {0x01,0x23}.
		if (mod != 0) {
			asc = "0" + asc;
			len = asc.length();
		}

		byte abt[] = new byte[len];
		if (len >= 2) {
			len = len / 2;
		}

		byte bbt[] = new byte[len];
		abt = asc.getBytes();
		int j, k;

		for (int p = 0; p < asc.length() / 2; p++) {
			// Digits map to 0-9 and letters to 10 and up, in either case; the final else treats
			// any other byte as an uppercase letter.
			if ((abt[2 * p] >= '0') && (abt[2 * p] <= '9')) {
				j = abt[2 * p] - '0';
			} else if ((abt[2 * p] >= 'a') && (abt[2 * p] <= 'z')) {
				j = abt[2 * p] - 'a' + 0x0a;
			} else {
				j = abt[2 * p] - 'A' + 0x0a;
			}

			if ((abt[2 * p + 1] >= '0') && (abt[2 * p + 1] <= '9')) {
				k = abt[2 * p + 1] - '0';
			} else if ((abt[2 * p + 1] >= 'a') && (abt[2 * p + 1] <= 'z')) {
				k = abt[2 * p + 1] - 'a' + 0x0a;
			} else {
				k = abt[2 * p + 1] - 'A' + 0x0a;
			}

			// j is the high nibble and k the low nibble of the packed byte.
			int a = (j << 4) + k;
			byte b = (byte) a;
			bbt[p] = b;
		}
		return bbt;
	}

	/**
	 * BCD转字符串
	 *
	 * @param abt
	 * @return
	 */
	public static String bcd2Str(byte[] abt) {
		// Writes two characters per byte, high nibble first, with values above 9 as uppercase
		// 'A'-'F': {0x12,(byte)0xAB} gives "12AB". For even-length input this reverses str2Bcd.
		char chr[] = new char[abt.length * 2];
		for (int i = 0; i < abt.length; i++) {
			int a0 = (char) ((abt[i] & 0xF0) >> 4 & 0x0F);
			int ti = i * 2;
			if (a0 > 9) {
				chr[ti] = (char) (0x41 + a0 - 0x0A);
			} else {
				chr[ti] = (char) (0x30 + a0);
			}

			int a1 = (char) ((abt[i] & 0x0F));
			if (a1 > 9) {
				chr[ti + 1] = (char) (0x41 + a1 - 0x0A);
			} else {
				chr[ti + 1] = (char) (0x30 + a1);
			}
		}

		return new String(chr);
	}

	/**
	 * 二进制转十六进制
	 * @param bString
	 * @return
	 */
	public static String binary2Hex(String bString) {
		// Null input, empty input, or a length that is not a multiple of 8 returns null.
		if (bString == null || bString.equals("") || bString.length() % 8 != 0) {
			return null;
		}

		StringBuffer tmp = new StringBuffer();

		int iTmp;

		// Reads four bits at a time, most significant first, and emits one lowercase hex digit per
		// group: "00011111" gives "1f".
		for (int i = 0; i < bString.length(); i += 4) {
			iTmp = 0;

			for (int j = 0; j < 4; j++) {
				iTmp += Integer.parseInt(bString.substring(i + j, i + j + 1)) << (4 - j - 1);
			}

			tmp.append(Integer.toHexString(iTmp));

		}

		return tmp.toString();
	}


	/**
	 * Convert byte[] to hex
	 * string.这里我们可以将byte转换成int，然后利用Integer.toHexString(int)来转换成16进制字符串。
	 *
	 * @param src
	 *            byte[] data
	 * @return hex string
	 */
	public static String bytesToHexString(byte[] src, boolean isSpace) {
		// Null returns null. Digits are uppercase, and with isSpace every byte, the last one
		// included, is followed by a space.
		if (src == null) {
			return null;
		}
		String stringBuilder = "";
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() == 1) {
				hv = "0" + hv;
			}
			if (isSpace) {
				stringBuilder += hv.toUpperCase() + " ";
			} else {
				stringBuilder += hv.toUpperCase();
			}
		}
		return stringBuilder;
	}

	/**
	 * byte包含16进制数据 转int
	 * @param b1
	 * @param b2
	 * @return
	 */
	public static int byte2int(byte b1 , byte b2)
	{
		// Same big-endian 16-bit decoding as byte2int(byte[]): 0x01, 0x02 gives 258.
		int value = 0;
		value=(b1<<8)&0xff00|(b2&0xff);
		return value;
	}

	/**
	 * Returns the digit value 0-15, or -1 for any other char; hexString2ByteArray checks for that
	 * -1.
	 */
	public static byte hexChar2Byte(char c) {
		if ((c >= '0') && (c <= '9')) {
			return (byte) (c - '0');
		}
		if ((c >= 'a') && (c <= 'f')) {
			return (byte) (c - 'a' + 10);
		}
		if ((c >= 'A') && (c <= 'F')) {
			return (byte) (c - 'A' + 10);
		}
		return -1;
	}

	/**
	 * Big-endian order: 0x01020304 gives {1,2,3,4}.
	 */
	public static byte[] int2ByteArray(int i) {
		byte[] result = new byte[4];

		result[0] = (byte) ((i >> 24) & 0xFF);
		result[1] = (byte) ((i >> 16) & 0xFF);
		result[2] = (byte) ((i >> 8) & 0xFF);
		result[3] = (byte) (i & 0xFF);
		return result;
	}

}
