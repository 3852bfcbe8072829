package com.renvora.cert;

import android.app.Activity;
import android.os.Handler;

import com.elrinex.mpos.AsyncHttpClientHelper;

/**
 * Signs trade passwords with the user's certificate for the screens that send one. The work is
 * PinCaManager's; the signed bean also carries the password itself as PAYPWD. The handler gets
 * PinCaManager's messages (1 = new certificate, 2 = failure).
 */
public class CaManager {

	private final PinCaManager pinCaManager;

	private CaManager(Activity activity, Handler handler) {
		pinCaManager = PinCaManager.getInstance(activity, AsyncHttpClientHelper.getInstance(activity), handler);
	}

	public static CaManager getInstance(Activity activity, Handler handler) {
		return new CaManager(activity, handler);
	}

	/** The password signed with the certificate of that serial number, or null (then one is requested). */
	public CertBean signData(String certNumber, String password) {
		CertBean bean = pinCaManager.signData(certNumber, password);
		if (bean != null) {
			bean.setPAYPWD(password);
		}
		return bean;
	}

	/** Requests a new certificate when the server's CAMSG says the current one is not valid. */
	public void checkCAMSG(String camsg) {
		pinCaManager.checkCAMSG(camsg);
	}
}
