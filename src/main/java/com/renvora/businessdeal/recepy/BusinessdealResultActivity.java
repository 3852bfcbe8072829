/*
 * Shows the outcome of a card transaction or a balance inquiry, using intent extras passed from
 * the previous screen. onCreate reads the flags isInquire and isError, the card number, and the
 * amount and order id, then parses resultBody as JSON unless isError is set. It toggles several
 * layout sections and fills them from the response fields BIT39, AMT, TRADETIME, FUNDSTATE and
 * RETURNMSG. When the fund state is frozen, it opens an unfreeze prompt right away. The button
 * handlers leave through onDone, which passes the flow's screen names to RemoveActivity, or open
 * follow-up screens such as the receipt, cash-out, unfreeze and statement screens.
 */
package com.renvora.businessdeal.recepy;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.businessdeal.BusinessConfig;
import com.renvora.businessdeal.EnterMoneyActivity;
import com.renvora.businessdeal.ReadCardActivity;
import com.renvora.mpos.R;
import com.renvora.profit.IncomeStatementActivity;
import com.renvora.profit.NewUserCashOutActivity;
import com.renvora.realname.RealnameBase;
import com.renvora.thawfund.ThawFund1;
import com.renvora.view.CustomDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BusinessdealResultActivity extends BaseActivity {

	public Logger tLogger;

	private TextView business_result;
	private TextView card_no;
	private View linearLayout3;
	private View layout0;
	private View layout1;
	private View layout2;
	private View layout3;
	private View layout4;
	private View linerlayout0;
	private TextView title;

	private String error = "";
	/**
	 * Both flags default to true when the extra is missing, so a bare intent is treated as an
	 * errored inquiry.
	 */
	private boolean isInquire = false;
	private boolean isError = false;

	private JSONObject resultBody = null;
	private String cardNo = "";
	private String orderId = "";
	private String amunt="";
	
	private TextView money_lable;
	private TextView money_state_lable;
	private TextView orderId_lable;
	private TextView trade_time;			//支付时间
	private View unfreeze;					//解冻资金

	private Intent intent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessdeal_result_layout);
		tLogger = LoggerFactory.getLogger("trade");
		
		title = (TextView) findViewById(R.id.title);
		title.setText("交易结果");
		initView();
		intent = this.getIntent();

		// Any exception here, such as a malformed resultBody, is only logged, and fields set
		// before the throw keep their values.
		try {
		if (intent != null) {
			isInquire = intent.getBooleanExtra("isInquire", true);
			isError = intent.getBooleanExtra("isError", true);
			cardNo = intent.getStringExtra("cardNo");
			//交易金额
			if(!isInquire){
				amunt = intent.getStringExtra("amunt");
				orderId = intent.getStringExtra("orderId");
				money_lable.setText(amunt+" 元");
				orderId_lable.setText(orderId);
			}
			
			card_no.setText(cardNo);
			if (!isError) {
				resultBody = new JSONObject(intent.getStringExtra("resultBody"));
			} else {
				error = intent.getStringExtra("resultBody");
			}
		}
		} catch (Exception e) {
			tLogger.debug("{}", e);
		}


		// Inquiry hides the order section and shows linearLayout3, while a payment shows
		// linerlayout0. layout2 and layout4 start hidden and are revealed below only on success.
		if (isInquire) {
			linerlayout0.setVisibility(View.GONE);
			linearLayout3.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			layout4.setVisibility(View.GONE);
			layout0.setVisibility(View.GONE);
		} else {
			linerlayout0.setVisibility(View.VISIBLE);
			linearLayout3.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			layout4.setVisibility(View.GONE);
		}

		if (resultBody != null) {

			if (resultBody.has("BIT39")) {
				
				// This check is separate from the "00" check, so an ERR_LEFT_MAC code also falls
				// into the failure branch below after the sign time is reset.
				if (resultBody.optString("BIT39").equals(ERR_LEFT_MAC)) {
					// 签到
					BusinessConfig.getInstance().setSignTime("00");
				}

				if (resultBody.optString("BIT39").equals("00")) {
					business_result.setText("交易成功");
					// A balance reply replaces the success text, for example AMT "12345" becomes
					// "余额:123.45 元".
					if (resultBody.has("AMT")) {
						business_result.setText("余额:"
								+ formatAmunt(resultBody.optString("AMT"))
								+ " 元");
					}
					
					if(!isInquire){
						if(resultBody.has("TRADETIME")){
							// TRADETIME is parsed as yyyyMMddHHmmss and redisplayed with dashes,
							// colons and two spaces. A parse failure blanks the field, but layout4
							// stays visible.
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
							SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
							try {
								if(!TextUtils.isEmpty(resultBody.optString("TRADETIME"))){
									layout4.setVisibility(View.VISIBLE);
									trade_time.setText(format.format(df.parse(resultBody.optString("TRADETIME"))));
								}
							} catch (ParseException e) {
								trade_time.setText("");
							}
						}
					}
					
					
					// Fund state is shown only for payments: "1" marks the funds frozen, reveals
					// the unfreeze button and pops the prompt, "0" is normal, and anything else
					// shows "--".
					if(!isInquire&&resultBody.has("FUNDSTATE")){
						layout2.setVisibility(View.VISIBLE);
						String fundstate = "-1";
						try{
							fundstate = resultBody.optString("FUNDSTATE");	
						}catch(Exception e){}
						if("1".equals(fundstate)){							// 1 冻结
							money_state_lable.setText("冻结");
							unfreeze.setVisibility(View.VISIBLE);
							unfreezeDialog();
						}else if("0".equals(fundstate)){	// 0 正常
							money_state_lable.setText("正常");
						}else{
							money_state_lable.setText("--");
						}
					}else{
						layout2.setVisibility(View.GONE);
					}
					

				} else {
					// A failed payment switches to the same layout as an inquiry and hides the
					// order details.
					if (!isInquire) {
						linerlayout0.setVisibility(View.GONE);
						linearLayout3.setVisibility(View.VISIBLE);
						layout2.setVisibility(View.GONE);
						layout4.setVisibility(View.GONE);
					}
					if (resultBody.has("RETURNMSG")) {
						// An empty BIT39 together with RETURNMSG is reported as a timeout instead
						// of the code plus message.
						if(TextUtils.isEmpty(resultBody.optString("BIT39"))){
							business_result.setText("交易超时");
						}else
							business_result.setText(resultBody.optString("BIT39")
								+ resultBody.optString("RETURNMSG"));
					} else {
						business_result.setText(resultBody.optString("BIT39")
								+ "\n交易失败");
					}
				}
			} else {
				// Without BIT39 the raw JSON is shown as-is.
				business_result.setText(resultBody.toString());
			}

		} else {
			business_result.setText(error);
		}

	}

	private void initView() {
		business_result = (TextView) findViewById(R.id.business_result);
		unfreeze = findViewById(R.id.unfreeze);
		linerlayout0 = findViewById(R.id.linerlayout0);
		layout4 = findViewById(R.id.layout4);
		layout3 = findViewById(R.id.layout3);
		layout2 = findViewById(R.id.layout2);
		layout1 = findViewById(R.id.layout1);
		layout0 = findViewById(R.id.layout0);
		linearLayout3 = findViewById(R.id.linearLayout3);
		card_no = (TextView) findViewById(R.id.card_no);
		money_lable = (TextView) findViewById(R.id.money_lable);
		money_state_lable = (TextView) findViewById(R.id.money_state_lable);
		orderId_lable = (TextView) findViewById(R.id.orderId_lable);
		trade_time = (TextView) findViewById(R.id.trade_time);
	}

	/**
	 * Converts an amount in minor units to a two-decimal string by dividing by 100. Empty or null
	 * gives "0.00", and a non-numeric value throws NumberFormatException from Double.valueOf.
	 */
	private String formatAmunt(String money) {
		String str = "0.00";
		if (TextUtils.isEmpty(money)) {
			return str;
		} else {
			Double dd = Double.valueOf(money) / 100;
			 str = String.format("%.02f", dd);
		}
		return str;
	}

	@Override
	public void onMore(View view) {
		onDone(null);
		if(isInquire){
			intentToReadCard();
		}else{
			Intent i = new Intent(BaseApp.mContext, EnterMoneyActivity.class);
			startActivity(i);
		}
		
	}
	
	/**
	 * Starts a new balance read with empty extra arguments.
	 */
	private void intentToReadCard() {
			// 查余额
			ReadCardActivity.startReadCardActivityBalance(this, "", "");
			return;

	}

	@Override
	public void onBack(View v) {
		onDone(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed to onDone instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onDone(null);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * The list includes this activity's own name along with each earlier step of the payment flow.
	 */
	public void onDone(View view) {

		
		RemoveActivity("EnterMoneyActivity");
		RemoveActivity("OrderActivity");
		RemoveActivity("ReadCardActivity");
		RemoveActivity("OrderConfirmActivity");
		RemoveActivity("SignatureDealActivity");
		RemoveActivity("BusinessdealResultActivity");
	}
	
	
		
	/**
	 * When BIT39 equals this code, the stored sign time is reset to "00".
	 */
	private static final String ERR_LEFT_MAC = "L1";
	
	
	// 解冻资金
	public void onUnfreeze(View v) {
		// The card number and order id become cardNum and ticketNum for the unfreeze screen.
		Intent intent = new Intent(getApplicationContext(), ThawFund1.class);
		intent.putExtra("cardNum", cardNo);
		intent.putExtra("ticketNum", orderId);
		startActivity(intent);
	}
	
	public void onPayList(View v){
		Intent intent = new Intent(getApplicationContext(),
				IncomeStatementActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	//电子签购单
	public void onRecepy(View v){
		// Covers inquiries too, where orderId is never set, and a null extra, which
		// TextUtils.isEmpty also treats as empty.
		if(TextUtils.isEmpty(orderId)){
			toastShort("订单号为空，无法查看签购单");
		}else{
			Intent intent = new Intent(getApplicationContext(),
					RecepyActivity.class);
			intent.putExtra("ORDERID", orderId);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	// 提现
	public void onCrash(View v) {
		String status = AccountManager.getInstance().bInfo.getUSER_STATUS();
		// 0：需要实名 1：正在审核 2：提现 3:审核失败
		if (status.equals("2")) {
			Intent intent = new Intent(getApplicationContext(),
					NewUserCashOutActivity.class);
			intent.putExtra("from", "main");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			String tips = "";
			if (status.equals("0")) {
				tips = getString(R.string.user_audit_realinfo);
			} else if (status.equals("1")) {
				tips = getString(R.string.user_realinfo_auditing);
				toastLong(tips);
				return;
			} else if (status.equals("3") || status.equals("5")) {
				tips = getString(R.string.user_realinfo_audit_unpassed);
			} else if (status.equals("4")) {
				tips = getString(R.string.user_audit_realinfo);
			} else if (status.equals("6")) {
				tips = getString(R.string.user_realinfo_auditing2);
				toastLong(tips);
				return;
			} else {
				return;
			}

			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.warm_noti);
			builder.setMessage(tips);
			builder.setNegativeButton(getString(R.string.unaudit_now),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
	
			});
			builder.setPositiveButton(getString(R.string.realname_audit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 跳到实名认证界面
						Intent intentRealname = new Intent(
								getApplicationContext(), RealnameBase.class);
						startActivity(intentRealname);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
	
				});
			// Failures while creating or showing the dialog are swallowed, so the screen stays as
			// is.
			try {
				CustomDialog mCustomDialog = builder.create();
				mCustomDialog.show();		
			} catch (Exception e) {
			}
			
		}
		
	}
	

	private void unfreezeDialog() {
		// The dialog has only a confirm button and ignores outside touches, and confirming calls
		// onUnfreeze with a null view.
		CustomDialog.Builder builder2 = new CustomDialog.Builder(this);
		builder2.setTitle("温馨提示");
		builder2.setMessage("系统检测本次交易存在风险，资金将会被冻结，将导致您无法即时提现，请立即前往解冻！");
		builder2.setPositiveButton("立即解冻",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onUnfreeze(null);
					}
				});
		try {
			CustomDialog mCustomDialog = builder2.create();
			mCustomDialog.setCanceledOnTouchOutside(false);
			mCustomDialog.show();
		} catch (Exception e) {
		}
	}
}
