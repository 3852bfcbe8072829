/*
 * Shared helpers for real-name routing, money strings and trade-password checks. getRealNameAuth
 * reads the user status from AccountManager and either opens the target screen or shows a
 * CustomDialog that can lead to RealnameBase. isSetPwd prompts for SetTradePwdActivity when no
 * trade password is set. formatAmunt converts cents to a two-decimal string, and getAmount
 * converts a decimal amount into a zero-padded string of cents.
 */
package com.renvora.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.information.password.SetTradePwdActivity;
import com.renvora.mpos.R;
import com.renvora.realname.RealnameBase;
import com.renvora.view.CustomDialog;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class MethodUtiles {
	/**
	 * Single-digit user status codes matched by the switch in getRealNameAuth.
	 */
	public static final String REALNAME_NOAUDIT = "0";

	public static final String REALNAME_AUDITING = "1";

	public static final String REALNAME_PASSED = "2";

	public static final String REALNAME_UNPASSED_TRY_AGAIN = "3";

	public static final String REALNAME_PHONENUMBER_RIGSTERED_CUSTOMER_NEED_AUTHOR = "4";

	/**
	 * 根据实名认证状态跳转或提示
	 */
	public static void getRealNameAuth(final BaseActivity mContext,
			Class targetActivity) {

		// A switch on a null String throws NullPointerException. A value that matches no case
		// falls through the switch without any dialog or navigation.
		String status = AccountManager.getInstance().bInfo.getUSER_STATUS();
		String msg;
		switch (status) {
		case REALNAME_AUDITING:// 待审核
			msg = mContext.getString(R.string.user_realinfo_auditing);
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setTitle(mContext.getResources().getString(
					R.string.noti_info));
			builder.setMessage(msg);
			builder.setPositiveButton(
					mContext.getResources().getString(R.string.ensure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			// Showing a dialog on a finishing activity can throw. Here such a failure is only
			// logged, and the same pattern is used after every case below.
			try {
				builder.create().show();
			} catch (Exception e) {
				AppLogger.e("PersonalInformationActivity已退出");
			}
			break;
		// For an unverified user, the dialog offers "later" (cancel) or opening RealnameBase.
		case REALNAME_NOAUDIT:// 未认证

			msg = mContext.getString(R.string.user_audit_realinfo);
			builder = new CustomDialog.Builder(mContext);
			builder.setTitle(mContext.getResources().getString(
					R.string.noti_info));
			builder.setMessage(msg);
			builder.setNegativeButton(
					mContext.getResources().getString(R.string.unsubmiti_now),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.setPositiveButton(
					mContext.getResources().getString(R.string.resubmit),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent2 = new Intent(mContext,
									RealnameBase.class);
							mContext.startActivity(intent2);
							dialog.cancel();
							mContext.overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					});
			try {
				builder.create().show();
			} catch (Exception e) {
				AppLogger.e("PersonalInformationActivity已退出");
			}
			break;
		// Only a verified user reaches targetActivity, which is started with the extra from=main.
		case REALNAME_PASSED:
			Intent intent = new Intent();
			intent.setClass(mContext, targetActivity);
			intent.putExtra("from", "main");
			mContext.startActivity(intent);
			mContext.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);

			break;

		// Uses the same two buttons as the unverified case but a different message.
		case REALNAME_UNPASSED_TRY_AGAIN:// 认证未通过

			msg = mContext.getString(R.string.user_realinfo_audit_unpassed);
			builder = new CustomDialog.Builder(mContext);
			builder.setTitle(mContext.getResources().getString(
					R.string.noti_info));
			builder.setMessage(msg);
			builder.setNegativeButton(
					mContext.getResources().getString(R.string.unsubmiti_now),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.setPositiveButton(
					mContext.getResources().getString(R.string.resubmit),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent2 = new Intent(mContext,
									RealnameBase.class);
							mContext.startActivity(intent2);
							dialog.cancel();
							mContext.overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					});
			try {
				builder.create().show();
			} catch (Exception e) {
				AppLogger.e("PersonalInformationActivity已退出");
			}
			break;
		// Also goes to RealnameBase, but with its own button labels.
		case REALNAME_PHONENUMBER_RIGSTERED_CUSTOMER_NEED_AUTHOR:
			// 需要实名认证
			msg = mContext.getString(R.string.user_audit_realinfo);
			builder = new CustomDialog.Builder(mContext);
			builder.setTitle(mContext.getResources().getString(
					R.string.noti_info));
			builder.setMessage(msg);
			builder.setNegativeButton(
					mContext.getResources().getString(R.string.unaudit_now),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.setPositiveButton(mContext.getResources().getString(
					R.string.realname_audit),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(mContext,
									RealnameBase.class);
							mContext.startActivity(intent);
							dialog.cancel();
							mContext.overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					});
			try {
				builder.create().show();
			} catch (Exception e) {
				AppLogger.e("PersonalInformationActivity已退出");
			}
			break;
		}
	}

	/**
	 * 格式化金额
	 * 
	 * @param money
	 * @return
	 */
	public static String formatAmunt(String money) {
		// Treats the input as cents: "12345" becomes "123.45". An empty or null input gives
		// "0.00", and a non-numeric input throws NumberFormatException from Double.valueOf.
		if (TextUtils.isEmpty(money)) {
			return "0.00";
		}
		Double dd = Double.valueOf(money) / 100;
		return String.format("%.02f", dd);
	}

	/**
	 * 组装金额
	 * 
	 * @param amount
	 * @return
	 */
	public static String getAmount(String amount) {
		// Any failure returns this twelve-zero default. The padding loop adds zeros up to 12
		// digits, so an amount with more than 12 digits comes back unpadded and longer than 12.
		String s = "000000000000";
		try {
			if (TextUtils.isEmpty(amount)) {
				amount = "0.00";
			}

			double am = Double.parseDouble(amount);
			DecimalFormat df = new DecimalFormat("#.00");
			// HALF_DOWN sends exact ties toward zero: 0.125 formats as ".12", which becomes
			// "000000000012".
			df.setRoundingMode(RoundingMode.HALF_DOWN);
			amount = df.format(am);
			// The pattern always writes two decimals, so removing the point leaves whole cents.
			// For example, "12.5" becomes "12.50", then "1250", then "000000001250".
			if (amount.indexOf(".") > -1) {
				amount = amount.replace(".", "");
			}
			int len = amount.length();
			String tmp = "";
			for (int i = 0; i < 12 - len; i++) {
				tmp = tmp + "0";
			}
			s = tmp + amount;
		} catch (Exception e) {
			return s;
		}
		return s;
	}

	/**
	 * 验证是否设置支付密码
	 * 
	 * @return
	 */
	public static boolean isSetPwd(final BaseActivity mContext) {
		// 判断是否设置了交易密码
		if (AccountManager.getInstance().bInfo.getISHAVETRADEPWD().equals("0")) {
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setTitle(R.string.warm_noti);
			builder.setMessage(mContext.getString(R.string.no_pay_pwd));
			builder.setPositiveButton(mContext.getString(R.string.set_now),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mContext.startActivity(new Intent(mContext,
									SetTradePwdActivity.class));
							mContext.overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);

						}
					});
			builder.setNegativeButton(mContext.getString(R.string.set_after),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// Errors from showing the dialog are swallowed, and the method still returns true.
			try {
				builder.create().show();
			} catch (Exception e) {
			}

			return true;
		}

		return false;

	}

}
