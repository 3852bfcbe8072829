/*
 * Shows the withdrawal screen's layout and title; its only action, onDone, just closes the screen
 * without reading or sending anything.
 */
package com.elrinex.mpos;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

public class TakeMoneyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_money_layout);
		((TextView) findViewById(R.id.title)).setText("提现");
	}
	
	public void onDone(View v){
		finish();
	}
}
