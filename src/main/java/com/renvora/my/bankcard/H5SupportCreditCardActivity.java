package com.renvora.my.bankcard;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvora.base.BaseActivity;
import com.renvora.network.volley.VolleyHelper;

/**
 * The server's page of the credit cards that can be authorised; the other explanation pages
 * extend it with their own address.
 */
public class H5SupportCreditCardActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		web.loadUrl(url());
	}

	protected String url() {
		return VolleyHelper.creditCardSupportUrl;
	}
}
