/*
 * Screen that makes the user enter the payment password before they can change withdrawal
 * information. On create, if the account flag is anything other than "1", a dialog offers to set a
 * payment password or close the screen. The password is typed into a PassGuardEdit secure
 * keyboard, and the confirm button turns on at six characters. Both the button and handler message
 * 1 take the input's MD5, sign it through CaManager with the account's certificate number, and
 * send a CHECK_PAY_PWD request. A CAMSG of "00" clears the stored document pictures and opens
 * RealnameInfoModify2Activity with the response TokenID.
 */
package com.renvora.realname;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.passguard.PassGuardEdit;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.renvora.base.BaseActivity;
import com.renvora.cert.CaManager;
import com.renvora.cert.CertBean;
import com.renvora.information.password.SetTradePwdActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RealnameInfoModify1Activity extends BaseActivity implements View.OnClickListener {

	/**
	 * Password field, read only as an MD5 via getMD5 and never as plain text here.
	 */
	private PassGuardEdit ed1;
	private TextView tv1;
	private Button btn1;
	private ImageButton imageBtn1;
	/**
	 * Assigned at the end of onCreate, so it is set before any click or handler message uses it.
	 */
	private CaManager ca;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realname_info_modify1_activity);
		initViews();
		AppLogger.d("支付密码状态为：" + AccountManager.getInstance().bInfo.getISHAVETRADEPWD());
		// Any other value, including null, shows the dialog. The PassGuard setup below still runs
		// either way.
		if (!"1".equals(AccountManager.getInstance().bInfo.getISHAVETRADEPWD())) {// 判断是否有支付密码
			try {
				CustomDialog dialog = new CustomDialog.Builder(RealnameInfoModify1Activity.this).setTitle("温馨提示")
						.setMessage("您还没有设置支付密码，是否去设置？").setNegativeButton("暂不设置", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Declining closes this screen, because it cannot be used without
								// a payment password.
								finish();
								overridePendingTransition(R.anim.push_rigt_out, R.anim.push_right_in);
							}
						}).setPositiveButton("去设置", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent(RealnameInfoModify1Activity.this, SetTradePwdActivity.class);
								startActivity(intent);
								switchPage();
							}

						}).create();
				dialog.show();
			} catch (Exception e) {
				AppLogger.e(e.toString());
			}
		}
		initPassGuard();

		// The handler is given to CaManager so it can post messages 0 and 1 back to this activity.
		ca = CaManager.getInstance(this, handler);
	}

	private void initViews() {
		((TextView) findViewById(R.id.title)).setText("提现信息修改");
		ed1 = (PassGuardEdit) findViewById(R.id.realname_info_modify1_activity_ed1);
		tv1 = (TextView) findViewById(R.id.realname_info_modify1_activity_tv1);
		btn1 = (Button) findViewById(R.id.realname_info_modify1_activity_btn1);
		imageBtn1 = (ImageButton) findViewById(R.id.realname_info_modify1_activity_imagebtn1);
		btn1.setOnClickListener(this);
		// The button stays disabled until the watcher sees six characters.
		btn1.setEnabled(false);
		imageBtn1.setOnClickListener(this);
		ed1.addTextChangedListener(ed1_watcher);
		ed1.setOnFocusChangeListener(ed1_Listener);
		tv1.setVisibility(View.GONE);
	}

	private void initPassGuard() {
		PassGuardEdit.setLicense("YOUR_PASSGUARD_LICENSE");// 为passguard设置密钥信息
		ed1.useNumberPad(true);
		ed1.setMaxLength(6);// 密码最大位数
		ed1.setLongClickable(false);// 设置长按无效
		ed1.setWatchOutside(true);
		ed1.setReorder(PassGuardEdit.KEY_CHAOS_SWITCH_VIEW);// 键盘乱序
		ed1.setInputRegex("[a-zA-Z0-9@_\\.]");// 设置字符输入范围
		// The keyboard must be initialised after all the settings above and before
		// StartPassGuardKeyBoard.
		ed1.initPassGuardKeyBoard();
		if (!ed1.isKeyBoardShowing()) {
			ed1.StartPassGuardKeyBoard();
		}
	}

	private TextWatcher ed1_watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// With the maximum length set to 6, only a full entry enables the button. For example,
			// 5 characters disables it, while 6 enables it and hides the keyboard.
			if (s.toString().length() < 6) {
				btn1.setEnabled(false);
			} else {
				btn1.setEnabled(true);
				if (ed1.isKeyBoardShowing()) {
					ed1.StopPassGuardKeyBoard();
				}
			}
			// Every edit hides the previous error message.
			tv1.setVisibility(View.GONE);
			if (TextUtils.isEmpty(s.toString())) {
				imageBtn1.setVisibility(View.GONE);
			} else {
				imageBtn1.setVisibility(View.VISIBLE);
			}
		}

	};

	private View.OnFocusChangeListener ed1_Listener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The clear button appears only while the field has focus and holds text.
			if (hasFocus && !TextUtils.isEmpty(ed1.getText().toString())) {
				imageBtn1.setVisibility(View.VISIBLE);
			} else {
				imageBtn1.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.realname_info_modify1_activity_imagebtn1:
			ed1.clear();
			break;
		case R.id.realname_info_modify1_activity_btn1:
			String pw = ed1.getMD5();
			// An empty hash shows a prompt and disables the button, and break leaves the switch
			// without signing.
			if (TextUtils.isEmpty(pw)) {
				tv1.setVisibility(View.VISIBLE);
				tv1.setText("请输入支付密码");
				btn1.setEnabled(false);
				break;
			}
			AppLogger.d("证书序列号为：" + AccountManager.getInstance().bInfo.getDATA_CERTNO());
			// signData pairs the certificate number with the password hash. A null result means
			// nothing can be sent, so the click simply ends.
			CertBean certBean = ca.signData(AccountManager.getInstance().bInfo.getDATA_CERTNO(), pw);
			if (certBean == null) {
				AppLogger.d("证书错误。。。");
				return;
			}
			checkPassword(certBean.getSign(), certBean);
			break;
		}
	}

	/**
	 * Sign goes to webJson as the request signature, while the JSON body carries the certificate
	 * bean's password, number and length fields.
	 */
	private void checkPassword(String Sign, CertBean certBean) {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("PAYPWD", certBean.getPAYPWD());
			json.put("DATA_CERTNO", certBean.getDATA_CERTNO());
			json.put("DATA_LENGTH", certBean.getDATA_LENGTH());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
			return;
		}

		JSONObject entity = WebJsonHelper.webJson(CommandBean.CHECK_PAY_PWD, json, Sign);
		// Progress is shown before queueing the request, and both callbacks dismiss it.
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				dismissProgress();
				try {
					String CAMSG = body.optString("CAMSG");
					// "00" means the password was accepted. The picture holders are emptied so the
					// next step starts with no earlier images.
					if ("00".equals(CAMSG)) {
						PaperworkPicture.getInstance().setID_FRONT("");
						PaperworkPicture.getInstance().setID_BACK("");
						PaperworkPicture.getInstance().setBANK_FRONT("");
						PaperworkPicture.getInstance().setHAND_IDCARD("");
						Intent intent = new Intent(RealnameInfoModify1Activity.this, RealnameInfoModify2Activity.class);
						intent.putExtra("TokenID", TokenID);
						startActivity(intent);
						RemoveActivity("RealnameInfoModify1Activity");
						switchPage();
					} else {
						// Any other code is handed to CaManager to handle.
						ca.checkCAMSG(CAMSG);
					}
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				// A request error shows the server message and disables the button until the next
				// edit to the field.
				tv1.setVisibility(View.VISIBLE);
				tv1.setText(ErrorMsg);
				btn1.setEnabled(false);
			}
		});
	}

	/**
	 * Built without an explicit Looper, so it runs on the thread that constructs the activity.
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
				String pwd = ed1.getMD5();
				AppLogger.e("Pwd length", "" + ed1.getLength());
				if (TextUtils.isEmpty(pwd)) {
					Toast.makeText(RealnameInfoModify1Activity.this, "请输入密码", Toast.LENGTH_LONG).show();
					ed1.requestFocus();
					break;
				}

				// Unlike the button path, this path requires exactly six characters. A wrong
				// length clears the field so the user re-enters it.
				if (ed1.getLength() != 6) {
					Toast.makeText(RealnameInfoModify1Activity.this, "请输入六位数字密码", Toast.LENGTH_LONG).show();
					ed1.clear();
					ed1.requestFocus();
					break;
				}
				CertBean certBean = ca.signData(AccountManager.getInstance().bInfo.getDATA_CERTNO(), ed1.getMD5());
				if (certBean == null) {
					AppLogger.d("证书错误。。。");
					// Returning here has the same effect as break, since nothing follows the
					// switch.
					return;
				}
				checkPassword(certBean.getSign(), certBean);
				break;
			}
		};
	};
}
