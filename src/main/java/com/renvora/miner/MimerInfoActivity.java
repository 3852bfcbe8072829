/*
 * Shows a merchant's small-business details and audit status, and puts a trade-password check in
 * front of the screen for editing them. onCreate reads the STATUS extra, and initViews sets the
 * status text from it. getUserInfos then fetches the record over SSL, stores the fields on the
 * shared AccountManager bInfo and fills the views, offering a retry dialog on error. Tapping
 * update needs a trade password to be set, then opens a PassGuard dialog; the six-digit entry is
 * signed by CaManager and sent by checkPassword. On CAMSG "00" it opens MimerApplyActivity1, and
 * the handler's case 1 repeats the same sign-and-check path.
 */
package com.renvora.miner;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.passguard.PassGuardEdit;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.MimerPicture;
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

public class MimerInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btnOk;
	private Button btnCancel;
	private Dialog mPassGuardDialog;

	private TextView tv1, tv2, tv6;
	/**
	 * Overwritten in onCreate; it picks the status text in initViews and whether the door picture
	 * is loaded after the fetch.
	 */
	private int mimerStatus = 1;
	/**
	 * Set only when the password dialog is built; the Toasts in the OK button and in handler case
	 * 1 use it, so those paths need showPassGuardDialog to have run first.
	 */
	private Context context;
	private PassGuardEdit ed1;
	private ImageButton imageBtn1;
	/**
	 * Prefix of the DOOR_PIC data URI, removed so the rest can be decoded as plain base64.
	 */
	private final String IMAGE_TITLE = "data:image/jpg;base64,";

	private LinearLayout layout_bg;
	private TextView tv_status; ///状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.small_business_state_layout);
		// A missing extra gives 0, which matches no branch in initViews, so the status text keeps
		// its layout default and the update button stays visible.
		mimerStatus = getIntent().getIntExtra("STATUS", 0);
		initViews();
		getUserInfos();
	}

	private void initViews() {
		tv1 = (TextView) findViewById(R.id.small_business_tv1);
		tv2 = (TextView) findViewById(R.id.small_business_tv2);
		tv6 = (TextView) findViewById(R.id.small_business_tv3);
		layout_bg = (LinearLayout) findViewById(R.id.mimer_bg);
		
		Button btn1 = (Button) findViewById(R.id.small_business_update);
		btn1.setOnClickListener(this);
		
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("小微信息");

		tv_status  = (TextView) findViewById(R.id.apply_mimer_status);
		//判断审核状态(1成功  2失败   3待审核)
		if (mimerStatus == 1) {
			tv_status.setText("您已成功开通小微商户");
			tv_status.setTextColor(getResources().getColor(R.color.biz_result_success));
		}else if (mimerStatus == 2) {
			tv_status.setText("很抱歉，您提交的资料有误，未能通过审核，请修改后重新提交审核。");
			tv_status.setTextColor(getResources().getColor(R.color.biz_result_fail));
		}else if (mimerStatus == 3) {
			tv_status.setText("您已申请开通小微商户，请等待审核。");
			// Only the pending state hides the update button, so an application under review
			// cannot be changed from here.
			btn1.setVisibility(View.GONE);
			tv_status.setTextColor(getResources().getColor(R.color.biz_result_freeze));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.small_business_update:
			// Only the string "1" counts as a trade password being set; any other value, empty
			// included, shows this prompt and returns before the modify confirmation.
			if(!"1".equals(AccountManager.getInstance().bInfo.getISHAVETRADEPWD())){
				try {
					CustomDialog dialogSet = new CustomDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage("您还没有设置支付密码，是否去设置？")
					.setNegativeButton("暂不设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							// Declining closes the whole screen, not just the dialog.
							finish();
							overridePendingTransition(
									R.anim.push_rigt_out, R.anim.push_right_in);
						}
					})
					.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							Intent intent = new Intent(MimerInfoActivity.this, SetTradePwdActivity.class);
							startActivity(intent);
							switchPage();
						}
					})
					.create();
					dialogSet.show();
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
				return;
			}
			CustomDialog dialog = new CustomDialog.Builder(this)
					.setTitle(getResources().getString(R.string.realname_wenxin_tishi))
					.setMessage("您确定要修改小微商户吗?")
					.setNegativeButton("暂不修改", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
					.setPositiveButton("确定修改", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// The confirm dialog is cancelled first so the password dialog does
							// not open on top of it.
							showPassGuardDialog(MimerInfoActivity.this);
						}
					}).create();
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			break;

		default:
			break;
		}
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfos() {
		// Progress is shown before the request and dismissed at the start of both callbacks.
		JSONObject entity = WebJsonHelper.webJson(CommandBean.MIMER_INFO,
				WebJsonHelper.UserJsonNoPWD());
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity,
				new VolleyCallBack() {

					@Override
					public void onResponse_Error(String RetCode, String ErrorMsg) {
						dismissProgress();
						// Any error response leads to the retry prompt instead of closing the
						// screen.
						tryAginUserInfos();
					}

					@Override
					public void onResponse_Body(final int CommandID, final String TokenID,
							final JSONObject body) throws JSONException {
						dismissProgress();
						try {
							// Values go onto the shared bInfo first and the views are filled from
							// it, so other screens see the same data; optString gives "" for a
							// missing key.
							AccountManager.getInstance().bInfo
									.setMIMER_STATUS(body.optString("STATUS"));
							AccountManager.getInstance().bInfo
									.setMIMER_STATUS_INFO(body
											.optString("STATUS_INFO"));
							AccountManager.getInstance().bInfo
									.setMIMER_NAME(body.optString("MER_NAME"));
							AccountManager.getInstance().bInfo
									.setMIMER_ADDRESS(body.optString("ADDRESS"));
							AccountManager.getInstance().bInfo
									.setMIMER_MCCCODE(body.optString("MCCCODE"));
							AccountManager.getInstance().bInfo
									.setMIMER_MCCNAME(body.optString("MCCNAME"));

							tv1.setText(AccountManager.getInstance().bInfo
									.getMIMER_NAME());
							tv2.setText(AccountManager.getInstance().bInfo
									.getMIMER_ADDRESS().trim());
							tv6.setText(AccountManager.getInstance().bInfo
									.getMIMER_MCCNAME());

							// Only an approved merchant (status 1) gets the door picture: the
							// base64 text is written to Constants.local_file + "MIMER_DOOR.JPG",
							// decoded back and used as the layout background. If GenerateImage
							// returns false the background stays as it was. Any exception here is
							// logged, leaving the views already filled.
							if (mimerStatus == 1) {
								MimerPicture.getInstance().setMIMER_DOOR(
										body.optString("DOOR_PIC").replaceFirst(IMAGE_TITLE,""));
								
								String roomStr = MimerPicture.getInstance()
										.getMIMER_DOOR()
										.replaceFirst(IMAGE_TITLE,"");
							
								
								if (ImageUtil.GenerateImage(roomStr,
										Constants.local_file + "MIMER_DOOR.JPG")) {
									Bitmap doorImg = BitmapFactory.decodeFile(Constants.local_file
											+ "MIMER_DOOR.JPG");
									Drawable doorDrawable = new BitmapDrawable(
											doorImg);
									layout_bg.setBackgroundDrawable(doorDrawable);
								}

							}
						} catch (Exception e) {
							AppLogger.e(e.toString());
						}
					}
				});
	}

	/**
	 * 获取信息失败，询问是否重新获取
	 */
	private void tryAginUserInfos() {
		// Confirming calls getUserInfos again, and each new failure brings this dialog back, so
		// retries continue for as long as the user keeps confirming.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("网络连接不稳定，是否重试一次？");
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getUserInfos();
								dialog.dismiss();
							}
						});
		builder.create().show();
	}

	/**
	 * Builds a new dialog on every call and reassigns btnOk, ed1 and imageBtn1 to its views; the
	 * text watcher, the focus listener and the handler all read these fields.
	 */
	private void showPassGuardDialog(Context context) {
		this.context = context;
		mPassGuardDialog = new Dialog(context,
				R.style.Pic_dialog_style);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_passguard, null);

		// Tapping outside does not close the dialog; only the cancel button does.
		mPassGuardDialog.setCanceledOnTouchOutside(false);

		btnOk = (Button) view.findViewById(R.id.btn_pass_guard_ok);

		btnCancel = (Button) view.findViewById(R.id.btn_pass_guard_cancel);

		ed1 = (PassGuardEdit) view.findViewById(R.id.passguardedit1);
		imageBtn1 = (ImageButton) view
				.findViewById(R.id.realname_info_modify1_activity_imagebtn1);

		ed1.addTextChangedListener(ed1_watcher);
		ed1.setOnFocusChangeListener(ed1_Listener);

		// Must run after ed1 is found, because it configures that view. CaManager gets this
		// activity's handler, so its messages arrive in handleMessage below.
		initPassGuard();
		ca = CaManager.getInstance(this, handler);
		btnCancel.setSelected(true);

		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getMD5 returns a digest of the secure entry. An empty digest means nothing was
				// typed, and a length other than 6 clears the field.
				final String pw = ed1.getMD5();
				AppLogger.e("Pwd length", ed1.getLength() + "");
				if (TextUtils.isEmpty(pw)) {
					Toast.makeText(context, "请输入支付密码", Toast.LENGTH_LONG).show();
					ed1.requestFocus();
					btnOk.setEnabled(true);
				} else if (TextUtils.isEmpty(pw)) {
					Toast.makeText(context, "请输入密码", Toast.LENGTH_LONG).show();
					ed1.requestFocus();
				} else if (ed1.getLength() != 6) {
					Toast.makeText(context, "请输入六位数字密码", Toast.LENGTH_LONG)
							.show();
					ed1.clear();
					ed1.requestFocus();
				} else {
					AppLogger.d("证书序列号为："
							+ AccountManager.getInstance().bInfo
									.getDATA_CERTNO());
					// Signs with the certificate number stored on bInfo and the digest. A null
					// result is only logged, so the dialog stays open with the entry kept.
					CertBean certBean = ca.signData(AccountManager
							.getInstance().bInfo.getDATA_CERTNO(), pw);
					if (certBean == null) {
						AppLogger.d("证书错误。。。");
					} else {
						checkPassword(certBean.getSign(), certBean);
					}
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				mPassGuardDialog.cancel();
			}
		});

		imageBtn1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ed1.clear();
			}
		});

		mPassGuardDialog.setContentView(view);
		mPassGuardDialog.show();
	}

	private TextWatcher ed1_watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// When the entry reaches six characters, the secure keyboard is closed if it is
			// showing.
			if (s.toString().length() < 6) {
				btnOk.setEnabled(true);
			} else {
				btnOk.setEnabled(true);
				if (ed1.isKeyBoardShowing()) {
					ed1.StopPassGuardKeyBoard();
				}
			}
			if (TextUtils.isEmpty(s.toString())) {
				imageBtn1.setVisibility(View.GONE);
			} else {
				imageBtn1.setVisibility(View.GONE);
			}
		}
	};

	private android.view.View.OnFocusChangeListener ed1_Listener = new android.view.View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus && !TextUtils.isEmpty(ed1.getText().toString()))
				imageBtn1.setVisibility(View.GONE);
			else {
				imageBtn1.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * The license is set on the class before ed1 is configured. The number pad, reordered keys and
	 * a maximum length of 6 match the six-digit check in the OK handler, and the keyboard is
	 * initialised last.
	 */
	private void initPassGuard() {
		String license = "YOUR_PASSGUARD_LICENSE";
		PassGuardEdit.setLicense(license);
		
		ed1.useNumberPad(true);
		ed1.setMaxLength(6);
		ed1.setLongClickable(false);
		ed1.setWatchOutside(true);
		ed1.setButtonPress(false);
		ed1.setButtonPressAnim(false);
		ed1.setReorder(PassGuardEdit.KEY_CHAOS_SWITCH_VIEW);
		ed1.requestFocus();
		ed1.initPassGuardKeyBoard();
		ed1.requestFocus();
	}

	// 检查支付密码
	private void checkPassword(final String Sign, CertBean certBean) {
		// The body carries the user name and the signed bean's PAYPWD, certificate number and data
		// length; the signature goes to webJson separately. A JSONException returns before any
		// request is made or progress is shown.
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
		final JSONObject entity = WebJsonHelper.webJson(CommandBean.CHECK_PAY_PWD,
				json, Sign);
		showProgress(this);

		VolleyHelper.getInstance().addSSLTask(entity,
				new VolleyCallBack() {

					@Override
					public void onResponse_Error(String RetCode, String ErrorMsg) {
						dismissProgress();
						AppLogger.d(RetCode + "--------------------<>");
						AppLogger.d(ErrorMsg + "--------------------<>");
						Toast.makeText(MimerInfoActivity.this, ErrorMsg,
								Toast.LENGTH_LONG).show();
						// On error the button is re-enabled and the entry cleared, so the user
						// types the password again.
						btnOk.setEnabled(true);
						ed1.clear();
					}

					@Override
					public void onResponse_Body(final int CommandID,
							final String TokenID, final JSONObject body) throws JSONException {
						dismissProgress();
						String CAMSG = body.optString("CAMSG");
						try {
							AppLogger.d(CAMSG
									+ "1-------------------------------------------->");
							// "00" dismisses the dialog, starts the apply screen, then removes
							// this activity by its class name. Any other code goes to
							// ca.checkCAMSG.
							if ("00".equals(CAMSG)) {
								Intent intent = new Intent(MimerInfoActivity.this,MimerApplyActivity1.class);
								mPassGuardDialog.dismiss();
								startActivity(intent);
								RemoveActivity("MimerInfoActivity");
								switchPage();
							} else {
								AppLogger.d(CAMSG
										+ "2-------------------------------------------->");
								ca.checkCAMSG(CAMSG);
							}
						} catch (Exception e) {
							AppLogger.e(e.toString());
							AppLogger.d(CAMSG
									+ "3-------------------------------------------->");
							AppLogger.d(e.toString());
						}
						AppLogger.d(CAMSG
								+ "4-------------------------------------------->");
					}
				});
	}

	private CaManager ca;
	/**
	 * Receives CaManager's messages. 0 shows a waiting toast; 1 means the certificate was obtained
	 * and reruns the OK button's checks on the current entry before signing. Other values are
	 * ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				toastShort("正在检测安全环境，请稍候...");
				break;
			case 1:
				AppLogger.d("cahs_out", "证书申请成功...");
				// Reads ed1, which exists only after showPassGuardDialog has run; the dialog's
				// context is used for the toasts below.
				final String pwd = ed1.getMD5();
				AppLogger.e("Pwd length", ed1.getLength() + "");

				if (TextUtils.isEmpty(pwd)) {
					Toast.makeText(context, "请输入密码", Toast.LENGTH_LONG).show();
					ed1.requestFocus();
				}else if (ed1.getLength() != 6) {
					Toast.makeText(context, "请输入六位数字密码", Toast.LENGTH_LONG).show();
					ed1.clear();
					ed1.requestFocus();
				}else{
					CertBean certBean = ca.signData(AccountManager.getInstance().bInfo
							.getDATA_CERTNO(), ed1.getMD5());
					if (certBean == null) {
						AppLogger.d("证书错误。。。");
					} else {
						checkPassword(certBean.getSign(),certBean);
					}
				}
				break;

			default:
				break;
			}
		}
	};
}
