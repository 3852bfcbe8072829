/*
 * Registers a new user from one screen and then logs them straight in. Leaving the phone field
 * validates the number and asks the server whether it already exists. The get-code button is
 * enabled only for a free number, and a 60-second TimeCount locks it after each code request.
 * Submitting validates every field, posts the registration with the password and code hashed, then
 * reuses the same field values to log in. The login response fills AccountManager's bInfo, and the
 * user may be offered a gesture-lock setup before MainFragmentActivity opens. The EditText fields
 * are read again at each step, so they are the shared state across the whole flow.
 */
package com.elrinex.mpos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.gestureLock.activity.SetGestureLockActivity;
import com.renvora.gestureLock.utils.LockPatternUtils;
import com.renvora.main.MainFragmentActivity;
import com.renvora.mpos.R;
import com.renvora.setting.ServiceProtolActivity;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class Reg_Setp1_Activity extends BaseActivity implements View.OnClickListener {
	private EditText phoneET;
	private EditText verification_et;
	private Button verification_check_btn;
	private CheckBox fuwu_book_cb;
	private RadioButton phone_number_state_rb;
	private Button get_vertified_code_btn;
	private View verificationview = null;
	private EditText new_pwd_ed, ensuere_pwd_ed;
	private Context mContext;
	private TextView user_service_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification);
		initView();
		init();
		mContext = this;
		// 60000 ms total with a 1000 ms interval, so onTick fires about once a second; at 45000 ms
		// left the button reads the begin string, then 45, then the content string.
		time = new TimeCount(60000, 1000);
		fuwu_book_cb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							verification_check_btn.setEnabled(true);
						} else {
							verification_check_btn.setEnabled(false);
						}
					}
				});
		// This runs after the listener is attached. If the box starts checked, the change fires
		// the listener and disables the register button. If it is already unchecked, no callback
		// runs and the button keeps its layout state.
		fuwu_book_cb.setChecked(false);
	}

	/**
	 * Must run before init(), which attaches listeners to the views looked up here.
	 */
	private void initView() {
		((TextView) findViewById(R.id.title)).setText("注册");
		phoneET = (EditText) findViewById(R.id.phone_num_et);
		verification_et = (EditText) findViewById(R.id.verification_et);
		verification_check_btn = (Button) findViewById(R.id.verification_check_btn);
		fuwu_book_cb = (CheckBox) findViewById(R.id.fuwu_book_cb);
		phone_number_state_rb = (RadioButton) findViewById(R.id.phone_number_state_rb);
		get_vertified_code_btn = (Button) findViewById(R.id.get_vertified_code_btn);
		new_pwd_ed = (EditText) findViewById(R.id.new_pwd_ed);
		ensuere_pwd_ed = (EditText) findViewById(R.id.ensuere_pwd_ed);
		user_service_tv = (TextView)findViewById(R.id.reg_service_information);
	}
	private void init(){
		// Validation runs only when focus leaves the field, and the availability query only for a
		// non-empty, well-formed number. Regaining focus hides the status radio so an old result
		// is not shown while the number is being edited.
		phoneET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			//手机号可用性检测
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus){
					if (TextUtils.isEmpty(phoneET.getText().toString())) {
						toastLong("手机号不得为空");
					} else if (!Util.isPhone(phoneET.getText().toString())) {
						toastLong("手机号不合法");
					} else {
						checkPhoneNumberIsAble();
					}
				}else{
					phone_number_state_rb.setVisibility(View.GONE);
				}
			}
		});
		get_vertified_code_btn.setOnClickListener(this);
		// Stays disabled until checkPhoneNumberIsAble reports a free number or a TimeCount
		// finishes.
		get_vertified_code_btn.setEnabled(false);
		verification_check_btn.setOnClickListener(this);
		user_service_tv.setOnClickListener(this); // 用户服务条款
	}
	/**
	 * Sends QUERY_USERINFO with TYPE "1" and the current phone text. The reply decides both the
	 * status label and whether a code can be requested.
	 */
	private void checkPhoneNumberIsAble(){
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", phoneET.getText().toString());
			json.put("TYPE", "1");
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		StringEntity entity = WebJsonHelper.webJsonString(
				CommandBean.QUERY_USERINFO, json);
		asyClient.postAsyncHttpClient(entity, new MyAsyncHttpResponseHandler(
				this) {
			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) {
				// optString returns "" for a missing key, so only an explicit EXIST of "1" marks
				// the number as taken. For example, EXIST "0" or no EXIST at all enables the
				// get-code button.
				if("1".equals(body.optString("EXIST"))){
					phone_number_state_rb.setSelected(false);
					phone_number_state_rb.setText("手机号不可用");
					get_vertified_code_btn.setEnabled(false);
				}else{
					phone_number_state_rb.setSelected(true);
					phone_number_state_rb.setText("手机号可用");
					get_vertified_code_btn.setEnabled(true);
				}
				phone_number_state_rb.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * Checks run in order and only the first failure is toasted. The phone is checked for
	 * emptiness only here; its format is checked on focus loss and in getVerification.
	 */
	public boolean checkInfo() {
		boolean flag = false;
		if (TextUtils.isEmpty(phoneET.getText().toString())) {
			toastLong("手机号不得为空");
		} else if (TextUtils.isEmpty(verification_et.getText().toString())) {
			toastLong("验证码不得为空");
		} else if (!fuwu_book_cb.isChecked()) {
			toastLong("必须同意服务条款才能继续");
		} else if (TextUtils.isEmpty(new_pwd_ed.getText().toString())) {
			toastLong(getResources().getString(
					R.string.information_new_pwd_not_be_null));
		} else if (!Util.isLoginPwd(new_pwd_ed.getText().toString())) {
			toastLong(getResources().getString(
					R.string.information_new_pwd_type));
		} else if (!new_pwd_ed.getText().toString()
				.equals(ensuere_pwd_ed.getText().toString())) {
			toastLong(getResources().getString(
					R.string.information_ensure_pwd_not_equals_old_pwd));
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Sends the phone number plus MD5_BASE64 hashes of both the new password and the verification
	 * code. Nothing is sent unless checkInfo passes.
	 */
	private void reg() {
		if (checkInfo()) {
			JSONObject jb = new JSONObject();
			try {
				jb.put("USERMP", phoneET.getText().toString());
				jb.put("USERPWD",
						Util.MD5_BASE64(new_pwd_ed.getText().toString()));
				jb.put("CAPTCHA", Util.MD5_BASE64(verification_et.getText()
						.toString()));
			} catch (JSONException e) {
				AppLogger.e(e.toString());
			}
			StringEntity entity = WebJsonHelper.webJsonString(
					CommandBean.USER_REGISTER, jb);
			asyClient.postAsyncHttpClient(entity,
					new MyAsyncHttpResponseHandler(this) {
						@Override
						public void onResponse_Body(int CommandID,
								String TokenID, JSONObject body) {
							// Shows the server's MESSAGE, then logs in with the phone and password
							// that are still in the fields.
							toastLong((String) body.opt("MESSAGE"));
							login();
						}
					});
		}
	}
	/**
	 * Rebuilds the login request from the current field text, so those fields must still hold the
	 * registration values when reg's response arrives. The password is sent as MD5_BASE64, but the
	 * copy kept in AccountManager is Util.MD5 of the same text.
	 */
	private void login(){
		StringEntity entity = WebJsonHelper.webJsonString(
				CommandBean.USER_LOGIN,
				WebJsonHelper.loginJson(phoneET.getText().toString(),
						Util.MD5_BASE64(new_pwd_ed.getText().toString())));
		asyClient.postAsyncHttpClient(entity,
				new MyAsyncHttpResponseHandler(this) {
					@Override
					public void onResponse_Body(int CommandID, String TokenID,
							JSONObject body) {
						try {
							// 用户名
							AccountManager.getInstance().setUserName(phoneET.getText().toString());
							// 用户密码
							AccountManager.getInstance().setUserPwd(Util.MD5(new_pwd_ed.getText().toString()));
							// Each missing key becomes "" through optString rather than throwing.
							// Note that USERIMG is stored as HEADPHOTO and REALNAME as USERNAME.
							AccountManager.getInstance().bInfo.setCUSTOMER_ID(body.optString("CUSTOMER_ID"));
							AccountManager.getInstance().bInfo.setMERNO(body.optString("MERNO"));
							AccountManager.getInstance().bInfo.setPOSSN(body.optString("POSSN"));
							AccountManager.getInstance().bInfo.setEMAIL(body.optString("EMAIL"));
							AccountManager.getInstance().bInfo.setUSER_STATUS(body.optString("USER_STATUS"));
							AccountManager.getInstance().bInfo.setTERMNO(body.optString("TERMNO"));
							AccountManager.getInstance().bInfo.setINVITECODE(body.optString("INVITECODE"));
							AccountManager.getInstance().bInfo.setNICKNAME(body.optString("NICKNAME"));
							AccountManager.getInstance().bInfo.setHEADPHOTO(body.optString("USERIMG"));
							AccountManager.getInstance().bInfo.setUSERNAME(body.optString("REALNAME"));
							AccountManager.getInstance().bInfo.setISHAVETRADEPWD(body.optString("HASPWD"));//是否存在交易密码
							AccountManager.getInstance().bInfo.setLEVEL(body.optString("LEVEL"));
							
							// 如果用户是第一次登陆
							if (AccountManager.getInstance().isFirst()) {
								AccountManager.getInstance().setFirst(false);
							}

							// 如果允许提醒
							if (LockPatternUtils
									.getAllowTip(Reg_Setp1_Activity.this)) {
								// 提醒用户设置手势密码
								// 改变提醒的属性
								LockPatternUtils
										.setAllowTip(Reg_Setp1_Activity.this, false);
								AlertDialog.Builder builder = new AlertDialog.Builder(
										Reg_Setp1_Activity.this);
								builder.setMessage(
										getResources()
												.getString(
														R.string.Reg_step1_Activity_tip_set_gesture))
										// 提示
										.setTitle(
												getResources().getString(
														R.string.noti))
										.setPositiveButton(
												getResources().getString(
														R.string.later_on),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														// Choosing "later on" skips the gesture setup and
														// goes straight to the main screen.
														dialog.dismiss();
														toMainFragment();
													}
												})
										.setNegativeButton(
												getResources().getString(
														R.string.set),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														// 进入设置手势界面
														Intent intent = new Intent(
																Reg_Setp1_Activity.this,
																SetGestureLockActivity.class);
														// Request code 1 is matched in onActivityResult to
														// continue to the main screen.
														startActivityForResult(
																intent, 1);
													}
												}).create().show();
							} else {
								// 进入主菜单界面
								toMainFragment();
							}
							AppLogger.e("------------------------------------------------------");
						} catch (Exception e) {
							AppLogger.e(e.toString());
							toastShort("数据解析错误");
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled, and resultCode is ignored, so returning from gesture
		// setup by any means moves on to the main screen.
		if (1 == requestCode) {
			//进入主菜单界面
			toMainFragment();
		}
	}
	
	/**
	 * Opens the main screen, then passes this activity to RemoveActivity.
	 */
	private void toMainFragment() {
		Intent intent = new Intent(this, MainFragmentActivity.class);
		startActivity(intent);
		RemoveActivity(this);
	}
	/**
	 * Repeats the focus-loss phone checks before posting GET_IDENTCODE with IDENTTYPE "1".
	 */
	public void getVerification() {
		if (TextUtils.isEmpty(phoneET.getText().toString())) {
			toastLong("手机号不得为空");
		} else if (!Util.isPhone(phoneET.getText().toString())) {
			toastLong("手机号不合法");
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("USERMP", phoneET.getText().toString());
				json.put("IDENTTYPE", "1");
			} catch (JSONException e) {
				AppLogger.e(e.toString());
			}
			StringEntity entity = WebJsonHelper.webJsonString(
					CommandBean.GET_IDENTCODE, json);
			asyClient.postAsyncHttpClient(entity,
					new MyAsyncHttpResponseHandler(this) {
						@Override
						public void onResponse_Body(int CommandID,
								String TokenID, JSONObject body) {
							toastLong("验证码已发送");
						}
					});
			// The countdown starts as soon as the request is posted, without waiting for the
			// response, so the button locks for 60 seconds either way.
			time.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each case matches a view id registered in init.
		case R.id.verification_check_btn:
			// 注册
			reg();
			break;
		case R.id.reg_service_information:
			// 用户服务条款
			Intent intent = new Intent(Reg_Setp1_Activity.this,ServiceProtolActivity.class);
			startActivity(intent);
			break;
		case R.id.get_vertified_code_btn:
			getVerification();
			break;
		}
	}

	private TimeCount time;

	/**
	 * Drives the get-code button label. Each tick disables the button and shows the whole seconds
	 * left; onFinish restores the original label and re-enables it.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			get_vertified_code_btn.setText(getResources().getString(
					R.string.click_get_vverticode));
			get_vertified_code_btn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			get_vertified_code_btn.setEnabled(false);
			get_vertified_code_btn.setText(getResources().getString(
					R.string.send_vercode_bengin)
					+ millisUntilFinished / 1000
					+ getResources().getString(R.string.send_vercode_content));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (time != null) {
			time.cancel();
			time = null;
		}
	}
}
