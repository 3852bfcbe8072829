// Stand-in for the certificate SDK's key-store client ClientForiKey (served by no registry; the
// real one drives a key store in native code): a software key store in memory. GenCSR makes an
// RSA key pair and its PKCS#10 request; ImportCert keeps the certificate the CA answered (the
// server stand-in's SIGN_CSR gives Base64 of {"serial", "subject", ...}); certificates are named
// by their serial numbers; signing is SHA1withRSA with the key pair, encryption RSA.
package com.obrenor.raapi.implement;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public abstract class ClientForiKey {

	private static KeyPair keyPair;
	/** serial number → certificate text (Base64) */
	private static final Map<String, String> certs = new LinkedHashMap<String, String>();
	/** serial number → subject */
	private static final Map<String, String> subjects = new LinkedHashMap<String, String>();
	private String lastError = "";

	public int SetLicense(String license) {
		return 0;
	}

	public int CSetAdminPIN(String oldPin, String newPin, int flag) {
		return 0;
	}

	public int CInitUserPIN(String adminPin, String userPin) {
		return 0;
	}

	public int VerifyUserPIN(String container, String pin, int flag) {
		return 0;
	}

	/** A new key pair of keyLen bits and its certificate request for CN=cn,E=email,OU=ou,O=o, Base64 DER. */
	public String GenCSR(String container, String cn, String email, String ou, String o, int keyLen, String alg) {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(keyLen);
			KeyPair pair = generator.generateKeyPair();
			X500Principal subject = new X500Principal("CN=" + cn + ",EMAILADDRESS=" + email + ",OU=" + ou + ",O=" + o);
			PKCS10CertificationRequest request = new PKCS10CertificationRequest("SHA1withRSA", subject,
					pair.getPublic(), null, pair.getPrivate(), null);
			keyPair = pair;
			return Base64.encode(request.getEncoded());
		} catch (Exception e) {
			lastError = e.toString();
			return "";
		}
	}

	public int ImportCert(String pin, String cert) {
		try {
			JSONObject info = new JSONObject(new String(Base64.decode(cert), "UTF-8"));
			String serial = info.getString("serial");
			certs.put(serial, cert);
			subjects.put(serial, info.optString("subject"));
			return 0;
		} catch (Exception e) {
			lastError = "not a certificate: " + e;
			return -1;
		}
	}

	public int DeleteCertBySerialNumber(String serial) {
		subjects.remove(serial);
		return certs.remove(serial) == null ? -1 : 0;
	}

	/** The stored certificates, all or the one with that serial number. */
	public String[] FilterCert(String issuer, String serial, String subject, int state, int sort) {
		List<String> found = new ArrayList<String>();
		for (String s : certs.keySet()) {
			if (serial == null || serial.length() == 0 || serial.equals(s)) {
				found.add(s);
			}
		}
		return found.toArray(new String[0]);
	}

	public String GetCertSubject(String cert) {
		return subjects.containsKey(cert) ? subjects.get(cert) : "";
	}

	public String GetCertSerialNumber(String cert) {
		return certs.containsKey(cert) ? cert : "";
	}

	public CertInfo GetCertAttribute(String cert) {
		return new CertInfo(GetCertSerialNumber(cert), GetCertSubject(cert));
	}

	public String GetCertBuf(String cert) {
		return certs.containsKey(cert) ? certs.get(cert) : "";
	}

	/** Base64 of the SHA1withRSA signature of the first len bytes; "" without a key. */
	public String SignMessageBYTEWithLength(byte[] data, int len, String cert, String alg, int flag) {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(keyPair.getPrivate());
			signature.update(data, 0, len);
			return Base64.encode(signature.sign());
		} catch (Exception e) {
			lastError = e.toString();
			return "";
		}
	}

	public String EncryptMessage(String data, String alg, String cert) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
			return Base64.encode(cipher.doFinal(data.getBytes("UTF-8")));
		} catch (Exception e) {
			lastError = e.toString();
			return "";
		}
	}

	public String DecryptMessage(String encData, String alg, String cert) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
			return new String(cipher.doFinal(Base64.decode(encData)), "UTF-8");
		} catch (Exception e) {
			lastError = e.toString();
			return "";
		}
	}

	public String GetLastErrInfo() {
		return lastError;
	}

	/** Opens the key store with a PIN. */
	public abstract int connect(String pin, String str1);

	public abstract void destory();
}
