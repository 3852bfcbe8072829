package com.renvora.cert;

/**
 * A password signed with the user's certificate: the password as sent, the certificate's serial
 * number, the signature and the data length field.
 */
public class CertBean {
	private String PAYPWD;
	private String DATA_CERTNO;
	private String DATA_LENGTH;
	private String Sign;

	public String getPAYPWD() {
		return PAYPWD;
	}

	public void setPAYPWD(String pAYPWD) {
		PAYPWD = pAYPWD;
	}

	public String getDATA_CERTNO() {
		return DATA_CERTNO;
	}

	public void setDATA_CERTNO(String dATA_CERTNO) {
		DATA_CERTNO = dATA_CERTNO;
	}

	public String getDATA_LENGTH() {
		return DATA_LENGTH;
	}

	public void setDATA_LENGTH(String dATA_LENGTH) {
		DATA_LENGTH = dATA_LENGTH;
	}

	public String getSign() {
		return Sign;
	}

	public void setSign(String sign) {
		Sign = sign;
	}
}
