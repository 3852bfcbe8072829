package com.obrenor.raapi.implement;

/**
 * Attributes of a certificate, as the key store tells them.
 */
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
