/*
 * Lets the user confirm and pay a phone top-up described by a ChargeInfo taken from the launching
 * intent. Submit is wired only when the price does not exceed the available cash. Tapping it opens
 * a dialog with a secure six-digit keypad, or first offers to set a trade password when the
 * account has none. The password hash is signed through CaManager using the account's certificate
 * number, and completeCharge sends the order over an SSL Volley task. The password dialog, the
 * keypad field ed1 and the CaManager instance are all created together in initPassGuardDialog,
 * which must run before any password or signing path uses them.
 */
package com.renvora.chargePhone.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.passguard.PassGuardEdit;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.cert.CaManager;
import com.renvora.cert.CertBean;
import com.renvora.chargePhone.bean.ChargeInfo;
import com.renvora.information.password.SetTradePwdActivity;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmChargeActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Intent extra key under which the caller stores the Serializable ChargeInfo read in setViews.
	 */
	public static final String KEY_INFO = "key_chargeinfo";
	private static final String TAG = ConfirmChargeActivity.class
			.getSimpleName();
	private static final int MSG_INIT_PASSGUARDDIALOG = 101;
	private EditText et_pwd;
	private TextView tv_source, tv_phoneno, tv_available_money,
			tv_charge_money, tv_actual_money, tv_tip;
	private Button btn_submit;
	private ChargeInfo info;
	/**
	 * Read once when the activity object is constructed and sent as USERMP in every order request.
	 */
	private String USERMP = AccountManager.getInstance().getUserName();
	private PassGuardEdit ed1;
	/**
	 * Handles messages from the CA certificate manager
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				toastShort("正在检测安全环境，请稍候...");
				break;
			case 1:
				AppLogger.d("cahs_out", "证书申请成功...");
				// getMD5 returns a hash of the typed digits, so an empty result means nothing was
				// entered.
				String Pwd = ed1.getMD5();
				AppLogger.e("Pwd length", "" + ed1.getLength());
				if (TextUtils.isEmpty(Pwd)) {
					Toast.makeText(ConfirmChargeActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
					ed1.requestFocus();
					return;
				}
				// The hash does not reveal how many digits were typed, so the length is checked
				// separately; unlike the OK button, this path also clears the field.
				if (ed1.getLength() != 6) {
					Toast.makeText(ConfirmChargeActivity.this, "请输入六位数字密码",
							Toast.LENGTH_LONG).show();
					ed1.clear();
					ed1.requestFocus();
					return;
				}
				// Signs the password hash with the account's certificate number; a null result
				// stops the flow without sending a request.
				CertBean certBean = ca.signData(AccountManager
						.getInstance().bInfo.getDATA_CERTNO(), ed1
						.getMD5());
				if (certBean == null) {
					AppLogger.d("证书错误。。。");
				} else {
					completeCharge(certBean.getSign(), certBean);
				}
				break;
			}
		}
	};
	/**
	 * Hides the secure keyboard once the sixth digit is typed, matching the six-digit limit set in
	 * initPassGuard.
	 */
	private TextWatcher ed1_watcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (6 == s.toString().length()) {
				ed1.StopPassGuardKeyBoard();
			}
		}
	};
	private ImageButton imageBtn1;
	private Button btnOk;
	private Button btnCancel;
	private Dialog mPassGuardDialog;

	private View.OnFocusChangeListener ed1_Listener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus && !TextUtils.isEmpty(ed1.getText().toString())) {
				imageBtn1.setVisibility(View.GONE);
			} else {
				imageBtn1.setVisibility(View.GONE);
			}
		}
	};
	private CaManager ca;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chargephone_confirm);
		initTitle();
		findViews();
		setViews();
		// Builds the password dialog 200 ms after the layout is set; showPassGuardDialog builds it
		// itself if submit is tapped before then.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				initPassGuardDialog();
			}
		}, 200);
	}

	private void findViews() {
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		tv_source = (TextView) findViewById(R.id.tv_source);
		tv_phoneno = (TextView) findViewById(R.id.tv_phoneno);
		tv_available_money = (TextView) findViewById(R.id.tv_available_money);
		tv_charge_money = (TextView) findViewById(R.id.tv_charge_money);
		tv_actual_money = (TextView) findViewById(R.id.tv_actual_money);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	private void setViews() {
		// If the extra is absent, info stays null, no fields are filled and submit never gets a
		// click listener.
		info = (ChargeInfo) getIntent().getSerializableExtra(KEY_INFO);
		if (info != null) {
			tv_phoneno.setText(info.getPhonenum());
			tv_source.setText(info.getSource());
			tv_available_money.setText(DoubleUtil.doubleToStr(info.getCash()));
			tv_charge_money.setText((info.getAmount()) + "元");
			tv_actual_money.setText(DoubleUtil.doubleToStr(info.getPrice())
					+ "元");
			// Example: price 50.00 with cash 30.00 shows the tip and leaves submit unwired; a
			// price equal to the cash is allowed through.
			if (info.getPrice() > info.getCash()) {
				tv_tip.setVisibility(View.VISIBLE);
				toastLong("您的账户余额不足，无法支付");
			} else {
				btn_submit.setEnabled(true);
				btn_submit.setOnClickListener(this);
			}
		}
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("充值确认");
		ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
		titleLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private boolean checkData() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (checkData()) {

				// A flag of "0" leads to a prompt that can open SetTradePwdActivity; any other
				// value goes straight to the password dialog.
				if (AccountManager.getInstance().bInfo.getISHAVETRADEPWD()
						.equals("0")) {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							this);
					builder.setTitle(R.string.warm_noti);
					builder.setMessage(getString(R.string.no_pay_pwd));
					builder.setPositiveButton(getString(R.string.set_now),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									startActivity(new Intent(
											ConfirmChargeActivity.this,
											SetTradePwdActivity.class));
									overridePendingTransition(R.anim.push_left_in,
											R.anim.push_left_out);
								}
							});
					builder.setNegativeButton(getString(R.string.set_after),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					try {
						builder.create().show();
					} catch (Exception e) {
					}
				} else {
					showPassGuardDialog();
				}

			}
			break;
		default:
			break;
		}
	}

	private void showPassGuardDialog() {
		// Builds the dialog on demand so a tap that comes before the delayed setup in onCreate
		// still works.
		if (mPassGuardDialog == null) {
			initPassGuardDialog();
		}
		mPassGuardDialog.show();
	}

	private void initPassGuardDialog() {
		// Assigns ed1 before initPassGuard configures it, and creates ca here, so neither exists
		// until this method has run.
		this.mPassGuardDialog = new Dialog(this, R.style.Pic_dialog_style);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_passguard, null);
		mPassGuardDialog.setCanceledOnTouchOutside(false);
		this.mPassGuardDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Clears the typed password on every dismissal, including the one after a
						// successful order, so each opening starts empty.
						ed1.clear();

					}
				});
		btnOk = (Button) view.findViewById(R.id.btn_pass_guard_ok);
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same checks as handler case 1, except that a wrong length keeps the typed
				// digits.
				String pw = ed1.getMD5();
				if (TextUtils.isEmpty(pw)) {
					toastShort("请输入支付密码");
					ed1.requestFocus();
					return;
				}
				if (ed1.getLength() != 6) {
					toastShort("请输入6位数字密码");
					ed1.requestFocus();
					return;
				}
				LogUtil.d(TAG, "证书序列号为："
						+ AccountManager.getInstance().bInfo.getDATA_CERTNO());
				CertBean certBean = ca.signData(AccountManager
						.getInstance().bInfo.getDATA_CERTNO(), pw);
				if (certBean == null) {
					LogUtil.d(TAG, "证书错误。。。");
				} else {
					completeCharge(certBean.getSign(), certBean);
				}
			}
		});
		btnCancel = (Button) view.findViewById(R.id.btn_pass_guard_cancel);
		btnCancel.setSelected(true);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPassGuardDialog.cancel();
			}
		});
		ed1 = (PassGuardEdit) view.findViewById(R.id.passguardedit1);
		ed1.addTextChangedListener(ed1_watcher);
		ed1.setOnFocusChangeListener(ed1_Listener);
		imageBtn1 = (ImageButton) view
				.findViewById(R.id.realname_info_modify1_activity_imagebtn1);

		initPassGuard();// 初始化安全键盘
		// Passing handler makes CaManager's progress and result messages come back to
		// handleMessage.
		ca = CaManager.getInstance(this, handler);
		mPassGuardDialog.setContentView(view);
	}

	private void initPassGuard() {
		PassGuardEdit.setLicense("YOUR_PASSGUARD_LICENSE");
		// Numeric pad with at most six digits, no long-click and a reordered key layout;
		// initPassGuardKeyBoard comes last so it runs after all these settings.
		ed1.useNumberPad(true);
		ed1.setMaxLength(6);
		ed1.setLongClickable(false);
		ed1.setWatchOutside(true);
		ed1.setButtonPress(false);
		ed1.setButtonPressAnim(false);
		ed1.setReorder(ed1.KEY_CHAOS_SWITCH_VIEW);
		ed1.requestFocus();
		ed1.initPassGuardKeyBoard();
	}

	/**
	 * Sign goes to WebJsonHelper as the request signature, while certBean supplies the PAYPWD,
	 * DATA_CERTNO and DATA_LENGTH body fields; CARDNUM carries the top-up amount.
	 */
	private void completeCharge(final String Sign, final CertBean certBean) {
		final JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
			json.put("PHONE", info.getPhonenum());
			json.put("CARDNUM", info.getAmount());
			json.put("PAYPWD", certBean.getPAYPWD());
			json.put("DATA_CERTNO", certBean.getDATA_CERTNO());
			json.put("DATA_LENGTH", certBean.getDATA_LENGTH());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
			// A JSON failure returns before the progress indicator is shown, so nothing is left to
			// dismiss.
			return;
		}
		final JSONObject entity = WebJsonHelper.webJson(
				CommandBean.TEL_ORDER, json, Sign);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, json);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity,
				new VolleyCallBack() {

					@Override
					public void onResponse_Error(String RetCode,
							String ErrorMsg) {
						// On error the password dialog stays open, so the user can retry after
						// reading the server's ErrorMsg.
						dismissProgress();
						LogUtil.d(TAG, "出错，RetCode：" + RetCode + "，ErrorMsg："
								+ ErrorMsg);
						toastLong(ErrorMsg);
					}

					@Override
					public void onResponse_Body(int CommandID,
							String TokenID, JSONObject body)
							throws JSONException {
						dismissProgress();
						LogUtil.d(TAG, "返回参数：");
						LogUtil.debugJson(TAG, body);
						// Closing the dialog here also clears the password through its dismiss
						// listener.
						mPassGuardDialog.dismiss();
						try {
							String MESSAGE = body.optString("MESSAGE");
							CustomDialog dialog = new CustomDialog.Builder(
									ConfirmChargeActivity.this)
									.setTitle("提示")
									.setMessage(MESSAGE)
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													// Confirming the result finishes this screen and
													// also removes SelectPhonenumActivity, found by its
													// simple class name.
													finish();
													RemoveActivity(SelectPhonenumActivity.class
															.getSimpleName());
												}
											}).create();
							// Skips showing the result dialog when the activity is already
							// finishing.
							if (!isFinishing())
								dialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}
