/*
 * Shows a payment order. onCreate reads "money" and "isInquire" from the intent, shows the amount,
 * then creat_order sends a CREATE_ORDER request through VolleyHelper, and the ORDERID in the
 * response fills order_id. onDone treats that text field as the record of whether an order exists:
 * if it is empty, a retry dialog is offered; otherwise the read-card screen opens.
 */
package com.renvora.businessdeal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity {

	private TextView order_id; // 订单号
	private TextView business_name; // 商户名称
	private TextView order_money; // 订单金额

	private String money = "";
	private String orderId = "";

	private Intent intent = null;

	/**
	 * Defaults to true when the launching intent lacks the extra.
	 */
	private boolean isInquire = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessdeal_order_layout);

		initView();
		Intent intent = getIntent();
		if (intent != null) {
			money = intent.getStringExtra("money");
			order_money.setText(formatAmunt(money) + " 元");
			isInquire = intent.getBooleanExtra("isInquire", true);
		}
		creat_order();
	}

	/**
	 * Parses to float and prints it back, so "12.50" becomes "12.5" and "100" becomes "100.0".
	 * Null or empty input gives ""; non-numeric text throws NumberFormatException, which is not
	 * caught here.
	 */
	private String formatAmunt(String money) {
		if (!TextUtils.isEmpty(money)) {
			float fMoney = Float.parseFloat(money);
			return fMoney + "";
		}
		return "";
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText("收款信息");

		order_id = (TextView) findViewById(R.id.order_id);
		business_name = (TextView) findViewById(R.id.business_name);
		order_money = (TextView) findViewById(R.id.order_money);
	}

	/**
	 * 创建订单
	 */
	private void creat_order() {
		JSONObject entity = WebJsonHelper.webJson(CommandBean.CREATE_ORDER,
				WebJsonHelper.CREATE_ORDER(money));
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				// optString yields "" when ORDERID is absent, which also leaves the field empty.
				orderId = body.optString("ORDERID");
				order_id.setText(orderId);
			}
		});
	}

	public void onDone(View v) {
		if (TextUtils.isEmpty(order_id.getText())) {
			tryAginDialog();
		} else {
			ReadCardActivity.startReadCardActivityBalance(this, "", "");
		}
	}

	private void tryAginDialog() {
		new AlertDialog.Builder(this).setTitle("温馨提示")
				.setMessage("交易订单创建失败，是否重试一次？")
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends a fresh request; order_id is filled asynchronously if the new
						// response carries an ORDERID.
						creat_order();
						dialog.dismiss();
					}
				}).show();
	}
}
