/*
 * Receives WeChat SDK callbacks for this app and finishes the pay flow that WXPayActivity starts.
 * onCreate and onNewIntent hand each incoming intent to the SDK, which calls onResp back on this
 * activity. A successful pay response shows a toast and posts a callback request with the user
 * name and order ID. Any other pay result shows a dialog instead. Every pay outcome ends in
 * gotoShowOrderInfo. The order ID is read from YeeBaoPayActivity.getRes() at each use, so that
 * result must already be set before a response arrives.
 */
package com.renvora.mpos.wxapi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.activity.ShowOrderInfoActivity1;
import com.renvora.mpos.R;
import com.renvora.mpos.wxpay.Constants;
import com.renvora.mpos.wxpay.WXPayActivity;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.pay.activity.YeeBaoPayActivity;
import com.renvora.view.CustomDialog;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{

	private static final String TAG = WXPayEntryActivity.class.getSimpleName();

	private IWXAPI api;
	/**
	 * Read once when the activity object is created, before onCreate runs, so a later change of
	 * account is not reflected in this instance.
	 */
	private String USERMP = AccountManager.getInstance().getUserName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);

		// handleIntent parses the launching intent and calls onReq or onResp on this handler;
		// without it no result would ever be processed.
		api.handleIntent(getIntent(), this);
	}

	private void initTitle() {
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText("微信支付");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in step with the newest intent when an existing instance is
		// reused, and the SDK is given that new intent to dispatch.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// Only pay responses are acted on; any other response type falls through and leaves this
		// activity open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
		
			switch (resp.errCode) {
			// ERR_OK alone counts as success; every other error code takes the default branch.
			case BaseResp.ErrCode.ERR_OK:
				toastLong("支付成功");
				onPaySuccess();
				break;
			default:
				CustomDialog dialog = new CustomDialog.Builder(this)
						.setTitle("提示")
						.setMessage("支付失败！\n您可以在我的订单中重新发起支付")
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
				// Navigation hangs on dismissal rather than on the button, so it runs however the
				// dialog goes away, including via the button's own dismiss().
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						gotoShowOrderInfo();
					}
				});
				dialog.show();
				break;
			}
		}
	}

	private void onPaySuccess() {
		notifyPaySuccess();
	}

	/**
	 * Opens the order details screen for the current order ID, finishes this activity, then passes
	 * WXPayActivity's simple class name to RemoveActivity.
	 */
	private void gotoShowOrderInfo() {
		Intent intent = new Intent(this, ShowOrderInfoActivity1.class);
		intent.putExtra("ORDER_ID", YeeBaoPayActivity.getRes().getORDERID());
		startActivity(intent);
		finish();
		RemoveActivity(WXPayActivity.class.getSimpleName());
	}
	
	/**
	 * 支付结果通知处理
	 */
	public void notifyPaySuccess() {
		// JSONException from put is only printed, so a failure here still sends the request with
		// whatever fields were set.
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
			json.put("ORDER_ID", YeeBaoPayActivity.getRes().getORDERID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The body is wrapped in the ALIPAY_CALLBACK command envelope by WebJsonHelper before
		// sending.
		JSONObject entity = WebJsonHelper.webJson(CommandBean.ALIPAY_CALLBACK, json);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, json);
		// The progress indicator shown here is dismissed at the start of both callbacks.
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				// The try block means that if building or showing the dialog throws, the exception
				// is logged and the user is still sent to the order details.
				try{
					dismissProgress();
					LogUtil.d(TAG, "出错，RetCode：" + RetCode + "，ErrorMsg：" + ErrorMsg);
					CustomDialog dialog = new CustomDialog.Builder(WXPayEntryActivity.this)
							.setTitle("提示")
							.setMessage(ErrorMsg)
							.setPositiveButton("确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							gotoShowOrderInfo();
						}
					});
					dialog.show();
				}catch(Exception e){
					AppLogger.e(e.toString());
					gotoShowOrderInfo();
				}
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,JSONObject body) throws JSONException {
				dismissProgress();
				
				LogUtil.d(TAG, "返回参数：");
				LogUtil.debugJson(TAG, body);

				// The refresh broadcast goes out before navigation, so listeners can reload order
				// data for the screen being opened.
				sendRefreshBroadCast();

				gotoShowOrderInfo();

			}
		});

	}

	/**
	 * Sends an implicit broadcast with the "com.action.deviceorder.refresh" action; it has no
	 * extras, so receivers learn only that a refresh is due.
	 */
	private void sendRefreshBroadCast(){
		Intent intent = new Intent();
		intent.setAction("com.action.deviceorder.refresh");
		sendBroadcast(intent);
	}
	
}
