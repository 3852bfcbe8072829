package com.elrinex.mpos.tools;

/**
 * The byte helpers of the card-trade screens: those of com.renvora.mpos.util.ByteUtils, plus
 * bcd2AscStr.
 */
public class ByteUtils extends com.renvora.mpos.util.ByteUtils {

	/** Each byte as two upper-case hex digits: {0x9F, 0x26} gives "9F26". */
	public static String bcd2AscStr(byte[] bcd) {
		return bcd2Str(bcd);
	}
}
