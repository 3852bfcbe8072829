package com.renvora.pay.alipay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.activity.ShowOrderInfoActivity1;
import com.renvora.pay.activity.YeeBaoPayActivity;
import com.renvora.view.CustomDialog;

/**
 * Alipay for the order being paid. No Alipay client can be reached from this app, so, as WeChat Pay
 * does without its client, it says so and opens the order, which stays unpaid.
 */
public class AlipayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomDialog dialog = new CustomDialog.Builder(this).setTitle("提示")
				.setMessage("您的手机不支持支付宝支付，可能是因为没有安装支付宝客户端。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(AlipayActivity.this, ShowOrderInfoActivity1.class);
						intent.putExtra("ORDER_ID", YeeBaoPayActivity.getRes().getORDERID());
						startActivity(intent);
						finish();
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
	}
}
