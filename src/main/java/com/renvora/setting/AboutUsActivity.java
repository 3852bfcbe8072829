/*
 * Shows the about-us screen: onCreate inflates a layout, then findView sets the title from a
 * string resource and keeps the web view in a field.
 */
package com.renvora.setting;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

public class AboutUsActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_service_protol_activity);
		// findView must run after setContentView, because findViewById only searches the inflated
		// layout.
		findView();
		initView();
	}

	private void findView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.setting_aboutus));
		
		webView = (WebView) findViewById(R.id.webView);
	}
	
	private void initView() {
	}

}
