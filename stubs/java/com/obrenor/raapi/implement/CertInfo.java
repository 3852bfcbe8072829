// Stand-in for the certificate SDK's CertInfo (the vendor's key-store client is served by no
// registry): what the key store tells about one certificate.
package com.obrenor.raapi.implement;

public class CertInfo {
	public final String serialNumber;
	public final String subject;

	public CertInfo(String serialNumber, String subject) {
		this.serialNumber = serialNumber;
		this.subject = subject;
	}

	@Override
	public String toString() {
		return "serialNumber=" + serialNumber + ", subject=" + subject;
	}
}
