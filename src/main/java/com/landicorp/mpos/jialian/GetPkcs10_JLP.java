/*
 * Builds the certificate-request (PKCS#10) command with fixed command code and parameters, and
 * handles its reply by passing the value under tag FF3F to the listener as a String.
 */
package com.landicorp.mpos.jialian;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.basicCommand.BERTLV;

public class GetPkcs10_JLP extends BaseCommandCell {
	private static final String TAG_PKCS10 = "FF3F";
	private String mPubKey;// 证书申请数据，传入公钥
	private GetPkcs10Listener pkcs10Listener;

	public String getPubKey() {
		return mPubKey;
	}

	public void setPubKey(String pubKey) {
		this.mPubKey = pubKey;
	}

	public GetPkcs10Listener getPkcs10Listener() {
		return pkcs10Listener;
	}

	public void setPkcs10Listener(GetPkcs10Listener pkcs10Listener) {
		this.pkcs10Listener = pkcs10Listener;
	}

	public GetPkcs10_JLP() {
		super("FF8A");
		ucP1 = (byte) 0x30;
		ucP2 = (byte) 0;
	}

	@Override
	public byte[] toBytes() {
		return super.toBytes();
	}

	@Override
	protected void processResponseData() {
		BERTLV bertlv = parseRespDataToMap().get(TAG_PKCS10);
		// A missing tag and a tag without value bytes both give error -4; with no listener set,
		// the reply is silently dropped.
		if (bertlv == null) {
			if (pkcs10Listener != null) {
				pkcs10Listener.onError(-4, "解析终端应答数据错");
			}
			return;
		}
		byte[] pkcs10Bytes = bertlv.getValueBytes();
		if (pkcs10Bytes == null) {
			if (pkcs10Listener != null) {
				pkcs10Listener.onError(-4, "解析终端应答数据错");
			}
			return;
		}
		String pkcs10 = new String(pkcs10Bytes);
		if (pkcs10Listener != null) {
			pkcs10Listener.onGetPkcs10Success(pkcs10);
		}
	}
}
