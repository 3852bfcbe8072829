/*
 * Wraps a natively loaded crypto library as an Android singleton client for certificate lookup,
 * signing and verification, encryption, PIN and key-store management, and SM3/SM4 operations. Most
 * public methods pass their arguments straight to a private native counterpart, sometimes fixing
 * an extra argument such as an empty string, "RSA" or a PIN type. Two envelope formats are
 * assembled in Java. One is a CMS EnvelopedData built with Bouncy Castle, whose recipient key
 * unwrap happens natively. The other joins a natively wrapped key and Des3Util-encrypted text with
 * '&'. The only shared state is the static instance, created by getInstance and cleared by
 * destory.
 */
package com.obrenor.raapi.implement;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.kobjects.base64.Base64;

public class ClientForAndroid extends ClientForiKey {

	static {
		try {
			System.loadLibrary("O_All");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Single shared client; it keeps the Context given to the getInstance call that created it.
	 */
	private static ClientForAndroid instance = null;
	private Context activity = null;

	private ClientForAndroid(Context context) {
		super();
		this.activity = context;
	}

	/**
	 * Lazily creates the client. Later calls return the same object and ignore their context
	 * argument until destory resets instance.
	 */
	public static ClientForAndroid getInstance(Context context) {
		if (instance == null)
			instance = new ClientForAndroid(context);
		return instance;
	}

	public int setLicense(String license) {
		// The native side receives the application label resolved from the stored Context together
		// with the license text.
		return CsetLicense(Helper.getAppName(this.activity), license);
	}

	private native int CsetLicense(String appName, String license);

	public int setSystemDBDir(String dir) {
		return CsetSystemDBDir(dir);
	}

	private native int CsetSystemDBDir(String dir);

	public String getSystemDBDir() {
		return CgetSystemDBDir();
	}

	private native String CgetSystemDBDir();

	public String getLastErrInfo() {
		return CgetLastErrInfo();
	}

	private native String CgetLastErrInfo();

	public String[] filterCert(String str, String Csp, String casID, int type,
			int sorttype) {
		return CfilterCert(str, Csp, casID, type, sorttype);
	}

	private native String[] CfilterCert(String str, String Csp, String casID,
			int type, int sorttype);

	public int certExpireRemind(String cert) {
		return CcertExpireRemind(cert);
	}

	private native int CcertExpireRemind(String cert);

	public String getCertNickName(String cert) {
		return CgetCertNickName(cert);
	}

	private native String CgetCertNickName(String cert);

	public String getCertSubject(String cert) {
		return CgetCertSubject(cert);
	}

	private native String CgetCertSubject(String cert);

	public String getCertSerialNumber(String cert) {
		return CgetCertSerialNumber(cert);
	}

	private native String CgetCertSerialNumber(String cert);

	public CertInfo getCertAttribute(String cert) {
		return CgetCertAttribute(cert);
	}

	private native CertInfo CgetCertAttribute(String cert);

	public String getCertBuf(String cert) {
		return CgetCertBuf(cert);
	}

	private native String CgetCertBuf(String cert);

	public String signMessage(String data, String cert, String pinCode,
			int alg_sign) {
		return CsignMessage(data, cert, pinCode, alg_sign);
	}

	private native String CsignMessage(String data, String cert, String pinCode,
			int alg_sign);

	public String signMessageBYTEWithLength(byte[] data, int len, String cert,
			String pinCode, int alg_sign) {
		return CsignMessageBYTEWithLength(data, len, cert, pinCode, alg_sign);
	}

	private native String CsignMessageBYTEWithLength(byte[] data, int len,
			String cert, String pinCode, int alg_sign);

	public String signMessageBYTE(byte[] data, String cert, String pinCode,
			int alg_sign) {
		return CsignMessageBYTE(data, cert, pinCode, alg_sign);
	}

	private native String CsignMessageBYTE(byte[] data, String cert,
			String pinCode, int alg_sign);

	public int verifyMessage(String cert, String signature, String sourceData,
			String userData, int alg_verify) {
		return CverifyMessage(cert, signature, sourceData, userData, alg_verify);
	}

	private native int CverifyMessage(String cert, String signature,
			String sourceData, String userData, int alg_verify);

	public String encryptMessage(String data, String cert) {
		// The algorithm argument is fixed to "RSA", so callers only choose the data and the
		// certificate.
		return CencryptMessage(data, "RSA", cert);
	}

	private native String CencryptMessage(String data, String algOID, String cert);
	
	public String decryptMessage(String encData, String hashID) {
		// Mirrors encryptMessage: "RSA" is fixed, and the second string (hashID) identifies the
		// decrypting key.
		return CdecryptMessage(encData, "RSA", hashID);
	}

	private native String CdecryptMessage(String encData, String algOID,
			String hashID);

	/**
	 * Builds a base64 CMS EnvelopedData for one recipient certificate. It returns null when the
	 * certificate buffer is empty or any step throws.
	 */
	public String encryptMessageWithP7EnvelopedData(String srcData, String cert) {

		// getCertBuf must return the certificate as base64 DER, since it is decoded and parsed as
		// X.509 below.
		String rsaCertDn = getCertBuf(cert);
		if (TextUtils.isEmpty(rsaCertDn))
			return null;

		String secmId = null;
		// Content is encrypted with AES-128 in CBC mode, selected through the generator's
		// algorithm identifier.
		secmId = CMSEnvelopedDataGenerator.AES128_CBC;

		String retData = null;
		byte[] srcDatas;
		byte[] encData;

		X509Certificate rsaCert;

		try {
			// Plain text is encoded as GBK, so decryptMessageWithP7EnvelopedData decodes with GBK
			// to round-trip non-ASCII text.
			srcDatas = srcData.getBytes("GBK");

			InputStream inStream = new ByteArrayInputStream(
					org.kobjects.base64.Base64.decode(rsaCertDn));
			CertificateFactory fact = CertificateFactory.getInstance("X.509");
			rsaCert = (X509Certificate) fact.generateCertificate(inStream);

			CMSEnvelopedDataGenerator edGen = new CMSEnvelopedDataGenerator();
			// The certificate's public key wraps the randomly generated content key for this
			// single recipient.
			edGen.addKeyTransRecipient(rsaCert);

			// "BC" selects the Bouncy Castle provider, which must be registered with the JCA for
			// this call to succeed.
			CMSEnvelopedData ed = edGen.generate(new CMSProcessableByteArray(
					srcDatas), secmId, "BC");

			// The whole ContentInfo is DER-encoded and then base64-encoded, so the result travels
			// as a string.
			encData = ed.getContentInfo().getEncoded("DER");
			retData = new String(org.kobjects.base64.Base64.encode(encData));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retData;

	}

	private native String CencryptMessageWithP7EnvelopedData(String srcData,
			String cert);

	/**
	 * Unpacks a base64 CMS EnvelopedData. The content key is unwrapped natively using the given
	 * certificate, then the payload is decrypted in Java with that key and the IV taken from the
	 * algorithm parameters. Returns null if parsing fails or the symmetric step throws.
	 */
	public String decryptMessageWithP7EnvelopedData(String encData, String cert) {

		String oPlainECK = null;

		byte[] encDatas = org.kobjects.base64.Base64.decode(encData);
		CMSEnvelopedData encDataMsg = null;
		byte[] encDeKey = null;
		byte[] decKey= null;
		try {
			// Malformed base64 or ASN.1 ends here with null, before any native call.
			encDataMsg = new CMSEnvelopedData(encDatas);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		DERSequence enveloped = (DERSequence) encDataMsg.getContentInfo()
				.getContent().getDERObject().toASN1Object();

		// the recipient infos are the second element of the enveloped data
		DERSet recipients = (DERSet) enveloped.getObjectAt(1);
		// Only the first recipient is used, and it must be a key-transport recipient for the cast
		// and the constructor below to succeed.
		DERSequence seq = (DERSequence) recipients.getObjectAt(0)
				.getDERObject();

		KeyTransRecipientInfo info = new KeyTransRecipientInfo(seq);

		encDeKey = info.getEncryptedKey()
				.getOctets();

		// The wrapped key is re-encoded as base64 because the native unwrap takes and returns
		// strings; its base64 result is then decoded into raw key bytes.
		String enCKey = new String(Base64.encode(encDeKey));

		oPlainECK = CdecryptMessageWithP7EnvelopedData(enCKey, cert);
		decKey = org.kobjects.base64.Base64.decode(oPlainECK);

		byte[] iv = null;
		byte[] encKey = null;
		// These payload octets are the ciphertext handed to the symmetric decryption.
		encKey = EnvelopedData.getInstance(
				encDataMsg.getContentInfo().getContent())
				.getEncryptedContentInfo().getEncryptedContent().getOctets();
		// The algorithm parameters hold the CBC IV as an OCTET STRING, which is what the
		// AES-128-CBC generator in encryptMessageWithP7EnvelopedData writes.
		iv = ASN1OctetString.getInstance(
				EnvelopedData.getInstance(
						encDataMsg.getContentInfo().getContent())
						.getEncryptedContentInfo()
						.getContentEncryptionAlgorithm().getParameters())
				.getOctets();

		EnvelopedData.getInstance(
				encDataMsg.getContentInfo().getContent())
				.getEncryptedContentInfo().getContentEncryptionAlgorithm()
				.getObjectId();

		byte[] plainData = null;
		String plainDataStr = null;

		try {
			// Key, IV and ciphertext go to Des3Util.aesDecodeCBC, and the result is decoded as GBK
			// to mirror the encoder. On failure the trace is printed and null is returned.
			plainData = Des3Util.aesDecodeCBC(decKey, iv, encKey);
			plainDataStr = new String(plainData, "GBK");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return plainDataStr;
	}

	private native String CdecryptMessageWithP7EnvelopedData(String encKey,
			String hashID);

	/**
	 * Produces "wrappedKey&ciphertext". A fresh key string from Des3Util is wrapped natively using
	 * an empty algorithm argument and the certificate, and the data is encrypted with that key.
	 * Any empty or null step yields null.
	 */
	public String encryptMessageWithTWEnvelopedData(String srcData, String cert) {
		String key = Des3Util.getStrKey();
		if (TextUtils.isEmpty(key))
			return null;

		Key eKey = Des3Util.getKey(key);
		if (eKey == null)
			return null;

		String encryptedKey = CencryptMessage(key, "", cert);
		if (TextUtils.isEmpty(encryptedKey))
			return null;

		String encryptedData = Des3Util.symmetricEncry(eKey, srcData);
		if (encryptedData == null)
			return null;

		// The '&' separator is what decryptMessageWithTWEnvelopedData splits on, so neither part
		// can contain '&' if it is to decode.
		return encryptedKey + "&" + encryptedData;
	}

	public String decryptMessageWithTWEnvelopedData(String encData, String cert) {
		// Exactly two fields are required; an extra '&' or a missing part returns null. Example:
		// "K&D" gives key "K" and data "D".
		String[] values = encData.split("&");
		if (values == null || values.length != 2)
			return null;

		String encryptedKey = values[0];
		String encryptedData = values[1];

		// Unwraps the key with the same empty algorithm argument used when wrapping; the key
		// string is then rebuilt into a Key for decryption.
		String key = CdecryptMessage(encryptedKey, "", cert);
		if (TextUtils.isEmpty(key))
			return null;

		Key dKey = Des3Util.getKey(key);
		if (dKey == null)
			return null;

		return Des3Util.symmetricDecry(dKey, encryptedData);
	}

	public String genCSR(String C, String ST, String L, String O, int keyLen,
			String subject) {
		String CSR = CgenCSR("", C, ST, L, O, keyLen, subject);

		// Removes CRLF pairs so the CSR is returned as a single line.
		return CSR.replaceAll("\r\n", "");
	}

	private native String CgenCSR(String str, String C, String ST, String L,
			String O, int keyLen, String subject);

	public String genCSRWithCertID(String password, String C, String ST,
			String L, String oldCert) {
		return CgenCSRWithCertID("", password, C, ST, L, oldCert);
	}

	private native String CgenCSRWithCertID(String str, String password,
			String C, String ST, String L, String oldCert);

	public String enumKey() {
		return CenumKey();
	}

	private native String CenumKey();

	public int enumKeyPair() {
		return CenumKeyPair();
	}

	private native int CenumKeyPair();

	public int importCert(String cert) {
		return CimportCert("", cert);
	}

	private native int CimportCert(String str, String cert);

	public int importCertWithNickname(String nickname, String cert) {
		return CimportCertWithNickname("", nickname, cert);
	}

	private native int CimportCertWithNickname(String str, String nickname,
			String cert);

	public int verifyUserPIN(String pinCode) {
		// Type 1 selects the user PIN check, while setAdminPIN below passes type 0.
		return CverifyPIN("", pinCode, 1);
	}

	private native int CverifyPIN(String str, String pinCode, int type);

	public int changeUserPIN(String oldPIN, String newPIN) {
		return CchangePIN("", oldPIN, newPIN);
	}

	private native int CchangePIN(String str, String oldPIN, String newPIN);

	public int setAdminPIN(String oldAdminPIN, String newAdminPIN) {
		return CSetPIN(oldAdminPIN, newAdminPIN, 0);// ADMIN
	}

	private native int CSetPIN(String oldPIN, String newPIN, int type);

	public int initUserPIN(String adminPIN, String userPIN) {
		return CInitPIN(adminPIN, userPIN);
	}

	private native int CInitPIN(String adminPIN, String userPIN);

	public int deleteCertBySerialNumber(String sn) {
		return CdeleteCertBySerialNumber(sn);
	}

	private native int CdeleteCertBySerialNumber(String sn);

	public int deleteCertByNickname(String nickname) {
		return CdeleteCertByNickname(nickname);
	}

	private native int CdeleteCertByNickname(String nickname);

	public int importDEPrivateKey(int type, String str, int len, String pinCode,
			String nickname) {
		return CimportDEPrivateKey(type, str, len, pinCode, nickname);
	}

	private native int CimportDEPrivateKey(int type, String str, int len,
			String pinCode, String nickname);

	public int fileCrypt(String path_src, int type) {
		return CfileCrypt(path_src, type);
	}

	private native int CfileCrypt(String path_src, int type);

	public String isRemovableDevice() {
		return CisRemovableDevice("");
	}

	private native String CisRemovableDevice(String str);

	@Override
	public int connect(String pin,String str1) {
		return 0;
	}


	@Override
	public void destory() {
		instance = null;
	}

	public String sm3hash(String strValue) {
		return CSM3Hash(strValue);
	}

	public byte[] sm4_enc_ecb(byte[] plainData, byte[] encKey) {
		return Csm4_enc_ecb(plainData, encKey);
	}

	public byte[] sm4_dec_ecb(byte[] encData, byte[] decKey) {
		return Csm4_dec_ecb(encData, decKey);
	}

	/**
	 * Returns 16 fresh random bytes (a 128-bit key, the size SM4 uses) for passing to sm4_enc_ecb
	 * and sm4_dec_ecb.
	 */
	public byte[] getSM4Key() {
		return Helper.getsm4key();
	}

	public int importPfxCert(String pfxb64data, String userPin) {
		return CimportPfxCert(pfxb64data, userPin);
	}

	private native int CimportPfxCert(String pfxb64data, String userPin);

	private native String CSM3Hash(String str);

	private native byte[] Csm4_enc_ecb(byte[] plainData, byte[] encKey);

	private native byte[] Csm4_dec_ecb(byte[] encData, byte[] decKey);

}
