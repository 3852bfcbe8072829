/*
 * Shows the first step of credit-card authentication: a notice and a button that starts a card
 * read whose result is delivered to CreditCardAuth2Activity. A tap on the button first checks that
 * Bluetooth is enabled, then that the POS reader is online, then whether firmware needs updating.
 * Each failed check stops at its own remedy: ask to enable Bluetooth, start the Bluetooth service,
 * or offer the update dialog. The user must tap again after the first two. The "more" icon opens
 * an H5 support page.
 */
package com.renvora.my.bankcard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.galvevik.bluetooth.BluetoothManageService;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.businessdeal.ConfigVersion;
import com.renvora.businessdeal.MposUpdateActivity;
import com.renvora.businessdeal.ReadCardActivity;
import com.renvora.mpos.R;
import com.renvora.view.CustomDialog;

public class CreditCardAuth1Activity extends BaseActivity implements View.OnClickListener {

	private Button auth_creditcard_btn;
	private ImageView iv_more;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creditcard_auth1_activity);
		initView();
	}

	private void initView() {

		auth_creditcard_btn = (Button) findViewById(R.id.auth_creditcard_btn);
		// The button and the "more" icon share this activity as their click listener, so onClick
		// tells them apart by view id.
		auth_creditcard_btn.setOnClickListener(this);

		((TextView) findViewById(R.id.title)).setText("信用卡认证");


		((TextView) findViewById(R.id.tv_noti1)).setText(Html
				.fromHtml("1、刷卡验证时需要使用<font color=\"#4e9de1\">您本人的信用卡</font>（暂不支持储蓄卡认证）我们只验证信用卡的真实性及有效性，不会扣除您任何费用，也不涉及您的信用卡安全问题。"));

		// The "more" image gets the info icon and is made visible here, so it only appears on
		// screens that opt in like this one.
		iv_more = (ImageView) findViewById(R.id.more);
		iv_more.setImageResource(R.drawable.credit_info);
		iv_more.setOnClickListener(this);
		iv_more.setVisibility(View.VISIBLE);

	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.more:
				Intent intent = new Intent(this,H5SupportCreditCardActivity.class);
				startActivity(intent);
				switchPage();
				break;
			case R.id.auth_creditcard_btn:
				// Bluetooth is checked before reader status, because isOnline is only meaningful
				// once the adapter is on.
				if (!BluetoothManageService.enableBuletooth()) {
					startBluetoothForResult();
				} else {
					if (BluetoothManageService.isOnline()) {
						// 需升级
						if (isNeedUpdate()) {
							// Returning here makes the card read wait for the dialog, where either
							// button decides what happens next.
							chooseMposUpdate(true);
							return;
						}
						// The reader is told which screen gets the result,
						// CreditCardAuth2Activity, and this screen is then removed by its class
						// name.
						ReadCardActivity.startReadCardActivityTakeCardNum(CreditCardAuth1Activity.this,CreditCardAuth2Activity.class);
						RemoveActivity("CreditCardAuth1Activity");
					} else {
						// The service is keyed by the account's POS serial number. No card read
						// happens on this tap.
						BluetoothManageService.startBluetoothManageService(BaseApp.mContext,AccountManager.getInstance().bInfo.getPOSSN());
					}
				}
				break;
		}

	}
	/**
	 * 是否需要升级
	 */
	private boolean isNeedUpdate() {
		// An update is offered only when the stored config value for this POS serial is "0" and
		// checkPSSN also accepts the same serial. If either test fails, card reading goes ahead
		// directly.
		return "0".equals(ConfigVersion.getInstance().getValue(
				AccountManager.getInstance().bInfo.getPOSSN()))
				&& ConfigVersion.checkPSSN(AccountManager.getInstance()
				.bInfo.getPOSSN());
	}

	/**
	 * 选择是否去升级，取消则继续刷卡
	 */
	private void chooseMposUpdate(final boolean isToReadCard) {
		if (this == null) {
			return;
		}

		// The positive button leads to MposUpdateActivity. The negative button continues exactly
		// like the direct path in onClick.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("检测到可更新的POS机固件程序，是否前往更新？");
		builder.setTitle(getResources().getString(R.string.warm_noti));
		builder.setPositiveButton(
				"前往", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.dismiss();
						Intent intent = new Intent(
								CreditCardAuth1Activity.this,
								MposUpdateActivity.class);
						// The update screen receives its update type as a string extra under
						// "UPDATE_TYPE".
						intent.putExtra("UPDATE_TYPE",
								"K200Q_ZIP_UPDATE");
						startActivity(intent);
					}
				});
		builder.setNegativeButton(
				getResources().getString(
						R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.dismiss();
						ReadCardActivity.startReadCardActivityTakeCardNum(CreditCardAuth1Activity.this,CreditCardAuth2Activity.class);
						RemoveActivity("CreditCardAuth1Activity");
					}
				}).create().show();
	}
}
