package com.renvora.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.activity.ShowOrderInfoActivity1;
import com.renvora.deviceOrder.bean.CreateOrderRes;

/**
 * The bank-card payment page of the order being paid: the PAY_URL that the server gave, in a web
 * view. The order itself is shared through {@link #setRes}/{@link #getRes} by the order and card
 * screens. Leaving the page closes the card screens behind it ({@link InputPayInfoActivity#ACTION_FINISH})
 * and opens the order, which tells whether it was paid.
 */
public class YeeBaoPayActivity extends BaseActivity {

	private static CreateOrderRes res = new CreateOrderRes();

	public static CreateOrderRes getRes() {
		return res;
	}

	public static void setRes(CreateOrderRes order) {
		res = order;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		web.setWebViewClient(new WebViewClient());
		web.getSettings().setJavaScriptEnabled(true);
		setContentView(web);
		web.loadUrl(res.getPAY_URL());
	}

	@Override
	public void finish() {
		sendBroadcast(new Intent(InputPayInfoActivity.ACTION_FINISH));
		Intent intent = new Intent(this, ShowOrderInfoActivity1.class);
		intent.putExtra("ORDER_ID", res.getORDERID());
		startActivity(intent);
		super.finish();
	}
}
