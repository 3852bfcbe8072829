/*
 * Starts a WeChat payment for the current order. onCreate sets the title and calls startWxpay,
 * which posts the user name and order ID to the server. The reply is mapped to WXPayInfo and
 * passed to sendPayReq. That method registers the returned app ID and sends a PayReq to the WeChat
 * client. If the client is missing or unsupported, it instead shows a non-cancelable dialog that
 * leads to the order details screen. WeChat's pay result is handled by WXPayEntryActivity, not
 * here.
 */
package com.renvora.mpos.wxpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.activity.ShowOrderInfoActivity1;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.pay.activity.YeeBaoPayActivity;
import com.renvora.view.CustomDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayActivity extends BaseActivity {
	private static final String TAG = WXPayActivity.class.getSimpleName();
	private String USERMP = AccountManager.getInstance().getUserName();

	/**
	 * Created with a null app ID; the real ID is registered later in sendPayReq from the server's
	 * reply.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	/**
	 * Gates back navigation; it starts true and the error callback sets it true again.
	 */
	private boolean allow_back = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_wxpay);

		initTitle();

		startWxpay();
	}

	private void initTitle() {
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText("微信支付");

		ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	// 点击Backet键响应
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// // 点击Backet键响应
	@Override
	public void onBackPressed() {
		if(allow_back){
			super.onBackPressed();
		}
	}

	/**
	 * 调起微信支付
	 *
	 * @param wxPayInfo
	 */
	private void sendPayReq(WXPayInfo wxPayInfo) {
		// Registration uses the app ID from the server response, not Constants.APP_ID, so the two
		// must agree for WeChat to accept the request.
		msgApi.registerApp(wxPayInfo.getAPPID());

		// Both checks must pass; either a missing client or an unsupported API leads to the
		// dialog.
		if (!isWXAppInstalledAndSupported()) {
			CustomDialog dialog = new CustomDialog.Builder(this)
					.setTitle("提示").setMessage("您的手机不支持微信支付，可能是因为没有安装微信客户端。")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							gotoShowOrderInfo();
						}
					}).create();
			// With cancel disabled, the button is the only way out, and it both dismisses and
			// navigates to the order details.
			dialog.setCancelable(false);
			dialog.show();

		} else {
			// Each PayReq field is copied unchanged from the server reply; the sign is used as
			// received and is not computed here.
			PayReq req = new PayReq();
			req.appId = wxPayInfo.getAPPID();
			req.partnerId = wxPayInfo.getPARTNERID();
			req.prepayId = wxPayInfo.getPREPAYID();
			req.packageValue = wxPayInfo.getPACKAGE();
			req.nonceStr = wxPayInfo.getNONCESTR();
			req.timeStamp = wxPayInfo.getTIMESTAMP();
			req.sign = wxPayInfo.getSIGN();
			msgApi.sendReq(req);
		}
	}

	/**
	 * Unlike the entry activity's version, this one only finishes itself after opening the order
	 * details.
	 */
	private void gotoShowOrderInfo() {
		Intent intent = new Intent(this, ShowOrderInfoActivity1.class);
		intent.putExtra("ORDER_ID", YeeBaoPayActivity.getRes().getORDERID());
		startActivity(intent);
		finish();
	}

	private boolean isWXAppInstalledAndSupported() {
		return msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();
	}

	public void startWxpay(){
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
			json.put("ORDER_ID", YeeBaoPayActivity.getRes().getORDERID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject entity = WebJsonHelper.webJson(CommandBean.WXPAY, json);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, json);

		showProgress(this);
		// 30 * 1000 = 30000 is passed ahead of the entity; the callback request in
		// WXPayEntryActivity uses the overload without it.
		VolleyHelper.getInstance().addSSLTask(30 * 1000, entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				allow_back = true;
				LogUtil.d(TAG, "出错，RetCode：" + RetCode + "，ErrorMsg：" + ErrorMsg);

				// The error dialog only closes itself, leaving the user on this screen with no
				// automatic retry.
				CustomDialog dialog = new CustomDialog.Builder(WXPayActivity.this)
						.setTitle("提示").setMessage(ErrorMsg)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
				dialog.show();
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,JSONObject body) throws JSONException {
				dismissProgress();

				LogUtil.d(TAG, "返回参数：");
				LogUtil.debugJson(TAG, body);

				// The whole response body is converted to WXPayInfo and handed straight to
				// sendPayReq without checking for empty fields.
				WXPayInfo wxPayInfo = GsonUtils.toBean(body.toString(), WXPayInfo.class);

				sendPayReq(wxPayInfo);
			}
		});

	}
}
