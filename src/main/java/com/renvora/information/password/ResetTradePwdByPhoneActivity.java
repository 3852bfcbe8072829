/*
 * Resets the trade password in two steps. First, the user's identity number is checked with the
 * server for the account. The returned token then goes with a new six-digit password entered twice
 * on PassGuardEdit keypads. The password is never sent as typed: its MD5 from the keypad is signed
 * with CaManager.signData using the account's certificate number, and the resulting CertBean
 * supplies the request fields and signature. CaManager reports its progress through the handler.
 * On a ready certificate, the handler runs the same length checks and signing as the sure button.
 */
package com.renvora.information.password;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ResetTradePwdByPhoneActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout rl_first_step;
	private RelativeLayout rl_second_step;
	private PassGuardEdit new_pwd_ed;
	private PassGuardEdit ensuere_pwd_ed;
	private Button sure;
	private EditText id_et;
	private String tokenID;
	private boolean isFirstStep = true;
	/**
	 * Identity number typed in step one; it is the value sent as VERIFYNUM in the check request.
	 */
	private String userNumber = "";
	private CaManager ca;
	private Button step1_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_reset_trade_pwd_by_phone_activity);
		findView();
		init();
	}

	private void findView() {
		rl_first_step = (RelativeLayout) findViewById(R.id.first_step);
		id_et = (EditText) findViewById(R.id.id_et);
		step1_next = (Button) findViewById(R.id.step1_next);

		rl_second_step = (RelativeLayout) findViewById(R.id.update_pwd);
		// 密码控件
		PassGuardEdit.setLicense("ZUcycmJIdEFBK1kxUrdCEobmNFDKDkyAVzKLWP5tulF1iGLaKyZYr4KsGBEYaDIFSXRoHN7DPjhIQ2iJRHb0GZT9As5gSAlGHpBCJfwAX6WOpovCX2npKOYFO557fAATTYH2B6S1FBpgLEwExpZRU9BjOMxZBDPNfVNTBYd2dH8dSbabmEMHQrGrQ931T7f8MchkiHqvmJHHjkauLHFUToVKDTzciMq5tVIYGEydsLLaYpPhOjB1jZZlCuHklt7yoQM8UbpsmTAup2PxTMD0MrPxr92cr2j6BNMpfK7qjI6qTe5gSgGudQf4qqIiFCG3LhPft8drqGsdUWqzvTmnsLXimp3pBuI1");
		new_pwd_ed = (PassGuardEdit) findViewById(R.id.new_pwd_ed);
		// Both keypad fields are configured identically: numeric pad, at most 6 digits, no long
		// click, and initPassGuardKeyBoard called after the other settings.
		new_pwd_ed.useNumberPad(true);
		new_pwd_ed.setMaxLength(6);
		new_pwd_ed.setLongClickable(false);
		new_pwd_ed.setWatchOutside(true);
		new_pwd_ed.setButtonPressAnim(false);
		new_pwd_ed.setButtonPress(false);
		new_pwd_ed.setReorder(PassGuardEdit.KEY_CHAOS_SWITCH_VIEW);
		new_pwd_ed.initPassGuardKeyBoard();
		ensuere_pwd_ed = (PassGuardEdit) findViewById(R.id.ensuere_pwd_ed);
		ensuere_pwd_ed.useNumberPad(true);
		ensuere_pwd_ed.setMaxLength(6);
		ensuere_pwd_ed.setLongClickable(false);
		ensuere_pwd_ed.setWatchOutside(true);
		ensuere_pwd_ed.setButtonPressAnim(false);
		ensuere_pwd_ed.setButtonPress(false);
		ensuere_pwd_ed.setReorder(PassGuardEdit.KEY_CHAOS_SWITCH_VIEW);
		ensuere_pwd_ed.initPassGuardKeyBoard();
		sure = (Button) findViewById(R.id.sure);
		// handler is a field initialised with the instance, so it already exists when it is passed
		// to CaManager here.
		ca = CaManager.getInstance(this, handler);
	}

	private void init() {
		((TextView) findViewById(R.id.title)).setText(getResources().getText(R.string.information_reset_trade_pwd));
		((ImageView) findViewById(R.id.back_btn)).setOnClickListener(this);

		step1_next.setOnClickListener(this);
		sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
			userNumber = id_et.getText().toString();
			// Empty input shows a prompt and returns from onClick before any validation or
			// request.
			if("".equals(userNumber)){
				Toast.makeText(this, "请输入证件号码", Toast.LENGTH_LONG).show();
				return;
			}
			// The format is checked with Util.isIdentifyId before any request is made.
			if(!Util.isIdentifyId(userNumber)){
				Toast.makeText(this, "您输入的证件号码有误，请重新输入", Toast.LENGTH_LONG).show();
				return;
			}
			checkIdentcode();
			break;

		case R.id.sure:
			// 先做密码判断是否符合要求
			if (checkPwd()) {
				AppLogger.d("cahs_out", "证书申请成功...");
				// Signs the MD5 of the new password with the account's DATA_CERTNO; a null
				// CertBean is only logged and nothing is sent.
				CertBean certBean = ca.signData(AccountManager.getInstance().bInfo.getDATA_CERTNO(), new_pwd_ed.getMD5());
				if (certBean != null) {
					updateTradePwd(certBean);
				} else {
					AppLogger.d("证书错误。。。");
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
			// Uses the same CHK_IDENTCODE command as a code check, but with IDENTTYPE 3 and the
			// identity number as VERIFYNUM.
			json.put("IDENTTYPE", "3");
			json.put("VERIFYNUM", userNumber);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject entity = WebJsonHelper.webJson(CommandBean.CHK_IDENTCODE, json);
		showProgress(ResetTradePwdByPhoneActivity.this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				toastLong(ErrorMsg);
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,JSONObject body) throws JSONException {
				dismissProgress();
				// Only a non-empty token moves to step two; an empty one leaves step one showing
				// with no message.
				if (!TextUtils.isEmpty(TokenID)) {
					tokenID = TokenID;
					isFirstStep = false;
					rl_first_step.setVisibility(View.GONE);
					rl_second_step.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Validation compares getMD5 values for emptiness and equality rather than the typed digits,
	 * and getLength must be exactly 6.
	 */
	private boolean checkPwd() {
		boolean flag = false;
		if (TextUtils.isEmpty(new_pwd_ed.getMD5())) {
			toastLong(getResources().getString(R.string.information_new_pwd_not_be_null));
		} else if (new_pwd_ed.getLength() != 6) {
			toastLong(getResources().getString(R.string.information_trade_pwd_length_err));
		} else if (!new_pwd_ed.getMD5().equals(ensuere_pwd_ed.getMD5())) {
			toastLong(getResources().getString(R.string.information_ensure_pwd_not_equals_old_pwd));
		} else {
			flag = true;
		}
		return flag;
	}

	public void updateTradePwd(CertBean certBean) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("USERMP", AccountManager.getInstance().getUserName());
			jb.put("NEWPAYPWD", certBean.getPAYPWD());
			jb.put("DATA_CERTNO", certBean.getDATA_CERTNO());
			jb.put("DATA_LENGTH", certBean.getDATA_LENGTH());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		// The request carries the step-one tokenID and the certificate signature from
		// certBean.getSign().
		JSONObject entity = WebJsonHelper.webJsonObject(CommandBean.FIND_PAY_PWD, tokenID, jb, certBean.getSign());
		showProgress(ResetTradePwdByPhoneActivity.this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				toastShort(ErrorMsg);
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,JSONObject body) throws JSONException {
				dismissProgress();
				String CAMSG = body.optString("CAMSG");
				// A CAMSG of 00 counts as success: the account is marked as having a trade
				// password with "1", the server MESSAGE is shown, and the screen closes. Any other
				// value goes to ca.checkCAMSG.
				if ("00".equals(CAMSG)){
					String result = "";
					try {
						result = body.getString("MESSAGE");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					AccountManager.getInstance().bInfo.setISHAVETRADEPWD("1");
					toastShort(result);
					finish();
					tokenID = TokenID;
				}else{
					ca.checkCAMSG(CAMSG);
				}
				
			}
		});
	}

	/**
	 * Receives CaManager status messages on the looper it was created on. A what of 0 shows a
	 * waiting toast. A what of 1 repeats the empty and length checks on the new password, then
	 * signs and submits it as the sure button does.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 证书申请中...
				toastShort("正在申请安全证书，请稍候...");
				break;
			case 1:// 证书申请成功
				AppLogger.d("cahs_out", "证书申请成功...");
				// 修改交易密码
				// 做判断
				String pwd = new_pwd_ed.getMD5();
				AppLogger.e("Pwd length",new_pwd_ed.getLength() + "");
				if(TextUtils.isEmpty(pwd)){
					Toast.makeText(ResetTradePwdByPhoneActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
					new_pwd_ed.requestFocus();
					break;
				} else if(new_pwd_ed.getLength() != 6){
					Toast.makeText(ResetTradePwdByPhoneActivity.this, "请输入六位数字密码", Toast.LENGTH_LONG).show();
					// A wrong length clears the field before refocusing it, while an empty field
					// is only refocused.
					new_pwd_ed.clear();
					new_pwd_ed.requestFocus();
					break;
				}
				CertBean certBean = ca.signData(AccountManager.getInstance().bInfo.getDATA_CERTNO(), new_pwd_ed.getMD5());
				if (certBean != null) {
					updateTradePwd(certBean);
				} else {
					AppLogger.d("证书错误。。。");
				}
				break;
			default:
				break;
			}
		};
	};

}
