/*
 * Manages a device-side certificate store through a ClientForAndroid client: it signs, encrypts
 * and decrypts data with stored certificates and, when none match, requests a new one from the
 * server. Construction sets the license and PINs before any other client call, so every public
 * method relies on that setup. signData, getCert and getCertNum share one lookup pattern: blank
 * filters become empty strings, negative state becomes 0, FilterCert runs, and the last match wins
 * when several exist. Results of the asynchronous certificate request reach the caller only
 * through the supplied Handler, as message what codes 0, 1 and 2.
 */
package com.renvora.cert;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obrenor.raapi.implement.ClientForAndroid;
import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.businessdeal.CustomProgressDialog;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PinCaManager {

	private static PinCaManager caManager = null;
	private Activity mActivity;
	/**
	 * Caller's Handler; it receives what=1 with the new serial number after a successful import,
	 * what=2 on any request or import failure, and what=0 right after a missing certificate
	 * triggers requestCert.
	 */
	private Handler mHandler;
	private ClientForAndroid clientForAndroid;
	private AsyncHttpClientHelper asyClient;
	private CustomProgressDialog progressDialog;

	private static SharedPreferences sp;
	private static SharedPreferences.Editor edit;

	/**
	 * Stays true until this instance imports a certificate; while true, a failed lookup starts a
	 * new request.
	 */
	private boolean REQUEST_CERT_FLAG = true;
	/**
	 * Read once when the instance is built, so a later change of account name does not reach an
	 * existing instance's CSR subject.
	 */
	private String USER_NAME = AccountManager.getInstance().getUserName();
	private String USER_EMAIL = AccountManager.getInstance().getUserName() + "@mpos.example";

	private PinCaManager(Activity mActivity,final AsyncHttpClientHelper masyClient,Handler mHandler) {
		this.mActivity = mActivity;
		this.asyClient = masyClient;
		this.mHandler = mHandler;
		initCaManager();
	}

	public static PinCaManager getInstance(Activity mActivity,final AsyncHttpClientHelper masyClient,Handler mHandler) {
		// 实例未被保存，每次调用都会新建一个管理器
		return caManager == null ? new PinCaManager(mActivity,masyClient,mHandler) : caManager;
	}

	/**
	 * The license and PIN calls run in this order before verification; a nonzero VerifyUserPIN
	 * result is only left unlogged and does not stop construction. Any exception is printed and
	 * swallowed.
	 */
	private void initCaManager() {
		try {
			this.clientForAndroid = ClientForAndroid.getInstance(mActivity);
			this.clientForAndroid.SetLicense("YOUR_LICENSE_KEY");
			this.clientForAndroid.CSetAdminPIN("", "123456", 0);
			this.clientForAndroid.CInitUserPIN("123456", "123456");
			int yet = this.clientForAndroid.VerifyUserPIN("sony", "123456", 0);
			if (yet == 0) {
				AppLogger.d("/////////////////////VerifyUser success");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Generates a 2048-bit RSA CSR, sends it to the server for signing, and imports the returned
	 * certificate; the outcome is reported only through mHandler.
	 */
	public void requestCert() {
		String strCSR = clientForAndroid.GenCSR(
				"sony", USER_NAME, USER_EMAIL, "PIN", "样例机构",
				2048, "RSA");
		// An empty CSR means generation failed, so no network request is made and the caller gets
		// what=2.
		if (TextUtils.isEmpty(strCSR)) {
			AppLogger.d("操作失败!!"+ clientForAndroid.GetLastErrInfo());
			mHandler.obtainMessage(2).sendToTarget();
			return;
		}
		AppLogger.d("证书CSR数据：" + strCSR);
		JSONObject jsonObject = WebJsonHelper.webJson(
				CommandBean.SIGN_CSR,
				WebJsonHelper.SIGN_CSR(strCSR, "02", AccountManager.getInstance().getUserName(),"true"));
		// The dialog is shown before the 30,000 ms request starts and is dismissed at the top of
		// both callbacks.
		showProgress();
 		VolleyHelper.getInstance().addSSLTask("checkJLInfo", 30 * 1000, jsonObject,
 				new VolleyCallBack() {
					@Override
					public void onResponse_Body(int CommandID, String TokenID,
							JSONObject body) throws JSONException {
						dismissProgress();

						// The signed certificate comes back in the "CSR" field; both it and
						// CERT_SN must be non-empty for import to be attempted.
						String CERT = body.optString("CSR");
						String CERT_SN = body.optString("CERT_SN");
						String CAMSG = body.optString("CAMSG");
						AppLogger.d("CA返回码："+CAMSG+"\n证书序列号："+CERT_SN+"\n证书数据："+CERT);
						if ((!TextUtils.isEmpty(CERT)) && (!TextUtils.isEmpty(CERT_SN))) {
							int ret = clientForAndroid.ImportCert("",CERT);
							if (ret == 0) {
								AppLogger.d("证书导入成功---->");
								REQUEST_CERT_FLAG = false;// 已经获取证书
								// The old certificate is deleted using the serial still stored in
								// PIN_DATA_CERTNO, so this must happen before the next line
								// overwrites that field with the new serial.
								clientForAndroid.DeleteCertBySerialNumber(AccountManager.getInstance().bInfo.getPIN_DATA_CERTNO());
								AccountManager.getInstance().bInfo.setPIN_DATA_CERTNO(CERT_SN);
								Message msg = mHandler
										.obtainMessage();
								msg.what = 1;
								msg.obj = CERT_SN;
								msg.sendToTarget();
							} else {
								mHandler.obtainMessage(2).sendToTarget();
								Toast.makeText(
										mActivity.getApplicationContext(),
										"安全检测失败，请重试",
										Toast.LENGTH_SHORT).show();
								AppLogger.d("导入证书失败!!!!!  " + clientForAndroid.GetLastErrInfo());
							}
						} else {
							AppLogger.d("请求证书失败");
							mHandler.obtainMessage(2).sendToTarget();
							Toast.makeText(
									mActivity.getApplicationContext(),
									"环境检测失败，请重试",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onResponse_Error(String RetCode, String ErrorMsg) {
						dismissProgress();
						mHandler.obtainMessage(2).sendToTarget();
						Toast.makeText(
								mActivity.getApplicationContext(),
								ErrorMsg, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Returns the buffer the client gives for selector "1".
	 */
	private String getPublicKey() {
		String cert_der = clientForAndroid.GetCertBuf("1");
		return cert_der;
	}

	/**
	 * Signs the bytes of data, in the platform default charset, with SHA1 under the given
	 * certificate and returns null when the signature is empty. On success the account's
	 * DATA_CERTNO is updated only if it differs from this certificate's serial, and the bean
	 * carries that serial, the signature and an empty length.
	 */
	private CertBean sign(String data, String cert) {
		CertBean certBean = null;
		String signedStr = clientForAndroid.SignMessageBYTEWithLength(
				data.getBytes(), data.getBytes().length, cert, "SHA1", 0);
		if (TextUtils.isEmpty(signedStr)) {
			certBean = null;
			AppLogger.d("签名失败/n失败原因是:"
					+ clientForAndroid.GetLastErrInfo());
		} else {
			String serNumber = clientForAndroid.GetCertSerialNumber(cert);
			if (!serNumber.equals(AccountManager.getInstance().bInfo.getDATA_CERTNO())) {
				AccountManager.getInstance().bInfo.setDATA_CERTNO(serNumber);
			}
			certBean = new CertBean();
			certBean.setDATA_CERTNO(serNumber);
			certBean.setSign(signedStr);
			certBean.setDATA_LENGTH("");
		}
		return certBean;
	}

	/**
	 * Server codes "01", "02" and "03" start a new certificate request; any other value, including
	 * null, sends what=2.
	 */
	public void checkCAMSG(String CAMSG) {
		if ("01".equals(CAMSG) || "02".equals(CAMSG) || "03".equals(CAMSG))
			requestCert();
		else
			mHandler.obtainMessage(2).sendToTarget();

	}

	/**
	 * Builds a subject string from the stored user name and email and passes it as the subject
	 * filter, with an empty issuer and state 0.
	 */
	public CertBean signData(String certNumber, String data) {
		String title = "CN="+USER_NAME+",E="+USER_EMAIL+",OU=PIN,O=样例机构";
		return signData("", certNumber, title, 0, data);
	}

	/**
	 * Returns a readable summary of the matching certificate, or null when none match.
	 */
	public String getCert(String awardMainTitle, String certNumber, String certMainTitle, int state, String data) {
		if (TextUtils.isEmpty(awardMainTitle)) {
			awardMainTitle = "";
		}
		if (TextUtils.isEmpty(certNumber)) {
			certNumber = "";
		}
		if (TextUtils.isEmpty(certMainTitle)) {
			certMainTitle = "";
		}
		if (state < 0) {
			state = 0;
		}
		AppLogger.d("certNumber:" + certNumber + "   certMainTitle:" + certMainTitle);
		String certs[] = clientForAndroid.FilterCert(awardMainTitle,certNumber, certMainTitle, state, 0);
		if (certs.length < 1) {
			// 如果没有证书，走生成证书流程
			AppLogger.d("未找到可导入的证书");
			if (REQUEST_CERT_FLAG) {
				requestCert();
				// what=0 is sent right after the request is queued, before its response arrives,
				// so the caller sees it ahead of what=1 or what=2.
				mHandler.obtainMessage(0, 0, 0).sendToTarget();
			}
			return null;
		}else if (certs.length == 1) {
			// 如果找到1个证书，返回证书信息
			AppLogger.d("找到一个证书---->");
			String creSub = clientForAndroid.GetCertSubject(certs[0]);
			String serNum = clientForAndroid.GetCertSerialNumber(certs[0]);
			String certNickName = clientForAndroid.GetCertAttribute(certs[0]).toString();
			AppLogger.d("第 0 个证书主题为:" + creSub + "\n证书编号为:" + serNum + "\n证书详情"+certNickName);
			return "第 0 个证书主题为:" + creSub + "\n证书编号为:" + serNum + "\n证书详情"+certNickName;
		} else {
			AppLogger.d("找到多个证书---->");
			String creSub = "", serNum = "";
			String certNickName = "";
			for (int i = 0; i < certs.length; i++) {
				// 记录所有符合条件的证书，返回最后一个的信息
				creSub = clientForAndroid.GetCertSubject(certs[i]);
				serNum = clientForAndroid.GetCertSerialNumber(certs[i]);
				certNickName = clientForAndroid.GetCertAttribute(certs[i]).toString();
				AppLogger.d("第 " + i + " 个证书主题为:" + creSub + "\n证书编号为:" + serNum + "\n证书详情"+certNickName);
			}
			// The label uses the match count, not the last index: with three matches it reads "第 3
			// 个", while the details come from certs[2].
			return "第 "+ certs.length + " 个证书主题为:" + creSub + "\n证书编号为:" + serNum + "\n证书详情"+certNickName;
		}
	}

	/**
	 * 取证书编号
	 *
	 * @param awardMainTitle 认证机构
	 * @param certNumber     证书编号
	 * @param certMainTitle  证书主体名
	 * @param state          证书状态
	 */
	public String getCertNum(String awardMainTitle, String certNumber, String certMainTitle, int state, String data){
		if (TextUtils.isEmpty(awardMainTitle)) {
			awardMainTitle = "";
		}
		if (TextUtils.isEmpty(certNumber)) {
			certNumber = "";
		}
		if (TextUtils.isEmpty(certMainTitle)) {
			certMainTitle = "";
		}
		if (state < 0) {
			state = 0;
		}
		AppLogger.d("certNumber:" + certNumber + "   certMainTitle:" + certMainTitle);
		String certs[] = clientForAndroid.FilterCert(awardMainTitle,certNumber, certMainTitle, state, 0);
		String serNum=null;
		// With no match this returns null whether or not a request is started.
		if (certs.length < 1) {
			// 如果没有证书，走生成证书流程
			AppLogger.d("未找到可导入的证书");
			if (REQUEST_CERT_FLAG) {
				requestCert();
				mHandler.obtainMessage(0, 0, 0).sendToTarget();
			}
		}else if (certs.length == 1) {
			// 如果找到1个证书，返回其编号
			AppLogger.d("找到一个证书---->");
			String creSub = clientForAndroid.GetCertSubject(certs[0]);
			serNum = clientForAndroid.GetCertSerialNumber(certs[0]);
			String certNickName = clientForAndroid.GetCertAttribute(certs[0]).toString();
			AppLogger.d("第 0 个证书主题为:" + creSub + "\n证书编号为:" + serNum + "\n证书详情"+certNickName);
		} else {
			AppLogger.d("找到多个证书---->");
			for (int i = 0; i < certs.length; i++) {
				// 记录所有符合条件的证书，返回最后一个的编号
				String creSub = clientForAndroid.GetCertSubject(certs[i]);
				serNum = clientForAndroid.GetCertSerialNumber(certs[i]);
				String certNickName = clientForAndroid.GetCertAttribute(certs[i]).toString();
				AppLogger.d("第 " + i + " 个证书主题为:" + creSub + "\n证书编号为:" + serNum + "\n证书详情"+certNickName);
			}
		}
		// Holds the serial of the single match, or of the last one when several match.
		return serNum;
	}

	/**
	 * 解密
	 *
	 * @param enc_aes       需要解密的数据
	 */
	public String decodeAES(String enc_aes, String awardMainTitle, String certNumber, String certMainTitle, int state,
			String data) {
		// Unlike the other lookups, the filters are passed to FilterCert without normalizing
		// blanks or negative state.
		Log.e("需要证书解密的数据", enc_aes);
		String[] certs = clientForAndroid.FilterCert(awardMainTitle, certNumber, certMainTitle, state,
				0);// 过滤证书，获取所有符合条件的证书
		for (int i = 0; i < certs.length; i++) {
			Log.e("cert" + i + "=", "" + certs[i]);
		}
		Log.e("cert length", "" + certs.length);
		// With no matching certificate this returns null and does not request a new one.
		if (certs.length < 1) {
			return null;
		}
		// Decrypts with the last matching certificate; an empty result is logged and returned as
		// null.
		String msg = clientForAndroid.DecryptMessage(enc_aes, "", certs[certs.length - 1]);
		if (TextUtils.isEmpty(msg)) {
			Log.e("解密失败", clientForAndroid.GetLastErrInfo());
			msg = null;
		} else {
			Log.e("decodeAES result", "length=" + msg.length());
		}
		return msg;
	}

	public String encodeAES(String signWord, String awardMainTitle, String certNumber, String certMainTitle, int state,
							String data) {
		Log.e("需要证书加密的数据：", "length=" + (signWord == null ? 0 : signWord.length()));
		// The filter result is only logged; EncryptMessage below does not take a certificate from
		// it.
		String certs[] = clientForAndroid.FilterCert(awardMainTitle,certNumber, certMainTitle, state, 0);
		Log.e("cert length", "" + certs.length);
		String msg = clientForAndroid.EncryptMessage(signWord, "rsa","0");
		Log.e("加密数据", msg);
		Log.e("加密数据1", msg);
		// On an empty result the client's last error text is returned in place of ciphertext, so
		// callers get a non-null string either way.
		if (TextUtils.isEmpty(msg)) {
			Log.e("解加密失败", clientForAndroid.GetLastErrInfo());
			msg = clientForAndroid.GetLastErrInfo();
		}
		return msg;
	}

	public CertBean signData(String awardMainTitle, String certNumber, String certMainTitle, int state, String data) {
		CertBean bean = null;
		// Empty data returns null at once, before any lookup or certificate request.
		if (TextUtils.isEmpty(data)) {
			return bean;
		}
		if (TextUtils.isEmpty(awardMainTitle)) {
			awardMainTitle = "";
		}
		if (TextUtils.isEmpty(certNumber)) {
			certNumber = "";
		}
		if (TextUtils.isEmpty(certMainTitle)) {
			certMainTitle = "";
		}
		if (state < 0) {
			state = 0;
		}
		AppLogger.d("certNumber:" + certNumber + "   certMainTitle:" + certMainTitle);
		String certs[] = clientForAndroid.FilterCert(awardMainTitle,
			certNumber, certMainTitle, state, 0);//过滤证书，获取所有符合条件的证书
		// With no match, bean stays null; if REQUEST_CERT_FLAG is still true, a certificate
		// request also starts, and its result reaches the caller only through mHandler.
		if (certs.length < 1) {
			// 如果没有证书，走生成证书流程
			AppLogger.d("未找到可导入的证书");
			if (REQUEST_CERT_FLAG) {
				requestCert();
				mHandler.obtainMessage(0, 0, 0).sendToTarget();
			}
		} else if (certs.length == 1) {
			// 如果找到1个证书，直接签名返回签名结果
			AppLogger.d("找到一个证书---->");
			String creSub = clientForAndroid.GetCertSubject(certs[0]);
			String serNum = clientForAndroid.GetCertSerialNumber(certs[0]);
			String certNickName = clientForAndroid.GetCertAttribute(certs[0]).toString();
			AppLogger.d("第 0 个证书主题为:" + creSub + "\n证书编号为:" + serNum + "\n证书详情"+certNickName);
			bean = sign(data, certs[0]);
		} else {
			AppLogger.d("找到多个证书---->");
			for (int i = 0; i < certs.length; i++) {
				// 记录所有符合条件的证书，使用最后一个签名
				String creSub = clientForAndroid.GetCertSubject(certs[i]);
				String serNum = clientForAndroid.GetCertSerialNumber(certs[i]);
				String certNickName = clientForAndroid.GetCertAttribute(certs[i]).toString();
				AppLogger.d("第 " + i + " 个证书主题为:" + creSub + "\n证书编号为:" + serNum + "\n证书详情"+certNickName);
			}
			// With several matches, the signature uses the last certificate FilterCert returned.
			bean = sign(data, certs[certs.length - 1]);
		}

		return bean;
	}

	public void showProgress() {
		showProgress(null);
	}

	/**
	 * Any earlier dialog is cancelled before a new one replaces it, so only one dialog is tracked;
	 * the new one cannot be dismissed by back press or outside touch.
	 */
	public void showProgress(String msg) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(mActivity, msg);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * The reference is kept after dismissal, so the next showProgress cancels it again before
	 * creating a new dialog.
	 */
	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
