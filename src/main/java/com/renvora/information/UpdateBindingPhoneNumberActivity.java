/*
 * Runs a two-step screen that changes the account's bound phone number. Step one sends a code to
 * the current phone, or to the email when the "TAG" extra is "1", and checks it with the server. A
 * non-empty token from that check reveals step two. Step two checks a new number with the server,
 * sends a code to it, then submits the change with the saved token. On success it updates the
 * lock-pattern record and the stored user name, opens the login screen and calls
 * BaseActivity.RemoveAll(); three countdown timers throttle the send buttons.
 */
package com.renvora.information;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.gestureLock.utils.LockPatternUtils;
import com.renvora.login.LoginActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.MessageVertifyCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBindingPhoneNumberActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Only one of first_step and second_step is visible at a time, and that visibility is how the
	 * back button and the phone-code error handler tell which step is current.
	 */
	private RelativeLayout first_step, second_step, third_step;
	private LinearLayout voice_layout;

	private TextView step1_tv1, step1_tv2;
	private EditText setp1_verticode_ed;
	private Button step1_get_vertified_code_btn;
	private Button step1_next;

	private TextView var_voice1;

	private EditText phone_num_et;
	private RadioButton phone_number_state_rb;
	private EditText step2_verticode_ed;
	private Button step2_get_vertified_code_btn;

	private Button step2_sure;
	private TextView var_voice2;

	/**
	 * Set only by a successful checkIdentcode, and sent by updatePhone, so step two's submit
	 * depends on step one having passed; it stays null until then.
	 */
	private String tokenID;

	/**
	 * "1" selects the email path for step one; any other value, including a missing extra (mapped
	 * to "0" in onCreate), uses the current phone number.
	 */
	private String tag="0";	//0手机号码修改 1 邮箱
	/**
	 * Each timer drives the label and enabled state of one send button; emailTime and
	 * phoneStep1Time both drive the step-one button, depending on tag.
	 */
	private TimeCountPhoneStep1 phoneStep1Time;
	private TimeCountEmailStep emailTime;
	private TimeCountPhoneStep2 phoneStep2Time;

	/**
	 * Set to true whenever a phone code is requested and reset in onDestroy.
	 */
	private boolean hadCaptach = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before setContentView because init() branches on tag to choose the step-one texts.
		try{
			tag=getIntent().getStringExtra("TAG");
		}catch (Exception e){
			AppLogger.e(e.getMessage());
		}
		// The default keeps every later tag.equals(...) call from failing when the extra is
		// absent.
		if (tag == null) {
			tag = "0";
		}

		setContentView(R.layout.info_update_bind_phone_number);
		initView();
		init();
		mStackList.add(this);

		// Each timer runs 60 000 ms and ticks every 1 000 ms, so a send button stays locked for
		// about a minute. Timers are built here but only started by the request methods, so
		// building them after init() is fine.
		phoneStep1Time = new TimeCountPhoneStep1(60000, 1000);
		emailTime = new TimeCountEmailStep(60000, 1000);
		phoneStep2Time = new TimeCountPhoneStep2(60000, 1000);
	}

	private void initView() {
		first_step = findViewById(R.id.first_step);
		second_step = findViewById(R.id.second_step);

		step1_tv1 = findViewById(R.id.step1_tv1);
		step1_tv2 = findViewById(R.id.step1_tv2);
		setp1_verticode_ed = findViewById(R.id.setp1_verticode_ed);
		step1_get_vertified_code_btn = findViewById(R.id.setp1_get_vertified_code_btn);
		step1_next = findViewById(R.id.step1_next);
		voice_layout = findViewById(R.id.voice_layout);
		var_voice1 = findViewById(R.id.var_voice1);

		phone_num_et = findViewById(R.id.phone_num_et);
		phone_number_state_rb = findViewById(R.id.phone_number_state_rb);
		step2_verticode_ed = findViewById(R.id.step2_verticode_ed);
		step2_get_vertified_code_btn = findViewById(R.id.stet2_get_vertified_code_btn);

		step2_sure = findViewById(R.id.step2_sure);
		var_voice2 = findViewById(R.id.var_voice2);
	}

	private void init() {
		((TextView) findViewById(R.id.title)).setText(
				getResources().getString(R.string.information_update_phone));
		findViewById(R.id.back_btn).setOnClickListener(this);

		// In email mode the masked email is shown and the voice-code row is hidden, because the
		// voice request only takes a phone number.
		if(tag.equals("1")){
			step1_tv1.setText(R.string.check_code_send_to_email);
			step1_tv2.setText(Util.replaceCharWithLengthInString(AccountManager.getInstance().bInfo.getEMAIL(),2,4,'*'));
			voice_layout.setVisibility(View.GONE);
		}else{
			step1_tv1.setText(R.string.check_code_send_to_phone);
			step1_tv2.setText(Util.replaceCharInString(AccountManager.getInstance().getUserName(),3,4,'*'));
			voice_layout.setVisibility(View.VISIBLE);
		}

		step1_get_vertified_code_btn.setOnClickListener(this);
		step1_next.setOnClickListener(this);
		var_voice1.setOnClickListener(this);
		var_voice2.setOnClickListener(this);
		step2_get_vertified_code_btn.setOnClickListener(this);
		step2_sure.setOnClickListener(this);

		phone_num_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only input of exactly 11 characters triggers the server check. Any other length
				// just hides the status button, and leaves the step-two buttons enabled or
				// disabled as the last check set them.
				if (s.toString().length() == 11) {
					checkPhoneNumberIsAble();
				} else {
					phone_number_state_rb.setVisibility(View.GONE);
				}
			}
		});

		setp1_verticode_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// Handles both the keyboard Done action and a hardware Enter key. Returning true
				// consumes the event even when the field is empty and only a toast is shown.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (TextUtils.isEmpty(setp1_verticode_ed.getText().toString())) {
						toastLong(getResources().getString(R.string.informatoin_verticode_not_be_null));
					} else {
						checkIdentcode();
					}
					flag = true;
				}
				return flag;
			}
		});

		step2_verticode_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Applies the same checks as the confirm button, so submitting from the
					// keyboard cannot skip them.
					if (checPhone() && checkCaptcha()) {
						updatePhone();
					}
					flag = true;
				}
				return flag;
			}
		});

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn: {
				// On step one, back closes the screen; on step two it only returns to step one,
				// keeping tokenID and the step-two fields as they are.
				if (first_step.getVisibility() == View.VISIBLE) {
					finish();
				} else if (second_step.getVisibility() == View.VISIBLE) {
					first_step.setVisibility(View.VISIBLE);
					second_step.setVisibility(View.GONE);
				}
				break;
			}
			case R.id.setp1_get_vertified_code_btn: {
				if(tag.equals("1")){
					getVerificationByEmail();
				}else{
					// The logged-in user name is used as the current phone number to receive the
					// step-one code.
					getVerificationByPhone(AccountManager.getInstance().getUserName(),phoneStep1Time);
				}
				break;
			}
			case R.id.step1_next: {
				if (TextUtils.isEmpty(setp1_verticode_ed.getText().toString())) {
					toastLong(getResources().getString(R.string.informatoin_verticode_not_be_null));
				} else {
					checkIdentcode();
				}
				break;
			}
			case R.id.var_voice1:
				MessageVertifyCodeUtil.getVoiceVerificationByPhone(AccountManager.getInstance().getUserName(), this);
				break;

			case R.id.stet2_get_vertified_code_btn: {
				if (checPhone()) {
					getVerificationByPhone(phone_num_et.getText().toString(),phoneStep2Time);
				}
				break;
			}
			case R.id.step2_sure:
				if (checPhone() && checkCaptcha()) {
					updatePhone();
				}
				break;
			case R.id.var_voice2:
				if (checPhone()) {
					MessageVertifyCodeUtil.getVoiceVerificationByPhone(phone_num_et.getText().toString(), this);
				}
				break;
		}
	}

	/**
	 * Reports whether the typed number can be bound. An empty value disables the code field; a
	 * value Util.isPhone rejects disables the send button. Otherwise it runs QUERY_USERINFO with
	 * TYPE "1" and sets the status button and both step-two buttons from the reply.
	 */
	private void checkPhoneNumberIsAble() {
		if (TextUtils.isEmpty(phone_num_et.getText().toString())) {
			phone_number_state_rb.setSelected(false);
			phone_number_state_rb.setText(getResources().getString(R.string.information_phonenumber_not_be_null));
			step2_verticode_ed.setEnabled(false);
			phone_number_state_rb.setVisibility(View.VISIBLE);
		} else if (!Util.isPhone(phone_num_et.getText().toString())) {
			phone_number_state_rb.setSelected(false);
			phone_number_state_rb.setText(getResources().getString(R.string.informatoin_is_not_right));
			step2_get_vertified_code_btn.setEnabled(false);
			phone_number_state_rb.setVisibility(View.VISIBLE);
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("USERMP", phone_num_et.getText().toString());
				json.put("TYPE", "1");
			} catch (JSONException e) {
				AppLogger.e(e.toString());
			}
			JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.QUERY_USERINFO, json);
			showProgress(this);
			VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
				@Override
				public void onResponse_Error(String RetCode, String ErrorMsg) {
					dismissProgress();
					toastLong(ErrorMsg);
				}

				@Override
				public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
					dismissProgress();
					// optString gives "" when EXIST is absent, so a reply without that field is
					// treated as an available number.
					if ("1".equals(body.optString("EXIST"))) {
						phone_number_state_rb.setSelected(false);
						phone_number_state_rb.setText(getResources().getString(R.string.phone_is_registered));
						step2_get_vertified_code_btn.setEnabled(false);
						step2_sure.setEnabled(false);
					} else {
						phone_number_state_rb.setSelected(true);
						phone_number_state_rb.setText(getResources().getString(R.string.phone_is_able));
						step2_get_vertified_code_btn.setEnabled(true);
						step2_sure.setEnabled(true);
					}
					phone_number_state_rb.setVisibility(View.VISIBLE);
				}
			});
		}

	}

	/**
	 * Returns true only for a non-empty number that Util.isPhone accepts; otherwise it toasts the
	 * reason and returns false.
	 */
	private boolean checPhone() {
		boolean flag = false;
		if (TextUtils.isEmpty(phone_num_et.getText().toString())) {
			toastLong(getResources().getString(R.string.information_phonenumber_not_be_null));
		} else {
			if (!Util.isPhone(phone_num_et.getText().toString())) {
				toastLong(getResources().getString(R.string.informatoin_is_not_right));
			} else {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Checks only that a code was typed; whether it is correct is decided by the server in
	 * updatePhone.
	 */
	private boolean checkCaptcha() {
		boolean flag = true;
		if (TextUtils.isEmpty(step2_verticode_ed.getText())) {
			toastShort(getResources().getString(R.string.informatoin_verticode_not_be_null));
			flag = false;
		}
		return flag;
	}

	/**
	 * Sends the old number (USERMP), the new number and its code, together with the tokenID saved
	 * in step one.
	 */
	private void updatePhone() {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("NEWPHONE", phone_num_et.getText().toString());
			json.put("NEWPHONECAPTCHA", step2_verticode_ed.getText().toString());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject jsonOBJ = WebJsonHelper.webJsonObject(CommandBean.UPDATE_PHONE, tokenID, json, "");
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonOBJ, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				toastShort(ErrorMsg);
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				dismissProgress();
				// getString throws when MESSAGE is missing; catching it means the toast is empty
				// but the success steps below still run.
				String result = "";
				try {
					result = body.getString("MESSAGE");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				toastShort(result);

				// This must come before setUserName below, because it reads the old number from
				// getUserName(); in the other order both arguments would be the new number.
				LockPatternUtils.changePhoneNum(UpdateBindingPhoneNumberActivity.this,AccountManager.getInstance().getUserName(),phone_num_et.getText().toString());

				AccountManager.getInstance().setUserName(phone_num_et.getText().toString());
				Intent intent = new Intent(UpdateBindingPhoneNumberActivity.this, LoginActivity.class);
				startActivity(intent);
				BaseActivity.RemoveAll();

			}
		});
	}

	/**
	 * Starts the given timer right after queuing the request rather than on the reply, so the
	 * button locks at once. The error handler cancels whichever step timer matches the visible
	 * step, not necessarily timeStep.
	 */
	public void getVerificationByPhone(String phone,CountDownTimer timeStep) {
		hadCaptach = true;
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", phone);
			json.put("IDENTTYPE", "1");
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject jsonOBJ = WebJsonHelper.webJson(CommandBean.GET_IDENTCODE, json);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonOBJ, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				toastLong(ErrorMsg);
				// Step one visible means the failed request was the step-one code, so that button
				// is reset to its normal label.
				if (first_step.getVisibility() == View.VISIBLE) {
					phoneStep1Time.cancel();
					step1_get_vertified_code_btn.setEnabled(true);
					step1_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
				} else {
					phoneStep2Time.cancel();
					step2_get_vertified_code_btn.setEnabled(true);
					step2_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
				}
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				dismissProgress();
				toastLong(getResources().getString(R.string.verticode_sended));
			}
		});

		timeStep.start();
	}

	/**
	 * Requests an email code with IDENTTYPE "2" for the account's stored email, and throttles the
	 * same step-one button with emailTime.
	 */
	public void getVerificationByEmail() {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("EMAIL", AccountManager.getInstance().bInfo.getEMAIL());
			json.put("IDENTTYPE", "2");
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject jsonOBJ = WebJsonHelper.webJson(CommandBean.GET_IDENTCODE, json);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonOBJ, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				toastLong(ErrorMsg);
				emailTime.cancel();
				step1_get_vertified_code_btn.setEnabled(true);
				step1_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				dismissProgress();
				String msg = body.optString("MESSAGE");
				toastShort(msg);
			}
		});

		// Started before any reply arrives; the error handler above stops it and unlocks the
		// button.
		emailTime.start();
	}

	/**
	 * Checks the step-one code, with IDENTTYPE "02" plus the email in email mode and "1"
	 * otherwise. The check counts as passed only if the reply carries a non-empty TokenID.
	 */
	private void checkIdentcode() {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			if(tag.equals("1")){
				json.put("EMAIL",AccountManager.getInstance().bInfo.getEMAIL());
				json.put("IDENTTYPE","02");
			}else{
				json.put("IDENTTYPE", "1");
			}
			json.put("VERIFYNUM", setp1_verticode_ed.getText().toString());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject jsonOBJ = WebJsonHelper.webJson(CommandBean.CHK_IDENTCODE, json);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonOBJ, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				toastLong(ErrorMsg);
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				dismissProgress();
				// With an empty token the screen stays on step one and no message is shown.
				if (!TextUtils.isEmpty(TokenID)) {
					UpdateBindingPhoneNumberActivity.this.tokenID = TokenID;
					first_step.setVisibility(View.GONE);
					second_step.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Cancelling the timers stops onTick and onFinish from touching this activity's views after it
	 * is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hadCaptach = false;
		phoneStep1Time.cancel();
		emailTime.cancel();
		phoneStep2Time.cancel();
	}

	/**
	 * Besides unlocking the send button, onFinish also enables step1_next.
	 */
	class TimeCountEmailStep extends CountDownTimer {
		public TimeCountEmailStep(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			step1_next.setEnabled(true);
			step1_get_vertified_code_btn.setEnabled(true);
			step1_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			step1_get_vertified_code_btn.setEnabled(false);
			// The remaining whole seconds come from integer division, for example 42 500 ms shows
			// 42.
			step1_get_vertified_code_btn.setText("(" + millisUntilFinished / 1000 + "秒后可再次发送)");
		}
	}

	/**
	 * Same behaviour as the email timer, but started by phone-code requests in step one.
	 */
	class TimeCountPhoneStep1 extends CountDownTimer {
		public TimeCountPhoneStep1(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			step1_next.setEnabled(true);
			step1_get_vertified_code_btn.setEnabled(true);
			step1_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			step1_get_vertified_code_btn.setEnabled(false);
			step1_get_vertified_code_btn.setText("(" + millisUntilFinished / 1000 + "秒后可再次发送)");
		}
	}

	/**
	 * Besides unlocking the step-two send button, onFinish also re-enables step2_sure, even if the
	 * number check had disabled it.
	 */
	class TimeCountPhoneStep2 extends CountDownTimer {
		public TimeCountPhoneStep2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			step2_get_vertified_code_btn.setEnabled(true);
			step2_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
			step2_sure.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			step2_get_vertified_code_btn.setEnabled(false);
			step2_get_vertified_code_btn.setText("(" + millisUntilFinished / 1000 + "秒后可再次发送)");
		}
	}

}
