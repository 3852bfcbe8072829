/*
 * Second step of adding a credit card. It shows the branch name, card type and spaced card number
 * received from BankcardAdd1Activity. On confirmation it submits the stripped number, bank code
 * and branch name to the server. A successful reply may rewrite the cached card status in
 * AccountManager's bInfo and then shows the server message in a dialog whose button calls
 * RemoveActivity for the add-card screens; an error reply shows its message in a dialog with
 * cancel and confirm choices.
 */
package com.renvora.my.bankcard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class BankcardAdd2Activity extends BaseActivity implements View.OnClickListener {

	private Button btn1;
	private String cardType;
	private String cardNo;
	/**
	 * Digits-only card number, the one submitted; cardNo holds the spaced form and is only
	 * displayed.
	 */
	private String CARDNO;
	private String BANKCODE;
	/**
	 * Filled from the BRANCHNAME extra, shown in the first text view and sent back under the same
	 * key.
	 */
	private String bankName;

	private boolean isCashOut;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bankcard_add2_activity);
		Intent intent = getIntent();
		if(intent != null) {
			cardType = intent.getStringExtra("CARDTYPE");
			cardNo = intent.getStringExtra("cardNO");
			bankName =intent.getStringExtra("BRANCHNAME");
			CARDNO = intent.getStringExtra("CARDNO");
			BANKCODE = intent.getStringExtra("BANKCODE");
			isCashOut = intent.getBooleanExtra("isCashOut", false);
		}
		initViews();
	}
	
	private void initViews() {
		((TextView) findViewById(R.id.title)).setText("我的信用卡认证");
		TextView  bankNameText = (TextView)findViewById(R.id.bank_card_add2_tv1);
		TextView  cardTypeText = (TextView)findViewById(R.id.bank_card_add2_tv2);
		TextView  cardNumberText = (TextView)findViewById(R.id.bank_card_add2_tv3);
		btn1 = (Button)findViewById(R.id.bank_card_add2_btn1);
		btn1.setOnClickListener(this);
		bankNameText.setText(bankName);
		cardTypeText.setText(cardType);
		cardNumberText.setText(cardNo);

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.bank_card_add2_btn1:
			// RemoveActivity is called with this name before the request goes out, regardless of
			// its result.
			RemoveActivity("MyBankCardActivity");
			submitCard();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts the given activity, finishes this one, then calls switchPage.
	 */
	private void backTo(Class clsss) {
		Intent intent = new Intent(this, clsss);
		startActivity(intent);
		finish();
		switchPage();
	}

	private void submitCard() {
		// Disabled for the duration of the request; both callbacks re-enable it.
		btn1.setEnabled(false);
		JSONObject  json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("CARDNO", CARDNO);
			json.put("BANKCODE", BANKCODE);
			json.put("BRANCHNAME", bankName);
		} catch (Exception e) {
			AppLogger.e("BankcardAdd2Activity提交银行卡组json错误" + e.toString());
			return;
		}
		JSONObject entity = WebJsonHelper.webJson(CommandBean.ADD_AUTH_CARD, json);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				CustomDialog dialog = new CustomDialog.Builder(BankcardAdd2Activity.this).setTitle("错误提示")
						.setMessage(ErrorMsg).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).setPositiveButton("确定", new android.content.DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming the error dialog also calls RemoveActivity for the
								// add and list screens; choosing cancel only closes the dialog.
								dialog.cancel();
								RemoveActivity("BankcardAddActivity");
								RemoveActivity("MyBankCardActivity");
								switchPage();
							}
						}).create();
				dialog.show();
				btn1.setEnabled(true);
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				dismissProgress();
				try {
					// Update the cached card status unless it is already "1"
					if(!"1".equals(AccountManager.getInstance().bInfo.getCardStatus())) {
						String authStatus = body.optString("AUTHSTATUS");
						String card_flag = body.optString("CARDFLAG");
						// Example: AUTHSTATUS "1" with CARDFLAG "0" stores "4", with CARDFLAG "1"
						// stores "1", and with any other flag leaves the status unchanged. Any
						// other AUTHSTATUS, including the empty string optString returns for a
						// missing key, is stored as the status itself.
						if("1".equals(authStatus)) {
							if("0".equals(card_flag)) {
								if(!"1".equals(AccountManager.getInstance().bInfo.getCardStatus())) {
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
					// The first step is removed as soon as the reply arrives; the dialog's button
					// removes it again along with this screen and BankcardAddActivity.
					RemoveActivity("BankcardAdd1Activity");
					CustomDialog dialog = new CustomDialog.Builder(BankcardAdd2Activity.this).setTitle("温馨提示")
							.setMessage(message)
							.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									RemoveActivity("BankcardAdd2Activity");
									RemoveActivity("BankcardAdd1Activity");
									RemoveActivity("BankcardAddActivity");
								}
								}).create();
					// Touching outside does not close the dialog, so the user has to press its
					// button.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				} catch (Exception e) {
					AppLogger.e(e.toString());
				} finally {
					btn1.setEnabled(true);
				}
			}
		});
	}
}
