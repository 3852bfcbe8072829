package com.renvora.businessdeal;

import android.os.Bundle;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

/**
 * Why a trade's money is frozen: the service terms' rule on suspicious trades.
 */
public class BizdealFreezeDesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		text.setText(R.string.service6);
		setContentView(text);
	}
}
