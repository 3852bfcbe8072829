/*
 * Lets a user link a third-party sign-in, whose token response arrives in the launching intent
 * under "data", to an account, either with an account name and password or with a phone number and
 * SMS code. Clicks and mode switches go to a BindAccountPresenter built in initData, and the
 * presenter reports back through showMsg and showSendSmsResult. Any bind or send click needs
 * initData to have created mPresenter first. initView sets up the tappable registration hint and
 * the custom password keyboard, and each resume hides the system soft keyboard after a short
 * delay.
 */
package com.renvora.mpos.ui.bindaccount;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.prisator.connect.utils.AESUtils;
import com.prisator.keyboard.ClearEditText;
import com.prisator.keyboard.KeyboardUtil;
import com.prisator.keyboard.SafeEditText;
import com.renvora.mpos.R;
import com.renvora.mpos.base.BaseTitleActivity;
import com.renvora.mpos.bean.response.AccessTokenResponse;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.util.Base64Util;
import com.renvora.mpos.util.ToastUtils;
import com.renvora.mpos.view.CountDownTextView;
import com.renvora.mpos.webview.H5Activity;
import com.renvora.mpos.weex.WXPageActivity;
import com.renvora.mpos.weex.constant.WxConstants;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class BindThirdAccountActivity extends BaseTitleActivity implements BindAccountContact.View {
	@BindView(R.id.et_name)
	EditText et_name;
	@BindView(R.id.et_pwd)
	SafeEditText et_pwd;
	
	@BindView(R.id.et_name_sms)
	EditText et_name_sms;
	@BindView(R.id.et_sms)
	ClearEditText et_sms;
	@BindView(R.id.tv_get_smg_code)
	CountDownTextView tv_get_smg_code;
	
	@BindView(R.id.im_login_type)
	ImageView im_login_type;
	@BindView(R.id.tv_regist_hint)
	TextView tv_regist_hint;
	@BindView(R.id.layout_bind_account_with_sms)
	View layout_bind_account_with_sms;
	@BindView(R.id.layout_bind_account_with_pwd)
	View layout_bind_account_with_pwd;
	@BindView(R.id.root_view)
	RelativeLayout rootView;
	
	BindAccountPresenter mPresenter;
	/**
	 * Third-party token response read from the intent; its platform chooses the icon, and it is
	 * passed to the presenter's constructor.
	 */
	AccessTokenResponse data;
	private KeyboardUtil keyboardUtil;
	
	@Override
	public int getResourceId() {
		return R.layout.activity_bind_third_account;
	}
	
	@Override
	public int getTitleStr() {
		return R.string.title_bind_login;
	}
	
	@Override
	public void initView() {
		initTextHintForRegist();
		
		initSafeKeyBoard();
		
	}
	
	private void initSafeKeyBoard() {
		// The keyboard is attached to rootView, with et_pwd registered as the secure field and
		// et_name as an ordinary one, using the letter input type; the password is capped at 20
		// characters.
		keyboardUtil = new KeyboardUtil(this, rootView, null);
		keyboardUtil.setOtherEdittext(et_name);
		keyboardUtil.setSafeEdittext(et_pwd);
		keyboardUtil.setInputType(KeyboardUtil.INPUTTYPE_ABC);
		et_pwd.setMaxLength(20);
	}
	
	@Override
	public void initData() {
		data = getIntent().getParcelableExtra("data");
		// Without the parcelable nothing can be bound, so the screen shows an error toast and
		// closes; the return also skips creating the presenter.
		if (data == null) {
			ToastUtils.showToast("绑定数据错误");
			finish();
			return;
		}
		// Matching uses exact lowercase platform strings; any other value, null included, leaves
		// whatever icon the layout supplies.
		if ("weixin".equals(data.getPlatform())) {
			im_login_type.setImageResource(R.drawable.gl_icon_wechat);
		} else if ("qq".equals(data.getPlatform())) {
			im_login_type.setImageResource(R.drawable.gl_icon_qq);
		} else if ("alipay".equals(data.getPlatform())) {
			im_login_type.setImageResource(R.drawable.gl_icon_alipay);
		}
		mPresenter = new BindAccountPresenter(this, this, data);
	}
	
	@OnClick(R.id.btn_login)
	public void login() {
		// The secure field's text is AES-encrypted with the configured app key and then
		// Base64-encoded, so the presenter gets the account name plus the encoded ciphertext
		// rather than the typed password.
		byte[] encryptedPassword = AESUtils.encrypt(AppConfig.aesKey().getBytes(), et_pwd.getValue().getBytes());
		String encryptPwd = Base64Util.byteToBaseString(encryptedPassword);
		mPresenter.bindWithPwd(et_name.getText().toString(), encryptPwd);
	}
	
	@OnClick(R.id.btn_login_sms)
	public void smsLogin() {
		mPresenter.bindWithSms(et_name_sms.getText().toString(), et_sms.getText().toString());
	}
	
	@OnClick(R.id.tv_get_smg_code)
	public void sendSmsCode() {
		mPresenter.sendSms(et_name_sms.getText().toString());
	}
	
	@OnClick(R.id.ll_auth_with_account)
	public void showBindWithAccount() {
		layout_bind_account_with_sms.setVisibility(View.GONE);
		layout_bind_account_with_pwd.setVisibility(View.VISIBLE);
		// Copies the number from the SMS form into the account field so switching modes keeps what
		// was typed; showBindWithSms copies the other way.
		et_name.setText(et_name_sms.getText().toString());
	}
	
	@OnClick(R.id.ll_auth_with_sms)
	public void showBindWithSms() {
		layout_bind_account_with_sms.setVisibility(View.VISIBLE);
		layout_bind_account_with_pwd.setVisibility(View.GONE);
		et_name_sms.setText(et_name.getText().toString());
	}
	
	@OnClick(R.id.btn_forget_pwd)
	public void forgetPwd() {
		WXPageActivity.newInstance(this, WxConstants.FORGET_PWD_PAGE);
	}
	
	private void initTextHintForRegist() {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// Character positions in this text fix the span ranges below: the first bracketed title
		// runs from index 23 (《) to 32 (》), so its spans use 23..33 with an exclusive end; index
		// 33 is the 、 separator, and the second title fills 34 to 41, giving 34..42. Changing the
		// text means recounting these offsets.
		ssb.append("若手机号未注册，将直接注册账号。注册即视为同意《立刷用户服务协议》、《立刷隐私政策》");
		ClickableSpan jlspan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				H5Activity.newInstance(BindThirdAccountActivity.this, "http://static.payapp.example/mpos/h5/agreement.html", null);
			}
		};
		ssb.setSpan(jlspan, 23, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// Paints the title blue and turns the underline off after the parent has set the colour,
		// so the link shows as plain coloured text.
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.font_blue)) {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}
		};
		ssb.setSpan(colorSpan, 23, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		ClickableSpan jlspan2 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				H5Activity.newInstance(BindThirdAccountActivity.this, "https://s.payapp.example/privacy-policy.html", null);
			}
		};
		ssb.setSpan(jlspan2, 34, 42, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.font_blue)) {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}
		};
		ssb.setSpan(colorSpan2, 34, 42, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// The transparent highlight hides the pressed-link background, and LinkMovementMethod is
		// what passes taps on to the ClickableSpans; without it the titles would not respond.
		tv_regist_hint.setHighlightColor(getResources().getColor(android.R.color.transparent));
		tv_regist_hint.setMovementMethod(LinkMovementMethod.getInstance());
		tv_regist_hint.setText(ssb);
	}
	
	@Override
	public void showMsg(String msg) {
		ToastUtils.showToast(msg);
	}
	
	@Override
	public void showSendSmsResult(boolean isSuccess) {
		// On success the button counts down 60 seconds in grey, each tick writing the remaining
		// value followed by 秒后申请 (a zero tick leaves the text as it is), and onFinish restores the
		// blue default label.
		if (isSuccess) {
			tv_get_smg_code.startCountDown(60, TimeUnit.SECONDS);
			tv_get_smg_code.setTextColor(getResources().getColor(R.color.font_gray));
			tv_get_smg_code.setOnCountDownTickListener(new CountDownTextView.OnCountDownTickListener() {
				@Override
				public void onTick(long time) {
					if (time > 0) {
						tv_get_smg_code.setText(time + "秒后申请");
					}
				}
			}).setOnCountDownFinishListener(new CountDownTextView.OnCountDownFinishListener() {
				@Override
				public void onFinish() {
					tv_get_smg_code.setTextColor(getResources().getColor(R.color.font_blue));
					tv_get_smg_code.setNormalText(getString(R.string.get_sms_code));
				}
			});
		} else {
			// On failure no countdown starts: the default label and colour come back, and the
			// button is enabled again so the user can retry.
			tv_get_smg_code.setTextColor(getResources().getColor(R.color.font_blue));
			tv_get_smg_code.setNormalText(getString(R.string.get_sms_code));
			tv_get_smg_code.setEnabled(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Waits 500 ms before hiding the keyboard; RxJava's delay emits on its computation
		// scheduler by default, so hideSoftKeyBoard runs there and not on the main thread.
		Observable.just(0).delay(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Integer>() {
			@Override
			public void accept(Integer integer) throws Exception {
				hideSoftKeyBoard();
			}
		});
	}
	
	private void hideSoftKeyBoard() {
		try {
			View view = getCurrentFocus();
			InputMethodManager manager =
					(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// With nothing focused or no input service, there is no window token to hide the
			// keyboard from.
			if (view == null || manager == null) {
				return;
			}
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
			//ignore;
		}
	}
}
