/*
 * Shows a top-aligned dialog holding a PassGuard PIN field on the library's number pad, and passes
 * the entered PIN on as AES ciphertext. Both constructors set up the window, load the layout and
 * then call initView, which configures the field and routes both buttons to onClick. On confirm,
 * the ciphertext goes to the caller's Handler as message 23 for IC cards or 22 otherwise. On
 * cancel, an error InputPwdResult is posted to EventBus and message 25 is sent to the Handler.
 */
package com.renvora.businessdeal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.passguard.PassGuardEdit;

import com.dorvovan.libpboc.Status;
import com.dorvovan.libpboc.callback.InputPwdResult;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;

import de.greenrobot.event.EventBus;

public class PassGuardPinBoardDialog extends Dialog implements
		View.OnClickListener {
	private Button btn_ok;
	private Button btn_cancel;
	private Context context;
	private PassGuardEdit edit_pwd;
	private String pwd;
	private String remark = "";
	private String txAmt;
	private String oderType;
	private Handler handler;
	private boolean isIcCard;
	private String tokenID;

	/**
	 * For callers that get the result through a Handler; isIcCard decides which message code
	 * carries the ciphertext.
	 */
	public PassGuardPinBoardDialog(Activity context, boolean isIcCard,
			String txAmt, String remark, Handler handler) {
		super(context, R.style.Base_Theme_AppCompat_Light_Dialog);
		// Android accepts window features only before content is set, so both constructors request
		// them ahead of setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.setContentView(R.layout.dialog_passguard);
		setCanceledOnTouchOutside(false);
		// remark must be assigned before initView runs, because initView passes it to setCipherKey
		// as the key used to encrypt the PIN.
		this.context = context;
		this.isIcCard = isIcCard;
		this.txAmt = txAmt;
		this.remark = remark;
		this.handler = handler;
		initView();
	}

	/**
	 * Stores no Handler and no IC-card flag, so handler stays null and isIcCard false. Cancel then
	 * only posts to EventBus, and confirm only dismisses.
	 */
	public PassGuardPinBoardDialog(Context context, String oderType,
			String cardNum, String txAmt, String remark) {
		super(context, R.style.Base_Theme_AppCompat_Light_Dialog);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.setContentView(R.layout.dialog_passguard);
		setCanceledOnTouchOutside(false);
		this.context = context;
		this.oderType = oderType;
		this.txAmt = txAmt;
		this.remark = remark;
		initView();
	}

	private void toastShort(String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}

	private void initView() {
		edit_pwd = (PassGuardEdit) findViewById(R.id.passguardedit1);
		TextView textview = (TextView) findViewById(R.id.textview);
		textview.setText("请输入卡密码");

		PassGuardEdit
				.setLicense("ZUcycmJIdEFBK1kxUrdCEobmNFDKDkyAVzKLWP5tulF1iGLaKyZYr4KsGBEYaDIFSXRoHN7DPjhIQ2iJRHb0GZT9As5gSAlGHpBCJfwAX6WOpovCX2npKOYFO557fAATTYH2B6S1FBpgLEwExpZRU9BjOMxZBDPNfVNTBYd2dH8dSbabmEMHQrGrQ931T7f8MchkiHqvmJHHjkauLHFUToVKDTzciMq5tVIYGEydsLLaYpPhOjB1jZZlCuHklt7yoQM8UbpsmTAup2PxTMD0MrPxr92cr2j6BNMpfK7qjI6qTe5gSgGudQf4qqIiFCG3LhPft8drqGsdUWqzvTmnsLXimp3pBuI1");
		edit_pwd.setCipherKey(remark);
		edit_pwd.setHint("请输入卡密码");
		edit_pwd.useNumberPad(true);

		// This cap of 12 matches the upper bound checked in onClick, so in practice only the lower
		// bound of 4 can reject a typed PIN.
		edit_pwd.setMaxLength(12);// 最大长度为12
		edit_pwd.setLongClickable(false);

		edit_pwd.setWatchOutside(true);
		edit_pwd.setButtonPress(false);
		edit_pwd.setButtonPressAnim(false);

		edit_pwd.setReorder(PassGuardEdit.KEY_CHAOS_SWITCH_VIEW);
		edit_pwd.initPassGuardKeyBoard();

		// 设置密码输入框获取焦点
		edit_pwd.requestFocus();
		btn_ok = (Button) findViewById(R.id.btn_pass_guard_ok);
		btn_cancel = (Button) findViewById(R.id.btn_pass_guard_cancel);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_cancel.setSelected(true);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setGravity(Gravity.TOP);
		LogUtil.e("currentThread:"+Thread.currentThread().getName());

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_pass_guard_cancel:
			// Posted before the Handler message and the dismissal, so EventBus subscribers hear of
			// the cancel even when no Handler was given.
			EventBus.getDefault().post(new InputPwdResult(Status.ERROR));
			// 取消输入密码
			if (handler != null) {
				handler.obtainMessage(25)
						.sendToTarget();
			}
			if (isShowing()) {
				dismiss();
			}
			break;
		case R.id.btn_pass_guard_ok:

			// The length check applies only when a ciphertext came back. For example, a 3-digit
			// entry is rejected, the field is cleared, and the dialog stays open for another try.
			pwd = edit_pwd.getAESCiphertext();
			if (!TextUtils.isEmpty(pwd)
					&& (edit_pwd.getLength() < 4 || edit_pwd.getLength() > 12)) {
				Toast.makeText(context, "请输入正确的银行卡密码", Toast.LENGTH_LONG)
						.show();
				edit_pwd.clear();
				edit_pwd.requestFocus();
				break;

			} else {
				// IC卡与磁条卡分别回传密码密文
				if (handler != null && isIcCard) {
					// The ciphertext travels as the message obj. With no Handler nothing is sent,
					// but the dialog still closes below.
					handler.obtainMessage(
							23,
							pwd).sendToTarget();

				} else if (handler != null) {
					handler.obtainMessage(
							22, pwd)
							.sendToTarget();
				}

				dismiss();
			}

			break;
		}
	}

}
