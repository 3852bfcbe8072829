/*
 * Bottom-anchored dialog that collects a trade password through PasswordView and its virtual
 * keyboard. When input completes, the password is AES-encrypted with a key chosen by the mode,
 * Base64-encoded and handed to the listener. Any close control clears the entered digits and
 * dismisses the dialog without a callback. setmMode must be called before input finishes for the
 * jlcard key to apply.
 */
package com.renvora.mpos.view.keybord;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.prisator.connect.utils.AESUtils;
import com.renvora.mpos.R;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.util.Base64Util;
import com.prisator.http.download.utils.MD5Util;
import com.renvora.mpos.view.keybord.listener.OnPasswordInputFinish;
import com.renvora.mpos.view.keybord.listener.PopTradePasswordReturnkListener;

/** 
 * @Description 输入交易密码弹窗
 */
public class PopEnterTradePassword extends Dialog {

	/**
	 * These are the mode values compared in encryiptPwd; any mode other than MODE_JLCARD uses the
	 * default key.
	 */
	public static String MODE_DEFAULT = "prisator"; // 默认模式
	public static String MODE_JLCARD = "jlcard";

	private Activity mContext;
	private PopTradePasswordReturnkListener returnkListener;
	private View mMenuView;
	private PasswordView pwdView;
	private String pwd = "";

	private String mMode = MODE_DEFAULT;

	public PopEnterTradePassword(Activity context,
			PopTradePasswordReturnkListener listener) {
		super(context, R.style.TradePassDialog);
		mContext = context;
		returnkListener = listener;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mMenuView = inflater.inflate(R.layout.pop_enter_password, null);
		setContentView(mMenuView);

		pwdView = (PasswordView) mMenuView.findViewById(R.id.pwd_view);
		// Starts from an empty entry and hides the activity's soft keyboard so only the virtual
		// keyboard takes input.
		pwdView.removeAllPassword();
		hideKeyboard(mContext);

		pwdView.setOnFinishInput(new OnPasswordInputFinish() {
			@Override
			public void inputFinish(String psw) {
				encryiptPwd(psw); // 回调
			}
		});

		pwdView.getImgCancel().setOnClickListener(closeListener);
		pwdView.getVirtualKeyboardView().getLayoutBack()
				.setOnClickListener(closeListener);
		pwdView.getTvForgetPassword().setOnClickListener(closeListener);
	}

	/**
	 * Shared by the cancel icon, the keyboard's back area and the forget-password text, so each
	 * one just clears the entry and closes.
	 */
	View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pwdView.removeAllPassword();
			dismiss();
		}
	};

	public void setmMode(String mMode) {
		this.mMode = mMode;
	}

	/**
	 * 密码加密
	 */
	private void encryiptPwd(String pwdParam) {
		// The MD5 is only checked for emptiness; the value encrypted below is the raw input.
		pwd = MD5Util.md5(pwdParam);
		String enpwd = "";
		try {
			if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(mContext, "请输入密码", Toast.LENGTH_LONG).show();
			} else {
				if (MODE_JLCARD.equals(mMode)) {
					enpwd = Base64Util.byteToBaseString(AESUtils.encrypt(
							AppConfig.jlcardAesKey().getBytes(),
							pwdParam.getBytes()));
				} else {
					enpwd = Base64Util.byteToBaseString(AESUtils.encrypt(
							AppConfig.aesKey().getBytes(),
							pwdParam.getBytes()));
				}
			}
		} catch (Exception e) {
		}
		// 清除
		pwdView.removeAllPassword();
		// The entry is cleared and the dialog closed on every path, including the empty-hash toast
		// and an encryption exception; an empty result then goes to passwordReturnErr instead of
		// passwordReturn.
		dismiss();
		if (!TextUtils.isEmpty(enpwd)) {
			returnkListener.passwordReturn(enpwd); // 回调
		} else {
			returnkListener.passwordReturnErr("加密数据异常"); // 回调
		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard(Activity activity) {
		// Nothing is hidden while the activity is finishing.
		if (activity.isFinishing()) {
			return;
		}
		if (activity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	@Override
	public void show() {
		super.show();
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.gravity = Gravity.BOTTOM;
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// FLAG_SECURE keeps the password dialog out of screenshots and non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		// Attributes are applied after showing so the dialog spans the full width at the bottom
		// with no decor padding.
		getWindow().setAttributes(wl);
	}
}
