/*
 * onStartCommand starts the chain only when a reader serial (POSSN) is bound and the AID or RID
 * data is missing. The chain runs in order: request type "1", store the result as the AID, request
 * type "2", store it as the RID, send the notice, then stop. Each step starts only inside the
 * previous step's success callback. Any error ends the chain with no retry. A stored AID stays in
 * place, and with the RID still empty, the next start fetches both again from type "1".
 */
package com.renvora.BluetoothWatchService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.businessdeal.BusinessConfig;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONObject;

/**
 * Fetches the IC card parameters of the bound reader (UPDATE_ICPARAM: type "1" the application
 * list, type "2" the CA public keys), keeps them in BusinessConfig and reports success with
 * UPT_PARAM_NOTIFY. INIT does this once, while a reader is bound and the parameters are missing.
 */
public class ParameterService extends Service {

	public enum ParameterType {
		INIT
	}

	/**
	 * The type is sent by its name in the "type" extra.
	 */
	public static void startParameterService(Context context, ParameterType type) {
		context.startService(new Intent(context, ParameterService.class).putExtra("type", type.name()));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String possn = AccountManager.getInstance().bInfo.getPOSSN();
		// The service stops when no reader is bound or when both AID and RID are already present.
		// If only one is missing, both are fetched again.
		if (TextUtils.isEmpty(possn) || (!TextUtils.isEmpty(BusinessConfig.getInstance().getAid())
				&& !TextUtils.isEmpty(BusinessConfig.getInstance().getRid()))) {
			// stopSelf(startId) stops the service only if no later start has arrived since this
			// one.
			stopSelf(startId);
		} else {
			request(possn, "1", startId);
		}
		// If the process is killed, the service is not recreated; the parameters are fetched on
		// the next start.
		return START_NOT_STICKY;
	}

	/**
	 * paramType decides both which setter stores the body and what the next step is.
	 */
	private void request(final String possn, final String paramType, final int startId) {
		VolleyHelper.getInstance().addSSLTask(WebJsonHelper.webJson(CommandBean.UPDATE_ICPARAM,
				WebJsonHelper.UPDATE_ICPARAM(possn, paramType)), new VolleyCallBack() {
			@Override
			public void onResponse_Error(String code, String msg) {
				stopSelf(startId);
			}

			@Override
			public void onResponse_Body(int commandID, String tokenID, JSONObject body) {
				if ("1".equals(paramType)) {
					// The whole response body is stored as JSON text.
					BusinessConfig.getInstance().setAid(body.toString());
					request(possn, "2", startId);
				} else {
					BusinessConfig.getInstance().setRid(body.toString());
					// The notice is sent only after the RID is stored. Its result does not change
					// the stored parameters.
					VolleyHelper.getInstance().addSSLTask(WebJsonHelper.webJson(CommandBean.UPT_PARAM_NOTIFY,
							WebJsonHelper.UPT_PARAM_NOTIFY(possn, "1")), new VolleyCallBack() {
						@Override
						public void onResponse_Error(String code, String msg) {
							stopSelf(startId);
						}

						@Override
						public void onResponse_Body(int commandID, String tokenID, JSONObject body) {
							// Both outcomes of the notice end the service.
							stopSelf(startId);
						}
					});
				}
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service does not support binding; it only runs through startService.
		return null;
	}
}
