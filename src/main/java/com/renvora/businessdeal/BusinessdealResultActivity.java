/*
 * Shows the outcome of a card payment or balance inquiry passed in Intent extras, and offers
 * follow-up actions. onCreate reads the extras first, then picks the inquiry or payment layout,
 * then fills the result text from the JSON body. Because of that order, a failed payment can still
 * switch to the failure layout afterwards. onUnfreeze and onRecepy reuse the cardNo and orderId
 * read here. onDone, which back navigation and onMore also call, closes this screen together with
 * the earlier screens of the payment flow, and a frozen fund state opens a dialog that leads to
 * the unfreeze screen.
 */
package com.renvora.businessdeal;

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
import com.renvora.businessdeal.recepy.RecepyActivity;
import com.renvora.mpos.R;
import com.renvora.profit.IncomeStatementActivity;
import com.renvora.profit.NewUserCashOutActivity;
import com.renvora.realname.RealnameBase;
import com.renvora.thawfund.ThawFromFreeze;
import com.renvora.view.CustomDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BusinessdealResultActivity extends BaseActivity{
	private TextView business_result;
	private TextView card_no;
	private TextView money_lable;
	private TextView money_state_lable;
	private TextView orderId_lable;
	/**
	 * Inquiry mode shows the balance layout and skips the amount, order id, trade time and fund
	 * state rows; it also decides whether onMore reads a card again or starts amount entry.
	 */
	private boolean isInquire = false;
	/**
	 * When true, the resultBody extra is shown as plain error text instead of being parsed as
	 * JSON.
	 */
	private boolean isError = false;
	private String cardNo = "";
	private String orderId = "";
	private String amunt = "";
	/**
	 * Parsed response; stays null when the error flag is set or parsing fails, and the error
	 * string is shown instead.
	 */
	private JSONObject resultBody;
	private View layout3;
	private View layout4;
	private View layout2;
	private View layout1;
	private View layout0;
	private View unfreeze;
	private View linerlayout0;
	private View linearLayout3;
	private Intent intent;
	private TextView trade_time;
	
	public Logger tLogger;
	
	private String error = "";
	/**
	 * Response code that resets the stored sign time to "00"; it is checked before the success
	 * test, so it applies to a failing response.
	 */
	private static final String ERR_LEFT_MAC = "L1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessdeal_result_layout);
		
		tLogger = LoggerFactory.getLogger("trade");
		
		 TextView tView = (TextView)findViewById(R.id.title);
		 tView.setText("交易结果");
		 
		 initView();
		 
		intent = getIntent();
		if(intent != null){
			try {
				// A missing extra counts as true, so an Intent without these flags is handled as a
				// failed inquiry.
				isInquire = intent.getBooleanExtra("isInquire", true);
				isError = intent.getBooleanExtra("isError", true);
				cardNo = intent.getStringExtra("cardNo");
				if (!isInquire) {
					amunt = intent.getStringExtra("amunt");
					orderId = intent.getStringExtra("orderId");
					money_lable.setText(amunt + " 元");
					orderId_lable.setText(orderId);
				}
				card_no.setText(cardNo);
				// The same resultBody extra is either JSON or plain error text, depending on
				// isError.
				if (!isError) {
					resultBody = new JSONObject(intent
							.getStringExtra("resultBody"));
				} else {
					error = intent.getStringExtra("resultBody");
				}
				
			} catch (Exception e) {
				// A bad JSON body is only logged and leaves resultBody null, so the screen falls
				// back to the error text, which is still empty in that case.
				tLogger.debug("{}", e);
			}
		}
		
		// Default layout choice; the failure branch below may hide the payment details again.
		if(isInquire){
			linerlayout0.setVisibility(View.GONE);
			linearLayout3.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			layout4.setVisibility(View.GONE);
			layout0.setVisibility(View.GONE);
		}else{
			linerlayout0.setVisibility(View.VISIBLE);
			linearLayout3.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			layout4.setVisibility(View.GONE);
		}

		if(resultBody != null ){
			if (resultBody.has("BIT39")) {
				if (ERR_LEFT_MAC.equals(resultBody.optString("BIT39"))) {
					BusinessConfig.getInstance().setSignTime("00");
				}
				// Only "00" counts as success; any other code, including an empty one, takes the
				// failure branch.
				if (resultBody.optString("BIT39").equals("00")) {
                    business_result.setText("交易成功");
					// A balance in AMT replaces the success text, so AMT "12345" is shown as
					// 123.45.
					if (resultBody.has("AMT")) {
						business_result.setText("余额:"+ formatAmunt(resultBody.optString("AMT")) +" 元");
					}
					// TRADETIME is read as yyyyMMddHHmmss and shown as yyyy-MM-dd  HH:mm:ss. The
					// row stays hidden when the value is empty, and a parse failure blanks the
					// text.
					if (!isInquire && resultBody.has("TRADETIME")) {
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd  HH:mm:ss");
						SimpleDateFormat df = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						try {
							if (!TextUtils.isEmpty(resultBody
									.optString("TRADETIME"))) {
								layout4.setVisibility(View.VISIBLE);
								trade_time.setText(format.format(df
										.parse(resultBody.optString("TRADETIME"))));
							}
						} catch (ParseException e) {
							trade_time.setText("");

						}
					}
					// FUNDSTATE "1" marks frozen funds: the unfreeze button appears and the
					// unfreeze dialog opens at once. "0" means normal, and any other value shows
					// "--".
					if (!isInquire && resultBody.has("FUNDSTATE")) {
						layout2.setVisibility(View.VISIBLE);
						String state = "-1";
						try {
							state = resultBody.optString("FUNDSTATE");
						} catch (Exception e) {
						}
						if ("1".equals(state)) {
							money_state_lable.setText("冻结");
							unfreeze.setVisibility(View.VISIBLE);
							unfreezeDialog();
						} else if("0".equals(state)){
							money_state_lable.setText("正常");
						} else  {
							money_state_lable.setText("--");
						}
					} else {
						layout2.setVisibility(View.GONE);
					}


				}else{
					// A failed payment switches to the same failure layout as an inquiry and hides
					// the fund and time rows.
					if(!isInquire){
						linerlayout0.setVisibility(View.GONE);
						linearLayout3.setVisibility(View.VISIBLE);
						layout2.setVisibility(View.GONE);
						layout4.setVisibility(View.GONE);
					}

					// With RETURNMSG, an empty code is shown as a timeout and any other code is
					// joined to the message; without RETURNMSG, the code is followed by a generic
					// failure line.
					if (resultBody.has("RETURNMSG")) {
						if(TextUtils.isEmpty(resultBody.optString("BIT39"))){
							business_result.setText("交易超时");
						} else {
							business_result.setText(resultBody.optString("BIT39") + resultBody.optString("RETURNMSG"));
						}
					}else{
						business_result.setText(resultBody.optString("BIT39") + "\n" + "交易失败");
					}
				}
			}else{
					// A body without BIT39 is shown as its raw JSON text.
					business_result.setText(resultBody.toString());
			}
		}else{
			business_result.setText(error);
		}
		
	}
	private void initView(){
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
	 * Converts an amount in cents to a two-decimal string, e.g. "12345" gives "123.45". Empty or
	 * null input gives "0.00", and non-numeric input throws NumberFormatException from
	 * Double.valueOf.
	 */
	private String formatAmunt(String money){
		if(TextUtils.isEmpty(money)){
			return "0.00";
		}
		Double dd = Double.valueOf(money) / 100;
		return String.format("%.02f", dd);
	}


    @Override
    public void onMore(View view) {
		onDone(null);
		if (isInquire) {
			intentToReadCard();
		} else {
			startActivity(new Intent(BaseApp.mContext,
					EnterMoneyActivity.class));
		}

    }
	private void intentToReadCard(){
		ReadCardActivity.startReadCardActivityBalance(BusinessdealResultActivity.this,"","");
	}

	@Override
	public void onBack(View v) {
		onDone(null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and closes the flow through onDone, not just this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	onDone(null);
        	return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

	/**
	 * Passes the simple names of the flow's screens, this one included, to RemoveActivity, so the
	 * user leaves the whole payment sequence in one step.
	 */
	public  void onDone(View view) {
		RemoveActivity("EnterMoneyActivity");
		RemoveActivity("OrderActivity");
		RemoveActivity("ReadCardActivity");
		RemoveActivity("OrderConfirmActivity");
		RemoveActivity("SignatureDealActivity");
		RemoveActivity("BusinessdealResultActivity");
	}
	public void onUnfreeze(View v){
        // Hands the card number and order id to the unfreeze screen as cardNum and ticketNum;
        // orderId is empty for an inquiry.
        Intent intent= new Intent(getApplicationContext(), ThawFromFreeze.class);
        intent.putExtra("cardNum", cardNo);
		intent.putExtra("ticketNum", orderId);
        startActivity(intent);
	}
	public void onPayList(View v){
        Intent intent= new Intent(getApplicationContext(), IncomeStatementActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public void onRecepy(View v){
		// orderId is read only for a payment, so an inquiry always ends here with a toast.
		if(TextUtils.isEmpty(orderId)){
			toastShort("订单号为空，无法查看签购单");
			return;
		}
        Intent intent= new Intent(getApplicationContext(), RecepyActivity.class);
        intent.putExtra("ORDERID", orderId);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        return;
	}
	public void onCrash(View v){
		// USER_STATUS picks the path. "2" goes straight to cash-out, while "1" and "6" only show a
		// toast. "0", "3", "5" and "4" show a dialog that can lead to real-name verification, and
		// any other value does nothing.
		String status = AccountManager.getInstance().bInfo.getUSER_STATUS();
		if(status.equals("2")){
			Intent intent = new Intent(getApplicationContext(),NewUserCashOutActivity.class);
			intent.putExtra("from", "main");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else{
		String message;
		if(status.equals("0")){
			message = getString(R.string.user_audit_realinfo);             	
		}else if(status.equals("1")){
			message = getString(R.string.user_realinfo_auditing);
			toastLong(message);
			return;
		}else if(status.equals("3")||status.equals("5")){
			message = getString(R.string.user_realinfo_audit_unpassed);
		}else if(status.equals("4")){
			message = getString(R.string.user_audit_realinfo);
		}else if(status.equals("6")){
			message = getString(R.string.user_realinfo_auditing2);
			toastLong(message);
			return;
		}else{
			return;
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.warm_noti);
		builder.setMessage(message);
		builder.setNegativeButton(getString(R.string.unaudit_now),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(getString(R.string.realname_audit),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					   dialog.dismiss();
					   startActivity(new Intent(getApplicationContext(), RealnameBase.class));
					   overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
		// A failure to build or show the dialog is ignored, and the user stays on this screen.
		try {
			CustomDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			return;
		}
		}
	}

	/**
	 * Prompt shown when FUNDSTATE is "1". It has only the unfreeze button, which calls onUnfreeze,
	 * and it cannot be dismissed by touching outside it.
	 */
	private void unfreezeDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("系统检测本次交易存在风险，资金将会被冻结，将导致您无法即时提现，请立即前往解冻！");
		builder.setPositiveButton("立即解冻",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onUnfreeze(null);
					}
				});
		try {
			CustomDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}catch (Exception e){
			return;
		}
	}
}
