/*
 * Runs a two-step screen for setting a trade password. Step one sends the entered ID number to the
 * server under CHK_IDENTCODE. A non-empty token in the reply is stored and swaps the step-one
 * layout for the step-two layout. Step two reads two six-digit secure-keyboard fields and compares
 * their MD5 digests. It then signs the new password's digest through CaManager and submits it,
 * with the stored token, under SUPPLY_INFORMATION. isFirstStep records which layout is showing,
 * and the handler given to CaManager can start the same signing and submission path when it
 * receives message 1.
 */
package com.renvora.information.password;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.passguard.PassGuardEdit;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.cert.CaManager;
import com.renvora.cert.CertBean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置交易密码
 * 
 */
public class SetTradePwdActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * True while the ID layout is showing. It becomes false only after the ID check returns a
	 * non-empty token, and it is reset by going back or by onDestroy.
	 */
	private boolean isFirstStep = true;
	private RelativeLayout rl_first_step, rl_second_step;
	private EditText id_et;
	private Button sure, step1_next;
	private PassGuardEdit new_pwd_ed, ensuere_pwd_ed;
	/**
	 * Token from the ID check reply, which the submission sends back. A successful submission
	 * replaces it with the token from that reply.
	 */
	private String tokenID;
	private String userNumber = "";
	private CaManager ca;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_trade_pwd);
		findView();
		init();
	}

	private void findView() {
		rl_first_step = (RelativeLayout) findViewById(R.id.first_step);
		id_et = (EditText) findViewById(R.id.id_et);
		step1_next = (Button) findViewById(R.id.step1_next);

		rl_second_step = (RelativeLayout) findViewById(R.id.update_pwd);
		PassGuardEdit.setLicense("YOUR_PASSGUARD_LICENSE");
		new_pwd_ed = (PassGuardEdit) findViewById(R.id.new_pwd_ed);
		new_pwd_ed.useNumberPad(true);
		// 设置最大长度
		new_pwd_ed.setMaxLength(6);
		new_pwd_ed.setLongClickable(false);
		new_pwd_ed.setWatchOutside(true);
		new_pwd_ed.setButtonPress(false);
		new_pwd_ed.setButtonPressAnim(false);
		new_pwd_ed.setReorder(new_pwd_ed.KEY_CHAOS_SWITCH_VIEW);
		// 初始化安全键盘
		new_pwd_ed.initPassGuardKeyBoard();

		ensuere_pwd_ed = (PassGuardEdit) findViewById(R.id.ensuere_pwd_ed);
		ensuere_pwd_ed.useNumberPad(true);
		// 设置最大长度
		ensuere_pwd_ed.setMaxLength(6);
		ensuere_pwd_ed.setLongClickable(false);
		ensuere_pwd_ed.setWatchOutside(true);
		ensuere_pwd_ed.setButtonPress(false);
		ensuere_pwd_ed.setButtonPressAnim(false);
		ensuere_pwd_ed.setReorder(ensuere_pwd_ed.KEY_CHAOS_SWITCH_VIEW);
		// 初始化安全键盘
		ensuere_pwd_ed.initPassGuardKeyBoard();
		sure = (Button) findViewById(R.id.sure);
		// The handler is a field initializer, so it already exists when onCreate reaches this
		// line.
		ca = CaManager.getInstance(this, handler);
	}

	private void init() {
		((TextView) findViewById(R.id.title)).setText(getResources().getText(
				R.string.information_set_trade_pwd));
		step1_next.setOnClickListener(this);
		sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// From step two, going back restores the ID layout and clears both password fields, so a
		// later confirm starts from empty input. From step one it closes the screen.
		case R.id.back_btn:
			if (!isFirstStep) {
				isFirstStep = true;
				rl_second_step.setVisibility(View.GONE);
				rl_first_step.setVisibility(View.VISIBLE);
				new_pwd_ed.clear();
				ensuere_pwd_ed.clear();
			} else {
				finish();
			}
			break;
		case R.id.step1_next:
			// 1.判断证件号码是否正确
			// 2.跳转
			userNumber = id_et.getText().toString();
			// The empty check comes first, so Util.isIdentifyId only ever sees non-empty text.
			if ("".equals(userNumber)) {
				Toast.makeText(this,
						"请输入证件号码", Toast.LENGTH_LONG)
						.show();
			} else {
				if (!Util.isIdentifyId(userNumber)) {
					Toast.makeText(this,
							"您输入的证件号码有误，请重新输入", Toast.LENGTH_LONG)
							.show();
				} else {
					checkIdentcode();
				}
			}
			break;
		case R.id.sure:
			if (checkPwd()) {
				// Signs the new password's digest with the certificate number from the account
				// info. A null result is only logged, so the user sees no message and nothing is
				// sent.
				CertBean certBean = ca.signData(AccountManager.getInstance().bInfo.getDATA_CERTNO(), new_pwd_ed.getMD5());
				if (certBean == null) {
					AppLogger.d("证书错误。。。");
				} else {
					setTradePwd(certBean);
				}
			}
			break;
		default:
			break;
		}
	}

	private void checkIdentcode() {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("IDENTTYPE", "3");
			json.put("VERIFYNUM", userNumber);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject entity = WebJsonHelper.webJson(CommandBean.CHK_IDENTCODE,
				json);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				// An empty token in a successful reply leaves the screen on step one and shows no
				// message.
				if (!TextUtils.isEmpty(TokenID)) {
					tokenID = TokenID;
					isFirstStep = false;
					rl_first_step.setVisibility(View.GONE);
					rl_second_step.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				toastLong(ErrorMsg);
			}
		});
	}

	private boolean checkPwd() {
		boolean flag = false;
		// Checks run in order: the digest must be non-empty, the new field must hold exactly 6
		// characters (5 digits fails here), and both fields must have equal digests. Only the new
		// field's length is tested, and the confirmation field passes through digest equality.
		if (TextUtils.isEmpty(new_pwd_ed.getMD5())) {
			toastLong(getResources().getString(
					R.string.information_trade_pwd_not_be_null));
		} else if (new_pwd_ed.getLength() != 6) {
			toastLong(getResources().getString(
					R.string.information_trade_pwd_length_err));
		} else if (!new_pwd_ed.getMD5().equals(
				ensuere_pwd_ed.getMD5())) {
			toastLong(getResources().getString(
					R.string.information_ensure_pwd_not_equals_old_pwd));
		} else {
			flag = true;
		}
		return flag;
	}
	
	public void setTradePwd(CertBean certBean) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("USERMP", AccountManager.getInstance().getUserName());
			jb.put("PAYPWD", certBean.getPAYPWD());
			jb.put("DATA_CERTNO", certBean.getDATA_CERTNO());
			jb.put("DATA_LENGTH", certBean.getDATA_LENGTH());
		} catch (JSONException e2) {
			AppLogger.e(e2.toString());
		}
		// Sends the certificate's signature together with the token saved from the ID check.
		JSONObject entity = WebJsonHelper.webJsonObject(CommandBean.SUPPLY_INFORMATION, tokenID, jb, certBean.getSign());
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity,
				new VolleyCallBack() {
					@Override
					public void onResponse_Body(int CommandID,
							String TokenID, JSONObject body)
							throws JSONException {
						dismissProgress();
						String CAMSG = body.optString("CAMSG");
						// Only CAMSG "00" counts as success. A missing CAMSG becomes "" through
						// optString, so it goes to ca.checkCAMSG.
						if ("00".equals(CAMSG)) {
							tokenID = TokenID;
							String result = "";
							try {
								// If MESSAGE is missing, the toast shows an empty string, but the
								// screen still closes.
								result = body.getString("MESSAGE");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Marks the in-memory account info as having a trade password.
							AccountManager.getInstance().bInfo.setISHAVETRADEPWD("1");
							toastShort(result);
							finish();
						} else {
							ca.checkCAMSG(CAMSG);
						}
					}

					@Override
					public void onResponse_Error(String RetCode,
							String ErrorMsg) {
						dismissProgress();
						toastShort(ErrorMsg);
					}
				});
	}
	
	/**
	 * Receives CaManager messages on the main thread. Message 1 leads to signing and submission,
	 * message 0 is only logged, and any other value is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// 申请证书成功
				AppLogger.d("cahs_out", "证书申请成功...");
				// Checks only the new field before signing, and clears it when its length is not
				// 6. The confirmation field is not compared on this path.
				final String pwd = new_pwd_ed.getMD5();
				AppLogger.e("Pwd length", new_pwd_ed.getLength() + "");
				if (TextUtils.isEmpty(pwd)) {
					Toast.makeText(SetTradePwdActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
					new_pwd_ed.requestFocus();
					break;
				}
				if (new_pwd_ed.getLength() != 6) {
					Toast.makeText(SetTradePwdActivity.this, "请输入六位数字密码", Toast.LENGTH_LONG).show();
					new_pwd_ed.clear();
					new_pwd_ed.requestFocus();
					break;
				}
				 CertBean certBean = ca.signData(AccountManager
						 .getInstance().bInfo.getDATA_CERTNO(), new_pwd_ed.getMD5());
				 if (certBean == null) {
					AppLogger.d("证书错误。。。");
				} else {
					setTradePwd(certBean);
				 }
				break;
			case 0:
				AppLogger.d("cahs_out", "正在申请安全证书，请稍候...");
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets the flag back to its starting value when the activity is destroyed.
		isFirstStep = true;
	}

}
