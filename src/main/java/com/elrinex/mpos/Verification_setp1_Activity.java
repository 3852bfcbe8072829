/*
 * First step of real-name verification: it shows the ID number, real name, region id and business
 * address held in AccountManager's bInfo and lets the user pick the region through
 * SpinnerListActivity. On next_setp it writes the checked values back to bInfo before opening step
 * two. The Second flag it receives is only passed on to step two.
 */
package com.elrinex.mpos;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

public class Verification_setp1_Activity extends BaseActivity {
	private EditText id_card_et, real_name_et, business_address_et;
	private String id_card = "", real_name = "", area_id = "", business_address = "";
	private TextView area_id_tv;
	/**
	 * Request code that ties the region picker's result back to onActivityResult.
	 */
	public static final int ACC_CODE = 0x1581;
	private boolean isTwo = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verified_setp1);
		initView();
		if (getIntent() != null)
			isTwo = getIntent().getBooleanExtra("Second", false);
		if (isTwo) {
		}
		getBusinessInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText("实名认证");
		id_card_et = (EditText) findViewById(R.id.id_card_et);
		real_name_et = (EditText) findViewById(R.id.real_name_et);
		area_id_tv = (TextView) findViewById(R.id.area_id_tv);
		business_address_et = (EditText) findViewById(R.id.business_address_et);
	}

	/**
	 * The region is read from the TextView, so area_id is whatever the region picker last put
	 * there or the value loaded from bInfo.
	 */
	private void getStringFormEditText() {
		id_card = id_card_et.getText().toString();
		real_name = real_name_et.getText().toString();
		area_id = area_id_tv.getText().toString();
		business_address = business_address_et.getText().toString();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Checks run in order and only the first failing one is shown as a toast; bInfo is written and
	 * step two opened only when all four pass.
	 */
	public void next_setp(View v) {
		getStringFormEditText();
		if (!Util.isIdentifyId(id_card))
			toastLong("身份证格式不对");
		else if (TextUtils.isEmpty(real_name))
			toastLong("真实姓名不得为空");
		else if (TextUtils.isEmpty(area_id))
			toastLong("区域是必选项");
		else if (TextUtils.isEmpty(business_address))
			toastLong("地址不得为空");
		else {
			// bInfo is updated before step two starts, and step two fills its account-name field
			// from the USERNAME set here.
			setBusinessInfo();
			Intent intent = new Intent(this, Verification_setp2_Activity.class);
			intent.putExtra("Second", isTwo);
			startActivity(intent);

		}
	}

	private void setBusinessInfo() {
		AccountManager.getInstance().bInfo.setUSERAREAID(area_id); // 地区
		AccountManager.getInstance().bInfo.setUSERADDRESS(business_address); // 商户地址
		AccountManager.getInstance().bInfo.setIDCARDNO(id_card);
		AccountManager.getInstance().bInfo.setUSERNAME(real_name);
	}

	private void getBusinessInfo() {
		id_card_et.setText(AccountManager.getInstance().bInfo.getIDCARDNO());
		real_name_et.setText(AccountManager.getInstance().bInfo.getUSERNAME());
		area_id_tv.setText(AccountManager.getInstance().bInfo.getUSERAREAID());
		business_address_et.setText(AccountManager.getInstance().bInfo
				.getUSERADDRESS());
	}

	public void select_acc_code(View v) {
		Intent intent = new Intent(getApplicationContext(),
				SpinnerListActivity.class);
		startActivityForResult(intent, ACC_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The result code is not checked; any result carrying an intent replaces the shown region
		// with its REGION_ID extra.
		if (requestCode == ACC_CODE) {
			if (intent != null) {
				System.out.println("recv:" + intent.getStringExtra("REGION_ID"));
				area_id_tv.setText(intent.getStringExtra("REGION_ID"));
			}
		}
	}
}
