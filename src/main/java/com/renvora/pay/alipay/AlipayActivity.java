/*
 * Everything starts from onCreate, which asks the server (ALIPAY) for the Alipay order of the
 * order being paid. From the reply it builds Alipay's order string and hands it to the Alipay
 * client through PayContext. If the client reports success, the same send method runs again with
 * ALIPAY_CALLBACK, and that reply opens the order screen. A server error, a failed payment or a
 * cancelled one ends in a dialog instead. The order id is read from YeeBaoPayActivity.getRes()
 * each time, so both requests and the order screen depend on that result staying the same for the
 * whole flow.
 */
package com.renvora.pay.alipay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.user.AccountManager;
import com.prisator.pay.PayCallback;
import com.prisator.pay.PayContext;
import com.prisator.pay.alipay.AliPay;
import com.prisator.pay.alipay.AlipayParam;
import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.activity.ShowOrderInfoActivity1;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.pay.activity.YeeBaoPayActivity;
import com.renvora.pay.bean.AlipayInfo;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alipay for the order being paid ({@link YeeBaoPayActivity#getRes()}): the server's Alipay order
 * (ALIPAY) goes to the Alipay client through {@link AliPay}. A payment the client reports as done is
 * announced to the server (ALIPAY_CALLBACK); any other outcome is told in a dialog. The order opens
 * afterwards either way.
 */
public class AlipayActivity extends BaseActivity {
	private static final String TAG = AlipayActivity.class.getSimpleName();
	/**
	 * Read once, when the activity object is built, and sent with both requests.
	 */
	private String USERMP = AccountManager.getInstance().getUserName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_wxpay);
		((TextView) findViewById(R.id.title)).setText("支付宝支付");
		// Only the first request is made here; every later step follows from its reply.
		send(CommandBean.ALIPAY);
	}

	/** ALIPAY asks for the order to hand to Alipay, ALIPAY_CALLBACK reports it paid. */
	private void send(final int command) {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
			json.put("ORDER_ID", YeeBaoPayActivity.getRes().getORDERID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, json);
		// One progress indicator per request; both callbacks dismiss it before doing anything
		// else.
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(WebJsonHelper.webJson(command, json), new VolleyCallBack() {
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				// A server error on either request goes to the dialog, even one on ALIPAY_CALLBACK
				// after Alipay already reported success, so the order screen opens once the dialog
				// closes.
				showResult(ErrorMsg);
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				dismissProgress();
				LogUtil.debugJson(TAG, body);
				// The command this call was made with, captured by the callback, picks the next
				// step: ALIPAY hands the reply to Alipay, anything else ends the flow.
				if (command == CommandBean.ALIPAY) {
					pay(GsonUtils.toBean(body.toString(), AlipayInfo.class));
				} else {
					// Tells any receiver registered for this action to refresh before the order
					// screen opens.
					sendBroadcast(new Intent("com.action.deviceorder.refresh"));
					gotoShowOrderInfo();
				}
			}
		});
	}

	private void pay(AlipayInfo info) {
		AlipayParam param = new AlipayParam();
		// Each field is written as key="value" and the fields are joined by &. Service,
		// payment_type and _input_charset are fixed here; the rest are copied from the server's
		// reply as they are.
		param.setOrderInfo("partner=\"" + info.getPARTNER() + "\"&seller_id=\"" + info.getSELLER_ID()
				+ "\"&out_trade_no=\"" + info.getOUT_TRADE_NO() + "\"&subject=\"" + info.getSUBJECT()
				+ "\"&body=\"" + info.getBODY() + "\"&total_fee=\"" + info.getTOTAL_FEE()
				+ "\"&notify_url=\"" + info.getNOTIFY_URL() + "\"&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"" + info.getIT_B_PAY() + "\"");
		PayContext.pay(new AliPay(), this, param, new PayCallback() {
			@Override
			public void success() {
				toastLong("支付成功");
				// The server hears of the payment only after the client reports success.
				send(CommandBean.ALIPAY_CALLBACK);
			}

			@Override
			public void fail(int code, String msg) {
				showResult("支付失败！\n" + msg + "\n您可以在我的订单中重新发起支付");
			}

			@Override
			public void cancel() {
				showResult("支付已取消，订单未支付\n您可以在我的订单中重新发起支付");
			}
		});
	}

	/** Closing the dialog in any way opens the order. */
	private void showResult(String message) {
		CustomDialog dialog = new CustomDialog.Builder(this).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// Navigation lives in the dismiss listener, not in the button, so the order screen also
		// opens when the dialog is closed by other means.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				gotoShowOrderInfo();
			}
		});
		// While the activity is finishing the dialog is not shown, so its dismiss listener never
		// runs.
		if (!isFinishing()) {
			dialog.show();
		}
	}

	private void gotoShowOrderInfo() {
		Intent intent = new Intent(this, ShowOrderInfoActivity1.class);
		intent.putExtra("ORDER_ID", YeeBaoPayActivity.getRes().getORDERID());
		startActivity(intent);
		// Finishing removes this screen, so going back from the order screen skips it.
		finish();
	}
}
