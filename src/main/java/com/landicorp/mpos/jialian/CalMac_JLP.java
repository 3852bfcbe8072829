/*
 * Handles the device's reply to a MAC command by parsing the reply into a tag map and taking the
 * value bytes under FF0E as the MAC and under FF3E as the RSA-signed MAC.
 */
package com.landicorp.mpos.jialian;

import com.landicorp.mpos.readerBase.basicCommand.BERTLV;
import com.landicorp.mpos.readerBase.basicCommand.CalculateMac;

import java.util.Hashtable;

public class CalMac_JLP extends CalculateMac {
	private static final String TAG_RSA_SIGN_MAC = "FF3E";
	private CalcMacListener_JLP calMacJlpListener;

	public CalcMacListener_JLP getCalMacJlpListener() {
		return calMacJlpListener;
	}

	public void setCalMacJlpListener(CalcMacListener_JLP calMacJlpListener) {
		this.calMacJlpListener = calMacJlpListener;
	}

	@Override
	protected void processResponseData() {
		Hashtable<String, BERTLV> bertlvHashtable = parseRespDataToMap();
		BERTLV macTLV = bertlvHashtable.get("FF0E");
		byte[] mac = macTLV == null ? null : macTLV.getValueBytes();

		byte[] rsaSignedMac = null;
		BERTLV rsaSignedMacTLV = bertlvHashtable.get(TAG_RSA_SIGN_MAC);
		if (rsaSignedMacTLV != null) {
			rsaSignedMac = rsaSignedMacTLV.getValueBytes();
		}
		if (calMacJlpListener != null) {
			// A missing tag gives null instead of an error; bytes become Strings with the platform
			// default charset.
			calMacJlpListener.onCalMacSuccess(mac == null ? null : new String(mac),
					rsaSignedMac == null ? null : new String(rsaSignedMac));
		}
	}
}
