/*
 * Lets the user repay a credit card. It shows the card passed in through the Intent and reads an
 * amount in yuan. Once the agreement box is ticked, it opens a secure-keyboard dialog for the
 * six-digit payment password. The password's MD5 is signed through CaManager with the account's
 * certificate number, and ForPay sends the card number, the amount in fen and the signed fields as
 * an SSL request; a success response opens RepayFinishActivity. initPassGuardDialog creates the
 * dialog, the password field and CaManager together, so the handler and the button code depend on
 * it having run.
 */
package com.renvora.repaycreditcard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.MethodUtiles;
import com.renvora.view.CustomDialogNotiMoreMsg;

import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 还款的首页面
 */
public class RepayActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = RepayActivity.class.getSimpleName();
	private EditText mEditText;
	private Button mOK;
	private LinearLayout mCardlayout;
	private CheckBox mCheckBox;
	private TextView mTvBank;// 银行卡
	private ImageView mBankImage;
	private TextView mCardNum;
	private Context mContext;

	/**
	 * Assigned in initPassGuardDialog and used for signing on both the confirm-button path and the
	 * handler path.
	 */
	private CaManager ca;
	/**
	 * Created in initPassGuardDialog; the handler, the watcher and the dismiss listener all read
	 * it, so they depend on the dialog having been built.
	 */
	private PassGuardEdit ed1;

	private ImageButton imageBtn1; // 右边小X按钮
	private Button btnOk;
	private Button btnCancel;
	// 用户定义数据区
	String showCardNUm;// 显示卡号
	String cardnum;// 卡号
	String bankcode;
	String bankname;
	String holdername;// 持卡人
	String remind;// 备注

	private static final int MSG_INIT_PASSGUARDDIALOG = 0x65;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay_layout);
		mContext = this;
		initView();

		Intent intent = getIntent();
		remind = intent.getStringExtra("remind");
		cardnum = intent.getStringExtra("cardnum");
		showCardNUm = intent.getStringExtra("showcardnum");
		bankcode = intent.getStringExtra("bankcode");
		bankname = intent.getStringExtra("bankname");
		holdername = intent.getStringExtra("holdername");
		setView(bankcode, bankname, showCardNUm);
		// Builds the password dialog 200 ms after creation on the main-thread handler. The null
		// check avoids a second build if showPassGuardDialog got there first, and onDestroy
		// removes this callback if the activity closes before it runs.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mPassGuardDialog == null) {
					initPassGuardDialog();
				}
			}
		}, 200);
	}

	/**
	 * The more icon opens a notice dialog with the repay_notice text; the card row and the confirm
	 * button are routed through onClick below.
	 */
	private void initView() {
		((TextView) findViewById(R.id.title)).setText("信用卡还款");
		ImageView mMore = (ImageView) findViewById(R.id.more);
		mMore.setImageResource(R.drawable.more_tips);
		mMore.setVisibility(View.VISIBLE);
		mMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CustomDialogNotiMoreMsg.Builder builder = new CustomDialogNotiMoreMsg.Builder(
						mContext);
				builder.setMessage(mContext.getResources().getString(
						R.string.repay_notice));
				builder.setTitle("还款说明");
				builder.setPositiveButton(getResources().getString(R.string.ensure),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});

		mTvBank = (TextView) findViewById(R.id.tv_bank);
		mCheckBox = (CheckBox) findViewById(R.id.fuwu_book_cb);
		mCardNum = (TextView) findViewById(R.id.tv_card_num);
		mBankImage = (ImageView) findViewById(R.id.image_banklogo);
		mOK = (Button) findViewById(R.id.verification_check_btn);
		mEditText = (EditText) findViewById(R.id.edit_money);
		mCardlayout = (LinearLayout) findViewById(R.id.cardlayout);
		mOK.setOnClickListener(this);
		mCardlayout.setOnClickListener(this);
		mEditText.setTextColor(Color.BLACK);
	}

	@Override
	public void onBack(View v) {
		finish();
	}

	private void setView(String bankcode, String bankname, String showCardnum) {
		mTvBank.setText(bankname);
		mCardNum.setText(showCardnum);
		Bitmap image = null;
		// An empty code skips the asset lookup. A missing file throws IOException, and an
		// undecodable one leaves decodeStream returning null; both cases end with the default
		// bank_yl logo below.
		if (!TextUtils.isEmpty(bankcode)) {
			try {
				InputStream in = mContext.getAssets().open(
						"icon_bank/bank_" + bankcode + ".png");
				try {
					image = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (image == null) {
			mBankImage.setImageResource(R.drawable.bank_yl);
		} else {
			mBankImage.setImageBitmap(image);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears pending callbacks, including the delayed dialog build from onCreate, so none of
		// them runs against a destroyed activity. A showing dialog is dismissed so its window does
		// not outlive the activity.
		handler.removeCallbacksAndMessages(null);
		if (mPassGuardDialog != null && mPassGuardDialog.isShowing()) {
			mPassGuardDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the settings screen with request code 1003; onActivityResult reads back the note
		// when that screen returns result code 110.
		case R.id.cardlayout:
			Intent intent = new Intent(this, RepaySettingActivity.class);
			intent.putExtra("remind", remind);
			intent.putExtra("cardnum", cardnum);// 卡号

			intent.putExtra("holdername", holdername);
			startActivityForResult(intent, 1003);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.verification_check_btn:
			String s = mEditText.getText().toString();// 金额
			// getAmount yields a 12-digit fen string, so "12.5" becomes 000000001250 and parses to
			// 1250. Text that fails to parse yields twelve zeros and hits the zero check.
			Long amount = Long.parseLong(getAmount(s.toString()));
			if (amount == 0) {
				toastShort("输入金额不能为0");
				return;
			}
			String str_money = Long.toString(amount);
			// The agreement checkbox must be ticked before any password is asked for.
			if (TextUtils.isEmpty(str_money) || !mCheckBox.isChecked()) {
				toastShort("请选中我已阅读还款协议");
				return;
			}
			if (!MethodUtiles.isSetPwd(this)) {
				//如果没有设置支付密码就显示加密键盘
				showPassGuardDialog();
			}
			break;
		}
	}

	private void showPassGuardDialog() {
		// Builds the dialog on demand if the delayed build from onCreate has not run yet.
		if (mPassGuardDialog == null) {
			initPassGuardDialog();
		}
		mPassGuardDialog.show();
	}

	private Dialog mPassGuardDialog; // 输入支付密码的弹出框

	private void initPassGuardDialog() {
		mPassGuardDialog = new Dialog(this, R.style.Pic_dialog_style);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_passguard, null);
		mPassGuardDialog.setCanceledOnTouchOutside(false);
		// Clearing on every dismiss, including cancel and a successful payment, keeps a typed
		// password from being reused the next time the dialog opens.
		mPassGuardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				ed1.clear();
			}
		});
		btnOk = (Button) view.findViewById(R.id.btn_pass_guard_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取密码并判断密码的有效性，如长度是否为0，是否不足6位
				String pw = ed1.getMD5();// 获取密码的md5值
				// getMD5 is empty when nothing was typed; the length check then requires exactly
				// six digits, matching setMaxLength(6).
				if (TextUtils.isEmpty(pw)) {
					toastShort("请输入支付密码");
					ed1.requestFocus();
				} else if (ed1.getLength() != 6) {
					toastShort("请输入6位数字密码");
					ed1.requestFocus();
				} else {
					LogUtil.d(TAG, "证书序列号为：" + AccountManager.getInstance().bInfo.getDATA_CERTNO());
					// The certificate number comes from the logged-in account. A null result means
					// signing failed, and the dialog stays open with only a log entry.
					CertBean certBean = ca.signData(AccountManager
							.getInstance().bInfo.getDATA_CERTNO(), pw);
					if (certBean == null) {
						LogUtil.d(TAG, "证书错误。。。");
					} else {
						String s = mEditText.getText().toString();// 金额
						// The amount is re-read from the field at confirm time and converted
						// again, so ForPay receives the unpadded fen value, for example "1250" for
						// 12.50.
						Long amount = Long.parseLong(getAmount(s.toString()));
						if (amount == 0) {
							return;
						}
						String str_money = Long.toString(amount);
						ForPay(certBean.getSign(), cardnum,
								str_money, certBean);
					}
				}
			}
		});
		btnCancel = (Button) view.findViewById(R.id.btn_pass_guard_cancel);
		btnCancel.setSelected(true);
		btnCancel.setOnClickListener(new View.OnClickListener() {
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
		// Keyboard setup needs ed1, so it follows the findViewById above. CaManager is given this
		// activity's handler, which is where messages 0 and 1 are processed.
		initPassGuard();
		ca = CaManager.getInstance(this, handler);
		mPassGuardDialog.setContentView(view);
	}

	private void initPassGuard() {
		// The licence is set before initPassGuardKeyBoard runs at the end of this method, after
		// all other keyboard options are applied.
		PassGuardEdit.setLicense("ZUcycmJIdEFBK1kxUrdCEobmNFDKDkyAVzKLWP5tulF1iGLaKyZYr4KsGBEYaDIFSXRoHN7DPjhIQ2iJRHb0GZT9As5gSAlGHpBCJfwAX6WOpovCX2npKOYFO557fAATTYH2B6S1FBpgLEwExpZRU9BjOMxZBDPNfVNTBYd2dH8dSbabmEMHQrGrQ931T7f8MchkiHqvmJHHjkauLHFUToVKDTzciMq5tVIYGEydsLLaYpPhOjB1jZZlCuHklt7yoQM8UbpsmTAup2PxTMD0MrPxr92cr2j6BNMpfK7qjI6qTe5gSgGudQf4qqIiFCG3LhPft8drqGsdUWqzvTmnsLXimp3pBuI1");
		ed1.useNumberPad(true); // 设置为数字键盘
		ed1.setMaxLength(6); // 支付密码为6位
		ed1.setLongClickable(false); // 禁止长按操作
		ed1.setWatchOutside(true);
		ed1.setButtonPress(false); // 禁用按键点击效果
		ed1.setButtonPressAnim(false); // 禁用按键点击动画
		ed1.setReorder(PassGuardEdit.KEY_CHAOS_SWITCH_VIEW);
		ed1.requestFocus(); // 获得焦点
		ed1.initPassGuardKeyBoard();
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
			// Hides the secure keyboard once the sixth digit is entered, which is the maximum set
			// in initPassGuard.
			if (6 == s.toString().length()) {
				ed1.StopPassGuardKeyBoard();
			}
		}
	};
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

	/**
	 * Handles messages on the main thread. Message 1 repeats the confirm-button checks and signing
	 * using the password currently in ed1, so it needs the dialog to have been built first.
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
				
				String Pwd = ed1.getMD5();
				AppLogger.e("Pwd length", ed1.getLength() + "");
				if (TextUtils.isEmpty(Pwd)) {
					Toast.makeText(RepayActivity.this, "请输入密码",
							Toast.LENGTH_LONG).show();
					ed1.requestFocus();
				} else {
					if (ed1.getLength() != 6) {
						Toast.makeText(RepayActivity.this, "请输入六位数字密码",
								Toast.LENGTH_LONG).show();
						// Unlike the confirm button, this path also clears a password of the wrong
						// length.
						ed1.clear();
						ed1.requestFocus();
					} else {
						CertBean certBean = ca.signData(AccountManager
								.getInstance().bInfo.getDATA_CERTNO(), ed1
								.getMD5());
						if (certBean == null) {
							AppLogger.d("证书错误。。。");
						} else {
							String s = mEditText.getText().toString();// 金额
							Long amount = Long.parseLong(getAmount(s.toString()));
							if (amount == 0) {
								return;
							}
							String str_money = Long.toString(amount);
							ForPay(certBean.getSign(), cardnum, str_money,
									certBean);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 110 carries a new note; any other result keeps the previous remind.
		if (resultCode == 110) {
			remind = data.getStringExtra("remind");// 备注
		}
	}

	/**
	 * 还款请求指令
	 * 
	 * @param Sign
	 *            签名
	 * @param num
	 *            卡号
	 * @param amount
	 *            金额
	 * @param certBean
	 *            证书签名结果
	 */
	private void ForPay(String Sign, String num, String amount,
			CertBean certBean) {
		// A JSONException returns before the progress indicator is shown, so nothing needs to be
		// dismissed.
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("CARDNO", num);// 发送卡号
			json.put("AMOUNT", amount);// 发送金额
			json.put("PAYPWD", certBean.getPAYPWD());// 支付密码
			json.put("DATA_CERTNO", certBean.getDATA_CERTNO());// 证书
			json.put("DATA_LENGTH", certBean.getDATA_LENGTH());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
			return;
		}
		// The payload is wrapped with the credit-card payment command id and the signature
		// produced by CaManager.
		final JSONObject entity = WebJsonHelper.webJson(CommandBean.PAYMENT_CREDIT_CARD,
				json, Sign);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				// On an error the password dialog stays open so the user can retry, and the
				// server's message is shown as it is.
				dismissProgress();
				toastShort(ErrorMsg);
				AppLogger.d("1333333---------------->");

			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				// Dismissing the dialog fires the listener that clears ed1 before the finish
				// screen starts.
				mPassGuardDialog.dismiss();
				AppLogger.d("1234---------------->" + body.toString());
				// Formats the typed text rounded the same way as the fen amount that was sent, e.g.
				// "12.5" -> "12.50".
				String total = formatAmunt(
						getAmount(mEditText.getText().toString()));

				String msg = body.optString("MESSAGE");
				Intent intent = new Intent(mContext, RepayFinishActivity.class);
				intent.putExtra("cardnum", cardnum);// 卡号
				intent.putExtra("holdername", holdername);// 持卡人
				intent.putExtra("bankname", bankname);
				intent.putExtra("msg", msg);
				intent.putExtra("total", total);
				mContext.startActivity(intent);
				RepayActivity.this.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

	}

	/**
	 * 将以分为单位的金额格式化为两位小数的元
	 */
	private String formatAmunt(String money) {
		// Expects a fen string such as the output of getAmount: "000000001250" gives 1250 / 100 =
		// 12.5, printed as "12.50". Empty input goes straight to "0.00".
		if (TextUtils.isEmpty(money)) {
			money = "0.00";
		} else {
			Double dd = Double.valueOf(money) / 100;
			money = String.format("%.02f", dd);
		}
		return money;
	}

	/**
	 * 获取金额
	 * @param amount 转账金额
	 * @return 以分为单位、补零到12位的金额
	 */
	public String getAmount(String amount) {
		// Returned when parsing throws, for example on non-numeric text; callers parse it to 0.
		String amt = "000000000000";
		try {
			// Empty input is treated as zero, which formats to ".00", becomes "00" and is padded
			// to twelve zeros.
			if (TextUtils.isEmpty(amount)) {
				amount = "0.00";
			}
			double am = Double.parseDouble(amount);
			// Locale.US fixes the decimal separator as a point so the replace below finds it. The
			// pattern drops the leading zero, so 0.5 formats as ".50" and ends up as "50".
			DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
			df.setRoundingMode(RoundingMode.HALF_DOWN);
			amount = df.format(am);
			if (amount.indexOf(".") > -1) {
				amount = amount.replace(".", "");
			}
			int len = amount.length();
			String str = "";
			// Left-pads to 12 digits: "1250" has length 4, so 8 zeros are added. A value of 12 or
			// more digits is returned without padding.
			for (int i = 0; i < (12 - len); i++) {
				str += "0";
			}
			amt = str + amount;
		} catch (Exception e) {
		}
		return amt;
	}
}
