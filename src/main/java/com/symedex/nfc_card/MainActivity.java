/*
 * Launch screen whose two button handlers each start NFCActivity, differing only in the "type"
 * extra they pass: 1 from readBandkCard, 2 from readTranfeCard.
 */
package com.symedex.nfc_card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 刷卡页面
 * 
 * 
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	/**
	 * 读银行卡
	 * 
	 * @param v
	 */
	public void readBandkCard(View v) {
		// 不用输入密码
		Intent it = new Intent(MainActivity.this, NFCActivity.class);
		// NFCActivity reads this extra with a default of 1, so a launch without it is handled like
		// this one.
		it.putExtra("type", 1);
		startActivity(it);
	}

	/**
	 * 读交通卡
	 * 
	 * @param v
	 */
	public void readTranfeCard(View v) {
		Intent it = new Intent(MainActivity.this, NFCActivity.class);
		it.putExtra("type", 2);
		startActivity(it);
	}

}
