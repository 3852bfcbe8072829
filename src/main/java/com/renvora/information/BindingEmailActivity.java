/*
 * Walks the user through binding or changing the account email in three panels shown one at a
 * time. Tapping the phone row opens step two, where a code is sent to the account by SMS or voice
 * and checked with the server. A successful check returns a token, kept in tokenID, and opens step
 * three. There the user enters the email, requests an email code and submits both with that token.
 * On success the cached email is updated and the screen closes. Two 60-second timers lock the two
 * send-code buttons and are cancelled in onDestroy.
 */
package com.renvora.information;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.MessageVertifyCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingEmailActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Only one of the three step panels is meant to be visible at a time; onClick and the code
	 * check switch between them.
	 */
	private RelativeLayout first_step, second_step, third_step, rl_check_by_phone;
	private TextView step2_phone, var_voice;
	private EditText setp2_verticode_ed, email_ed, step3_verticode_ed;
	private Button setp2_get_vertified_code_btn, step2_next,
			stet3_get_vertified_code_btn, step3_sure;
	private TimeCountStep2 timeStep2;
	private TimeCountStep3 timeStep3;
	/**
	 * Token returned by a successful phone-code check. It stays null until checkIdentcode
	 * succeeds, and it is sent with the email update request.
	 */
	private String tokenID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_bind_email);
		initView();
		init();
		mStackList.add(this);
		// Both timers run 60 seconds with one-second ticks. They are built once and reused on
		// every send request.
		timeStep2 = new TimeCountStep2(60 * 1000, 1000);
		timeStep3 = new TimeCountStep3(60 * 1000, 1000);
	}

	private void initView() {
		first_step = (RelativeLayout) findViewById(R.id.first_step);
		second_step = (RelativeLayout) findViewById(R.id.second_step);
		third_step = (RelativeLayout) findViewById(R.id.third_step);
		rl_check_by_phone = (RelativeLayout) findViewById(R.id.rl_check_by_phone);
		step2_phone = (TextView) findViewById(R.id.step2_phone);
		setp2_verticode_ed = (EditText) findViewById(R.id.setp2_verticode_ed);
		setp2_get_vertified_code_btn = (Button) findViewById(R.id.setp2_get_vertified_code_btn);
		step2_next = (Button) findViewById(R.id.step2_next);
		var_voice = (TextView) findViewById(R.id.var_voice);

		email_ed = (EditText) findViewById(R.id.email_ed);
		step3_verticode_ed = (EditText)findViewById(R.id.step3_verticode_ed);
		stet3_get_vertified_code_btn = (Button) findViewById(R.id.stet3_get_vertified_code_btn);
		step3_sure = (Button) findViewById(R.id.step3_sure);
	}

	private void init() {
		((TextView) findViewById(R.id.title)).setText(this.getResources()
				.getString(R.string.information_binding_email));
		((ImageView)findViewById(R.id.back_btn)).setOnClickListener(this);
		// Shows the account user name, passed through Util so that some of its characters are
		// replaced with '*'.
		step2_phone.setText(Util.replaceCharInString(AccountManager
				.getInstance().getUserName(), 3, 4, '*'));
		rl_check_by_phone.setOnClickListener(this);
		setp2_get_vertified_code_btn.setOnClickListener(this);
		step2_next.setOnClickListener(this);
		var_voice.setOnClickListener(this);
		stet3_get_vertified_code_btn.setOnClickListener(this);
		step3_sure.setOnClickListener(this);
		
		// An email already on record is prefilled, with the cursor placed at its end, and the
		// title switches to the update wording.
		String email = AccountManager.getInstance().bInfo.getEMAIL();
		if (!TextUtils.isEmpty(email)) {
			email_ed.setText(email);
			email_ed.setSelection(email.length());
			((TextView) findViewById(R.id.title)).setText(this.getResources()
					.getString(R.string.information_update_binding_email));
		}
		
		setp2_verticode_ed
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Handles the keyboard Done action or a hardware Enter. The null check is
						// needed because Done from the soft keyboard can arrive with no KeyEvent.
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| (event != null
										&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							// Same empty-code guard as the step2_next button, so both paths behave
							// alike.
							if (TextUtils.isEmpty(setp2_verticode_ed.getText()
									.toString())) {
								toastLong(getResources()
										.getString(R.string.informatoin_verticode_not_be_null));
							} else {
								checkIdentcode();
							}
							// Returns true for Done/Enter even when the code is empty, so the
							// event counts as consumed and no default action follows.
							handled = true;
						}
						return handled;
					}

				});
		
		step3_verticode_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// checkEmail runs first and each check shows its own toast. If the email is
					// bad, the short circuit skips the code check.
					if(checkEmail() && checkCaptcha()){
						updateEmaila();
					}
					handled = true;
				}
				return handled;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Back moves one panel backward and closes the screen only from the first panel.
			// Running timers are left as they are.
			if(first_step.getVisibility() == View.VISIBLE){
				finish();
			}else if(second_step.getVisibility() == View.VISIBLE){
				first_step.setVisibility(View.VISIBLE);
				second_step.setVisibility(View.GONE);
			}else if(third_step.getVisibility() == View.VISIBLE){
				third_step.setVisibility(View.GONE);
				second_step.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.var_voice:
			// Asks for the code by voice call for the same user name used by the SMS request.
			MessageVertifyCodeUtil.getVoiceVerificationByPhone(AccountManager
					.getInstance().getUserName(), this);
			break;
		case R.id.rl_check_by_phone:
			first_step.setVisibility(View.GONE);
			second_step.setVisibility(View.VISIBLE);

			break;
		case R.id.setp2_get_vertified_code_btn:
			getVerificationByPhone();
			break;
		case R.id.step2_next:
			if (TextUtils.isEmpty(setp2_verticode_ed.getText().toString())) {
				toastLong(getResources().getString(
						R.string.informatoin_verticode_not_be_null));
			} else {
				checkIdentcode();
			}
			break;
		case R.id.stet3_get_vertified_code_btn:
			if(checkEmail()){
				getVerificationByEmail();
			}
			break;
		case R.id.step3_sure:
			if(checkEmail() && checkCaptcha()){
				updateEmaila();
			}
			break;
		}
	}
	
	/**
	 * True only when the text is non-empty and Util.isEmail accepts it; otherwise a toast names
	 * the reason.
	 */
	private boolean checkEmail(){
		boolean flag = false;
		if(TextUtils.isEmpty(email_ed.getText().toString())){
			toastShort(getResources().getString(R.string.information_email_not_be_null));
		}else if(!Util.isEmail(email_ed.getText().toString())){
			toastShort(getResources().getString(R.string.information_emial_not_right));
		}else{
			flag = true;
		}
		return flag;
	}
	
	private boolean checkCaptcha(){
		boolean flag = false;
		// Only checks that the email code is present. The server decides whether it is correct.
		if(TextUtils.isEmpty(step3_verticode_ed.getText())){
			toastShort(getResources().getString(R.string.informatoin_verticode_not_be_null));
		}else{
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Submits the new email and its code under the tokenID from the phone check, using the
	 * token-taking webJsonObject form.
	 */
	private void updateEmaila(){
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("EMAIL", email_ed.getText().toString());
			json.put("EMAILCAPTCHA", step3_verticode_ed.getText().toString());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject entity = WebJsonHelper.webJsonObject(
				CommandBean.SUPPLY_INFORMATION, tokenID, json, "");
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				toastShort(ErrorMsg);

			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				// If MESSAGE is missing, an empty toast is shown, but the email is still cached
				// and the screen still closes.
				String result = "";
				try {
					result = body.getString("MESSAGE");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				toastShort(result);
				// The local copy changes only after the server reports success, so a failed
				// request leaves the old email cached.
				AccountManager.getInstance().bInfo.setEMAIL(email_ed.getText().toString());
				finish();
			}
		});
	}
	
	public void getVerificationByPhone() {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			// IDENTTYPE "1" selects the phone channel; getVerificationByEmail sends "2" together
			// with the email.
			json.put("IDENTTYPE", "1");
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject entity = WebJsonHelper.webJson(
				CommandBean.GET_IDENTCODE, json);

		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				toastLong(ErrorMsg);
				// On failure the countdown is stopped and the button is restored at once, so the
				// user can retry without waiting 60 seconds.
				timeStep2.cancel();
				setp2_get_vertified_code_btn.setEnabled(true);
				setp2_get_vertified_code_btn.setText(getResources()
						.getString(R.string.information_get_verti_number));
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				toastLong(getResources().getString(
						R.string.verticode_sended));
			}
		});
		
		// The countdown starts as soon as the request is queued, not when the reply arrives, so
		// the button locks right away; the error callback undoes this.
		timeStep2.start();
	}
	
	public void getVerificationByEmail() {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("EMAIL", email_ed.getText().toString());
			json.put("IDENTTYPE", "2");
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject entity = WebJsonHelper.webJson(
				CommandBean.GET_IDENTCODE, json);

		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				toastLong(ErrorMsg);
				// Same rollback as in the phone request, here for the step-three timer and button.
				timeStep3.cancel();
				stet3_get_vertified_code_btn.setEnabled(true);
				stet3_get_vertified_code_btn.setText(getResources()
						.getString(R.string.information_get_verti_number));
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				toastLong(getResources().getString(
						R.string.verticode_sended));
			}
		});
		
		// Runs only after checkEmail has passed, since the click handler guards this call.
		timeStep3.start();
	}
	
	private void checkIdentcode(){
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			// VERIFYNUM must use the same IDENTTYPE the code was requested with, which is "1", the
			// phone channel.
			json.put("IDENTTYPE", "1");
			json.put("VERIFYNUM", setp2_verticode_ed.getText().toString());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject entity = WebJsonHelper.webJson(
				CommandBean.CHK_IDENTCODE, json);

		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
			
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				// A rejected code keeps the user on step two with the server's message shown.
				toastLong(ErrorMsg);
			}
			
			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				// A reply without a token only dismisses the progress dialog and stays on step two
				// without any message.
				if(!TextUtils.isEmpty(TokenID)){
					tokenID = TokenID;
					second_step.setVisibility(View.GONE);
					third_step.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Drives the email send-code button during its 60-second lockout.
	 */
	class TimeCountStep3 extends CountDownTimer {

		public TimeCountStep3(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			step3_sure.setEnabled(true);
			stet3_get_vertified_code_btn.setEnabled(true);
			// When the countdown ends, the button gets back its normal label and is clickable
			// again.
			stet3_get_vertified_code_btn.setText(getResources().getString(
					R.string.information_get_verti_number));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			stet3_get_vertified_code_btn.setEnabled(false);

			// The label shows whole seconds remaining, using integer division; for example, 42500
			// ms gives 42.
			stet3_get_vertified_code_btn.setText("("
					+ millisUntilFinished / 1000 + "秒后可再次发送)");
		}
	}
	
	/**
	 * Same countdown pattern as TimeCountStep3, applied to the phone send-code button in step two.
	 */
	class TimeCountStep2 extends CountDownTimer {

		public TimeCountStep2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			step2_next.setEnabled(true);
			setp2_get_vertified_code_btn.setEnabled(true);
			setp2_get_vertified_code_btn.setText(getResources().getString(
					R.string.information_get_verti_number));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			setp2_get_vertified_code_btn.setEnabled(false);

			setp2_get_vertified_code_btn.setText("("
					+ millisUntilFinished / 1000 + "秒后可再次发送)");
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops tick callbacks from updating this screen's buttons after it is
		// destroyed.
		timeStep2.cancel();
		timeStep3.cancel();
		super.onDestroy();
	}
}
