/*
 * Checks a license file against the caller's device code, product type, kernel version and ID
 * type. It returns 0 on success, or a negative code naming the first check that failed.
 * getVersionAuthFileStrings reads and decrypts the file and parses its XML into a
 * VersionAuthFileResult. Both public methods then run the same chain of checks on that result in a
 * fixed order. getVersionAuthFile also writes a marker file under external storage when every
 * check passes, while verifyVersionAuthFile only reports the code.
 */
package com.dalbelia.bankcard;

import android.os.Environment;

import com.dalbelia.bankcard.lisence.Common;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VersionAuthFileOperate {

	/**
	 * Runs the checks in this order, and each failure ends the chain: file missing gives -10204,
	 * Devcode mismatch -10200, no matching Product -10201, Platform Android not "yes" -10207,
	 * kernel version not starting with the product's Version -10202, the product's Authype lacking
	 * registerIDTypeStr -10203, and a marker write failure -10205. If all of them pass, the result
	 * is 0.
	 */
	public int getVersionAuthFile(String filePathString,
			String baseDecodeStr, String baseProductTypeStr,
			String registerIDTypeStr, String deviceId) {
		int ReturnAuthority;
		File printerFile = new File(filePathString);
		VersionAuthFileResult vaResult = null;
		if (printerFile.exists()) {
			try {
				vaResult = getVersionAuthFileStrings(filePathString);
			} catch (DOMException e) {
			} catch (Exception e) {
			}

			if (vaResult.devcode.equals(baseDecodeStr)) {
				// 111 marks "no product found". The loop keeps overwriting it, so when several
				// Product entries share the requested type, the last one wins.
				int index = 111;
				for (int i = 0; i < vaResult.productTypes.length; i++) {
					if (vaResult.productTypes[i] != null
							&& vaResult.productTypes[i].equals("") == false
							&& vaResult.productTypes[i].equals("null") == false
							&& vaResult.productTypes[i].equals(baseProductTypeStr)) {
						index = i;
					}
				}
				if (index != 111) {
					if (vaResult.androidPlatform != null
							&& vaResult.androidPlatform.equals("") == false
							&& vaResult.androidPlatform.equals("null") == false
							&& vaResult.androidPlatform.equals("yes")) {

						String apiVersionInfoString = getVersionStringByType(baseProductTypeStr);
						// This is a prefix match on the kernel version: a licensed Version of
						// "3.1" accepts a kernel version of "3.1.5" but not "3.2".
						if (apiVersionInfoString.startsWith(vaResult.productVersions[index])) {

							// contains is a substring test, so an Authype of "1,2" accepts a
							// registerIDTypeStr of "2".
							if (vaResult.IDTypes[index]
									.contains(registerIDTypeStr)) {
								Common com = new Common();
								String calPath = Environment
										.getExternalStorageDirectory()
										+ "/AndroidWT";
								// The AndroidWT directory is created first because createNewFile
								// fails when the parent folder does not exist.
								File version5 = new File(calPath);
								if (!version5.exists())
									version5.mkdirs();
								try {
									File version = new File(calPath
											+ "/wtversioninit.lsc");
									// Deleting and then recreating the file replaces any earlier
									// marker instead of appending to it.
									if (version.exists()) {
										version.delete();
									}
									version.createNewFile();
									String sysCertVersion = "wtversion5_5";
									// The marker content is derived from deviceId and the same key
									// string used to decrypt the license, so each device gets its
									// own value.
									String baseVersionUser = com
											.getDesPassword(deviceId,
													sysCertVersion);
									FileOutputStream fos = new FileOutputStream(
											version);
									StringBuffer sBuffer = new StringBuffer();
									sBuffer.append(baseVersionUser);
									fos.write(sBuffer.toString().getBytes());
									fos.close();
									ReturnAuthority = 0;
								} catch (Exception e) {
									// Any exception while creating or writing the marker gives
									// -10205, even though every license check already passed.
									ReturnAuthority = -10205;
								}

							} else {
								ReturnAuthority = -10203;
							}
						} else {
							ReturnAuthority = -10202;
						}
					} else {
						ReturnAuthority = -10207;
					}
				} else {
					ReturnAuthority = -10201;

				}
			} else {
				ReturnAuthority = -10200;
			}

		} else {
			ReturnAuthority = -10204;
		}

		System.out.println("AUTH-ReturnAuthority:" + ReturnAuthority);
		return ReturnAuthority;
	}

	/**
	 * Returns the kernel version reported by BankCardAPI.GetKernalVersion, which both callers
	 * prefix-match against the licensed Version.
	 */
	public String getVersionStringByType(String versionType) {
		BankCardAPI getVS = new BankCardAPI();
		String verString = getVS.GetKernalVersion();
		System.out.println("verString=" + verString);

		return verString;
	}

	/**
	 * The three product arrays are parallel: index i in each one describes the i-th Product
	 * element.
	 */
	private VersionAuthFileResult getVersionAuthFileStrings(String filePathString)
			throws DOMException, Exception {

		VersionAuthFileResult vaResult = new VersionAuthFileResult();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc;

		String fileText = "";

		try {
			String resultString = "";
			FileReader fr = new FileReader(filePathString);
			BufferedReader br = new BufferedReader(fr);

			String linetext = br.readLine();

			while (linetext != null) {
				// Lines are joined without separators, so the decrypted text is treated as one
				// run.
				resultString = resultString + linetext;
				linetext = br.readLine();
			}
			br.close();
			fr.close();

			fileText = resultString;
		} catch (Exception e) {
			// A read failure leaves the text empty, and decryption and parsing still run on it.
			fileText = "";
		}
		// 授权文件内容经过加密，先解密再解析
		Common com = new Common();
		String sysCertVersion = "wtversion5_5";
		fileText = com.getDesPassword(fileText, sysCertVersion);

		// getBytes uses the platform default charset to turn the decrypted text back into bytes
		// for the parser.
		doc = builder.parse(new ByteArrayInputStream(fileText.getBytes()));

		Element element = doc.getDocumentElement();

		NodeList devcodeNodeList = element.getElementsByTagName("Devcode");

		Node devcodeNode = devcodeNodeList.item(0);

		if (devcodeNode.getNodeName().equals("Devcode")) {
			NamedNodeMap nnMap = devcodeNode.getAttributes();

			Node record = nnMap.getNamedItem("Value");

			vaResult.devcode = record.getNodeValue();
		}

		NodeList  platformNodeList = element.getElementsByTagName("Platform");
		// A license with no Platform element counts as valid for Android, because androidPlatform
		// defaults to "yes".
		if(platformNodeList.getLength()==0){
		    vaResult.androidPlatform = "yes" ;
		}
		else{
			Node platformNode = platformNodeList.item(0);
			if (platformNode.getNodeName().equals("Platform")) {
				NamedNodeMap nnMap = platformNode.getAttributes();
				Node record = nnMap.getNamedItem("Android");
				vaResult.androidPlatform = record.getNodeValue();
			}
		}

		NodeList productNodeList = element.getElementsByTagName("Product");
		int productLength = productNodeList.getLength();
		// The arrays are sized from the Product count. With no Product entries they are empty, and
		// callers then report -10201.
		vaResult.productTypes = new String[productLength];
		vaResult.productVersions = new String[productLength];
		vaResult.IDTypes = new String[productLength];

		for (int i = 0; i < productNodeList.getLength(); i++) {
			Node node = productNodeList.item(i);
			if (node.getNodeName().equals("Product")) {
				NamedNodeMap nnMap = node.getAttributes();
				Node record = nnMap.getNamedItem("Type");
				vaResult.productTypes[i] = record.getNodeValue();

				record = nnMap.getNamedItem("Version");
				vaResult.productVersions[i] = record.getNodeValue();

				// The attribute is read under the name "Authype" exactly as written, so the
				// license XML must use that spelling for ID types to load.
				record = nnMap.getNamedItem("Authype");
				vaResult.IDTypes[i] = record.getNodeValue();
			}
		}
		return vaResult;
	}


	// 验证授权文件，判断其是否存在并合法。只在授权文件存在并合法的情况下返回0
	public int verifyVersionAuthFile(String filePathString,
			String baseDecodeStr, String baseProductTypeStr,
			String registerIDTypeStr) {
		// Uses the same check chain and codes as getVersionAuthFile but writes no marker, so
		// -10205 is never returned from here.
		int ReturnAuthority;

		File printerFile = new File(filePathString);
		VersionAuthFileResult vaResult = null;

		if (printerFile.exists()) {
			try {
				vaResult = getVersionAuthFileStrings(filePathString);
			} catch (DOMException e) {
			} catch (Exception e) {
			}

			if (vaResult.devcode.equals(baseDecodeStr)) {
				int index = 111;
				for (int i = 0; i < vaResult.productTypes.length; i++) {
					if (vaResult.productTypes[i] != null
							&& vaResult.productTypes[i].equals("") == false
							&& vaResult.productTypes[i].equals("null") == false
							&& vaResult.productTypes[i].equals(baseProductTypeStr)) {
						index = i;
					}
				}
				if (index != 111) {

					if (vaResult.androidPlatform != null
							&& vaResult.androidPlatform.equals("") == false
							&& vaResult.androidPlatform.equals("null") == false
							&& vaResult.androidPlatform.equals("yes")) {
						String apiVersionInfoString = getVersionStringByType(baseProductTypeStr);
						if (apiVersionInfoString
								.startsWith(vaResult.productVersions[index])) {
							if (vaResult.IDTypes[index]
									.contains(registerIDTypeStr)) {
								ReturnAuthority = 0;
							} else {
								ReturnAuthority = -10203;
							}
						} else {
							ReturnAuthority = -10202;
						}
					} else {
						ReturnAuthority = -10207;
					}
				} else {
					ReturnAuthority = -10201;

				}
			} else {
				ReturnAuthority = -10200;
			}
		} else {
			ReturnAuthority = -10204;
		}
		return ReturnAuthority;
	}
}
