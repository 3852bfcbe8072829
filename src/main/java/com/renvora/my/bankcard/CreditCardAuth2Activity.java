/*
 * Shows the outcome of a credit-card authentication read and records it in the account's card
 * status. onCreate reads the JSON from the "cardAuthJsonStr" extra into fields. initViews then
 * shows the bank name, card type, number, message and tip, styles them by AUTHFLAG, and updates
 * the status held in AccountManager's bInfo. The button starts a new read that returns to this
 * same class, after the same Bluetooth and reader checks as the first step. onActivityResult
 * finishes the Bluetooth enable request. submitCard posts the card to the server under
 * ADD_AUTH_CARD and sets the card status from the reply's AUTHSTATUS and CARDFLAG.
 */
package com.renvora.my.bankcard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.galvevik.bluetooth.BluetoothManageService;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.businessdeal.ReadCardActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardAuth2Activity extends BaseActivity implements View.OnClickListener{

	private Button  btn1;

	/**
	 * These are filled from the intent JSON with optString, so a missing key gives an empty string
	 * rather than null.
	 */
	private String cardType, cardNo, bankName;
	/**
	 * These go into submitCard's request body as CARDNO and BANKCODE.
	 */
	private String BANKCODE;
	private String CARDNO;
	private ImageView authFalgBtn;
	private TextView authFalgTv;
	private TextView authtipTV;
	/**
	 * The values "1", "2" and "3" each pick an icon and colour set in initViews. Any other value
	 * keeps the layout's defaults.
	 */
	private String authflag;
	private String message;
	private String msgtip;
	private boolean isCashOut;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creditcard_auth2_activity);
		Intent intent=getIntent();
		if (intent!=null){
			String jsongStr = intent.getStringExtra("cardAuthJsonStr");
			AppLogger.e("JSONSTR",jsongStr);
			// With no result JSON, the error extra is shown as a toast and the screen is removed.
			// The return skips initViews, so no view is ever set up.
			if (TextUtils.isEmpty(jsongStr)) {
				String err = intent.getStringExtra("cardAuthError");
				AppLogger.e("JSONERROR",err);
				toastShort(err);
				RemoveActivity(this);
				return;
			}
			// If the string is not valid JSON the exception is ignored. The fields stay null and
			// initViews still runs with them.
			try {
				JSONObject json = new JSONObject(jsongStr);
			// 转换成Json对象
				authflag=json.optString("AUTHFLAG");
				message=json.optString("MESSAGE");
				msgtip=json.optString("msgtip");
				cardType=json.optString("CARDTYPE");
				cardNo=json.optString("CARDNO");
				bankName=json.optString("BANKNAME");
			} catch (Exception e) {

			}
		}
		initViews();
	}

	private void initViews(){
		((TextView) findViewById(R.id.title)).setText("信用卡认证");

		authFalgBtn= (ImageView) findViewById(R.id.authFalgBtn);
		authFalgTv= (TextView) findViewById(R.id.authFalgTv);
		authtipTV= (TextView) findViewById(R.id.authtip_tv);
		TextView tv1=(TextView) findViewById(R.id.bank_card_add2_tv1);
		TextView tv2=(TextView) findViewById(R.id.bank_card_add2_tv2);
		TextView tv3=(TextView) findViewById(R.id.bank_card_add2_tv3);
		//下一步
		btn1 =(Button) findViewById(R.id.bank_card_add2_btn1);
		btn1.setOnClickListener(this);

		tv1.setText(bankName);
		tv2.setText(cardType);
		tv3.setText(cardNo);
		authFalgTv.setText(message);
		// This sets only the initial visibility of the tip. The flag branches below override it:
		// "1" hides the tip even when msgtip is set, and "2" or "3" show it even when it is empty.
		if (!TextUtils.isEmpty(msgtip)){
			authtipTV.setVisibility(View.VISIBLE);
			authtipTV.setText(msgtip);
		}else{
			authtipTV.setVisibility(View.GONE);
		}
		if("1".equals(authflag)){
			authFalgBtn.setImageResource(R.drawable.biz_dui);
			authtipTV.setVisibility(View.GONE);
			authFalgTv.setTextColor(getResources().getColor(R.color.green));
			authtipTV.setTextColor(getResources().getColor(R.color.gray));
		}else if("2".equals(authflag)){
			authFalgBtn.setImageResource(R.drawable.biz_error);
			authtipTV.setVisibility(View.VISIBLE);
			authFalgTv.setTextColor(getResources().getColor(R.color.red));
			authtipTV.setTextColor(getResources().getColor(R.color.red));
		}else if("3".equals(authflag)){
			authFalgBtn.setImageResource(R.drawable.biz_freeze);
			authtipTV.setVisibility(View.VISIBLE);
			authFalgTv.setTextColor(getResources().getColor(R.color.biz_result_freeze));
			authtipTV.setTextColor(getResources().getColor(R.color.biz_result_freeze));
		}
		// The status is left alone once it is "1". Otherwise it takes the flag's value, except
		// that a successful flag "1" on the card type compared here stores "0". Example: status
		// "0" and flag "2" gives "2"; status "0", flag "1" and that card type gives "0".
		if (!"1".equals(AccountManager.getInstance().bInfo.getCardStatus())) {
			if ("1".equals(authflag) && "准贷记卡".equals(cardType)) {
				AccountManager.getInstance().bInfo.setCARDSTATUS("0");
			}else {
				AccountManager.getInstance().bInfo.setCARDSTATUS(authflag);
			}
		}

	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.bank_card_add2_btn1:
				// The same three-step check as the first screen, minus the firmware update prompt.
				if (!BluetoothManageService.enableBuletooth()) {
					startBluetoothForResult();
				} else {
					if (BluetoothManageService.isOnline()) {
						// This screen is removed before the new read starts, because the read
						// delivers its result to this class again and would otherwise open a
						// second copy.
						RemoveActivity("CreditCardAuth2Activity");
						ReadCardActivity.startReadCardActivityTakeCardNum(CreditCardAuth2Activity.this,CreditCardAuth2Activity.class);
					} else {
						BluetoothManageService.startBluetoothManageService(BaseApp.mContext,AccountManager.getInstance().bInfo.getPOSSN());
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is checked again against the adapter state. The service is started only when a
		// POS serial number is known, so an empty serial simply does nothing.
		if (requestCode == ENABLE_BLUETOOTH) {
			if (resultCode == RESULT_OK) {
				if (!BluetoothManageService.enableBuletooth()) {
					toastLong("蓝牙权限被拒绝，无法与POS机通讯");
				} else {
					String possn= AccountManager.getInstance().bInfo.getPOSSN();
					if (!TextUtils.isEmpty(possn)) {
						BluetoothManageService.startBluetoothManageService(BaseApp.mContext, possn);
					}
				}
			} else {
				toastLong("蓝牙权限被拒绝，无法与POS机通讯");
			}
		}
	}

	/**
	 * Opens the given screen and finishes this one, then applies the page transition.
	 */
	private void backTo(Class cls){
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		finish();
		switchPage();
	}

	private void submitCard() {

		// The button stays disabled during the request. Both callbacks turn it back on in their
		// finally blocks.
		btn1.setEnabled(false);

		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("CARDNO", CARDNO);
			json.put("BANKCODE", BANKCODE);
			json.put("BRANCHNAME",bankName);
		} catch (Exception e) {
			AppLogger.e("BankcardAdd2Activity提交银行卡组json错误" + e.toString());
			return;
		}

		// The card fields are wrapped with the ADD_AUTH_CARD command into the request entity sent
		// over SSL.
		JSONObject entity = WebJsonHelper.webJson(CommandBean.ADD_AUTH_CARD,json);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

					@Override
					public void onResponse_Error(String RetCode, String ErrorMsg) {
						try {

							dismissProgress();
							// Cancel only closes the dialog. Confirm also removes the bank-card
							// add and list screens by name.
							CustomDialog dialog = new CustomDialog.Builder(
									CreditCardAuth2Activity.this).setTitle("错误提示")
									.setMessage(ErrorMsg).setNegativeButton("取消",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).setPositiveButton("确定",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
											RemoveActivity("BankcardAddActivity");
											RemoveActivity("MyBankCardActivity");
											switchPage();
										}
									}).create();
							dialog.show();
						} catch (Exception e) {
							AppLogger.e(e.toString());
						} finally {
							btn1.setEnabled(true);
						}
					}

					@Override
					public void onResponse_Body(int CommandID, String TokenID,
												JSONObject body) throws JSONException {
						dismissProgress();
						try {
							// The status changes only when it is not already "1". An AUTHSTATUS of
							// "1" with CARDFLAG "0" stores "4", and with CARDFLAG "1" stores "1".
							// Any other CARDFLAG leaves the status unchanged. Any other AUTHSTATUS
							// is stored as is, for example "2" becomes "2".
							if (!"1".equals(AccountManager.getInstance().bInfo.getCardStatus())) {
								String authStatus = body.optString("AUTHSTATUS");
								String card_flag = body.optString("CARDFLAG");
								if ("1".equals(authStatus)) {
									if ("0".equals(card_flag)) {
										if (!"1".equals(AccountManager.getInstance().bInfo.getCardStatus())) {
											AccountManager.getInstance().bInfo.setCARDSTATUS("4");
										}
									} else if ("1".equals(card_flag)) {
										AccountManager.getInstance().bInfo.setCARDSTATUS("1");
									}
								} else {
									AccountManager.getInstance().bInfo.setCARDSTATUS(authStatus);
								}
							}

							String message = body.optString("MESSAGE");
							RemoveActivity("BankcardAdd1Activity");

							CustomDialog dialog = new CustomDialog.Builder(
									CreditCardAuth2Activity.this).setTitle("温馨提示")
									.setMessage(message)
									.setPositiveButton("确定",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();

											RemoveActivity("BankcardAdd2Activity");
											RemoveActivity("BankcardAdd1Activity");
											RemoveActivity("BankcardAddActivity");
										}
									})
									.create();
							// Touching outside does not close this dialog, so the confirm button,
							// which clears the add-card screens, is the way out.
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						} catch (Exception e) {
							AppLogger.e(e.toString());
						} finally {
							// This runs whether or not building the dialog threw, so the button is
							// always usable again after a reply.
							btn1.setEnabled(true);
						}
					}
				});
	}


}
