/*
 * Static helpers that read the logged-in user's data from AccountManager's bInfo to decide which
 * setup step (real-name verification, device binding or credit card authentication) must be done
 * before a feature opens, and then route the user there. returnStatues turns a flow flag plus the
 * user status, card status and POS serial into a step code. isRealnamePassed acts on that code by
 * toasting, showing a dialog or opening the bank card screen. Other helpers check and open
 * location settings, filter text, and refresh the credit card status over the network while a
 * progress indicator shows on BaseActivity or BaseFragmentActivity hosts.
 */
package com.renvora.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseFragmentActivity;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.MyBankCardActivity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.RealnameBase;
import com.renvora.view.CustomDialog;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushTools {

	private static final int MSG_SET_ALIAS = 1001;

	protected AsyncHttpClientHelper asyClient_jpush;

	private String TAG = JpushTools.class.getName();

	private Context context;
	/**
	 * Flow flags passed as the FLAG argument of returnStatues and compared with equals(). The
	 * Signel_ flags ("1" to "3") change which checks apply, and the two-digit flags decide whether
	 * a missing POS serial blocks the flow.
	 */
	public static String Signel_Realname_Flag = "1";// 单独实名注册或者实名认证
	public static String Signel_Credit_Flag = "2";// 单独信用卡注册和信用卡认证
	public static String Signel_BandMech_Flag = "3";// 单独绑定设备

	public static String HandleCard_Flag = "11";// 自动收款
	public static String CheckCard_Flag = "12";// 信用卡理财

	public static String Wealth_Flag = "15";// 付款理财

	public static String BandMech_Flag = "13";// 绑定设备

	public static String CreditAuthed_Flag = "14";// 信用卡
	public static final String ISQUICK = "1";
	public static final String NOISQUICK = "0";
	/**
	 * Compared with equals() against getUSER_STATUS(), so the leading zero matters: a status of
	 * "2" would not match REALNAME_AUDITING.
	 */
	public static final String REALNAME_AUDITING = "02";// 实名待审核
	public static final String REALNAME_UNPASSED_TRY_AGAIN = "03";// 实名未通过 可以再次申请
	public static final String CUSTOMER_NEED_AUTHOR = "04";
	/**
	 * Step code that returnStatues gives when none of its checks blocks the flow.
	 */
	private static final String ACCURATECARD = "4";

	/**
	 * Card status codes compared against bInfo.getCardStatus(). CARDAUTHPASSED is not in
	 * returnStatues's step "3" test, so "1" and any other non-empty value lead to ACCURATECARD.
	 */
	public static final String CARDSTATUES = "0";// 信用卡未绑定
	public static final String CARDAUTHING = "3";// 信用卡待认证
	public static final String CARDAUTHPASSED = "1";
	public static final String UNCARDAUTHPASSED = "2";// 信用卡认证未通过

	public JpushTools(Context context) {
		this.context = context;
	}

	// 判断定位服务是否开启
	public static boolean isOPen(Context context) {
		// Returns true if either the GPS provider or the network provider is enabled, and false
		// only when both are off.
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// GPS定位
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// 网络定位（WLAN或移动网络）
		boolean network = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (gps || network) {
			return true;
		}
		return false;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity. If no
	 * activity handles the location-source settings action, the code falls back to the general
	 * settings screen.
	 */
	public static void openGPS(Context context) {

		Intent intent = new Intent();

		intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);

			AppLogger.d("-----------122213242---------->");

		} catch (ActivityNotFoundException ex) {

			AppLogger.d("-----------22222222213242---------->");
			// The same Intent is reused with only its action changed, so it keeps the NEW_TASK
			// flag. A failure of this fallback is printed and then ignored.
			intent.setAction(Settings.ACTION_SETTINGS);
			try {
				context.startActivity(intent);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	// 通过正则表达式去除字母和汉字以外的所有字符
	public static String stringFilter(String str) throws PatternSyntaxException {
		// Any character outside ASCII letters and the CJK range U+4E00 to U+9FA5 is removed,
		// including digits and spaces. For example, "Ab 12 中文!" becomes "Ab中文".
		String regEx = "[^a-zA-Z\\u4E00-\\u9FA5]";
		Pattern p = Pattern.compile(regEx);
		return p.matcher(str).replaceAll("").trim();
	}

	/**
	 * Result codes: null when a needed status is empty (a toast is shown), "1" when real-name
	 * verification is pending, failed or required, "2" when a device-dependent flag has no POS
	 * serial, "3" when the credit card is unbound, pending or failed, and "4" otherwise. Worked
	 * case: FLAG "14", a non-empty user status outside 02/03/04, a non-empty possn and cardStatues
	 * "0" returns "3".
	 */
	public static String returnStatues(Context context, String FLAG) {
		String mStepStatues = null;
		String userStatues = AccountManager.getInstance().bInfo
				.getUSER_STATUS();
		String cardStatues = AccountManager.getInstance().bInfo.getCardStatus();
		String possn = AccountManager.getInstance().bInfo.getPOSSN();

		// Only the stand-alone credit card and stand-alone device flags skip the real-name check.
		// Every other flag, including unknown ones, must pass it first.
		if (!Signel_Credit_Flag.equals(FLAG)
				&& !Signel_BandMech_Flag.equals(FLAG)) {// 单独信用卡、单独绑定设备以外先判断实名认证状态

			if (TextUtils.isEmpty(userStatues)) {
				Toast.makeText(context, "实名认证状态为空", Toast.LENGTH_LONG).show();// 用于查询用户的实名认证状态
				return mStepStatues;
			} else if (REALNAME_UNPASSED_TRY_AGAIN.equals(userStatues) || CUSTOMER_NEED_AUTHOR.equals(userStatues)
					|| REALNAME_AUDITING.equals(userStatues)) {
				mStepStatues = "1";
				return mStepStatues;
			}
		}

		// Step "2" needs both a matching flag and an empty POS serial. For example, flag "13" with
		// possn "ABC" moves on to the card branch and, not being a card flag, ends at "4".
		if ((Signel_BandMech_Flag.equals(FLAG)
				|| BandMech_Flag.equals(FLAG)
				|| HandleCard_Flag.equals(FLAG)
				|| CheckCard_Flag.equals(FLAG)
				|| CreditAuthed_Flag.equals(FLAG) || Wealth_Flag.equals(FLAG))
				&& TextUtils.isEmpty(possn)) {// 单独绑定设备判断、信用卡理财、自动收款进行判断
			mStepStatues = "2";
		} else {
			if (Signel_Credit_Flag.equals(FLAG)
					|| CreditAuthed_Flag.equals(FLAG)) {// 单独信用卡注册和认证单独判断
				// An empty card status only shows a toast and leaves the result null.
				if (TextUtils.isEmpty(cardStatues)) {
					Toast.makeText(context, "信用卡绑定状态为空", Toast.LENGTH_LONG)
							.show();// 用于判断用户是否绑定了信用卡
				} else if (CARDSTATUES.equals(cardStatues)
						|| CARDAUTHING.equals(cardStatues)
						|| UNCARDAUTHPASSED.equals(cardStatues)
						|| UNCARDAUTHPASSED.equals(cardStatues)) {
					mStepStatues = "3";
				} else {
					mStepStatues = ACCURATECARD;

				}
			} else {
				mStepStatues = ACCURATECARD;
			}

		}

		return mStepStatues;

	}

	/**
	 * With Signel_Realname_Flag, returnStatues can only give null, "1" or "4", so the else branch
	 * is reached once real-name verification is not blocking. mContext must be an Activity because
	 * it is cast to call overridePendingTransition.
	 */
	public static void isRealnamePassed(final Context mContext) {

		String mStepStatues = returnStatues(mContext, Signel_Realname_Flag);
		AppLogger.d("JAMY", "mStepStatues:" + mStepStatues);
		if (TextUtils.isEmpty(mStepStatues)) {
			Toast.makeText(mContext, "状态值获取失败", Toast.LENGTH_LONG).show();
		} else if ("1".equals(mStepStatues)) {
			final CustomDialog dialog = new CustomDialog.Builder(mContext)
					.setTitle("温馨提示")
					.setMessage("尊敬的用户，您还没有实名认证，需要先实名认证")
					.setNegativeButton("暂不认证",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							})
					.setPositiveButton("实名认证",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent NameIntent = new Intent(mContext,
											RealnameBase.class);
									mContext.startActivity(NameIntent);
									((Activity) mContext)
											.overridePendingTransition(
													R.anim.push_left_in,
													R.anim.push_left_out);
									dialog.cancel();
								}
							}).create();
			dialog.show();

		} else {
			Intent bankcardIntent = new Intent(mContext, MyBankCardActivity.class);// 实名认证后跳到银行卡界面
			mContext.startActivity(bankcardIntent);
			((Activity) mContext).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	/**
	 * 判断POS型号
	 */
	public static boolean isK100S(String POSS, Context context) {
		boolean flag = false;
		// True only when POSS begins with the literal prefix. A null POSS throws
		// NullPointerException.
		if (POSS.startsWith("K100S")) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 判断注册类型-是否是K100
	 */
	public static boolean isK100SByLogin(Context context) {
		boolean flag;
		// True only when isQuick equals ISQUICK ("1"). An empty value shows a toast and returns
		// false, and "0" or any other value returns false.
		String isQuick = AccountManager.getInstance().bInfo.getIsQuick();
		AppLogger.d("JAMY", "---->" + isQuick);
		if (TextUtils.isEmpty(isQuick)) {
			Toast.makeText(context, "获取状态失败", Toast.LENGTH_SHORT).show();
			flag = false;
		} else if (ISQUICK.equals(isQuick)) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;

	}

	/**
	 * 信用卡信息
	 */
	public static void getCretCardStatus(final Context activity) {
		JSONObject entity = WebJsonHelper.webJson(
				CommandBean.CREDIT_CARD_STATUS, WebJsonHelper.UserJsonNoPWD());
		// The progress indicator is shown before the request is queued. Both callbacks dismiss it,
		// so it closes on success and on error.
		ShowContextProgress(activity);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				DismissContextProgress(activity);
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				DismissContextProgress(activity);
				// optString gives "" when AUTHSTATUS is absent, so a reply without that field sets
				// an empty status. The error path leaves the stored status unchanged.
				AccountManager.getInstance().bInfo.setCARDSTATUS(body
						.optString("AUTHSTATUS"));
			}
		});
	}

	public static void ShowContextProgress(Context activity) {
		// Only BaseActivity and BaseFragmentActivity hosts get an indicator. For any other Context
		// this method and DismissContextProgress do nothing, which keeps the pair balanced.
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).showProgress(activity);
		} else if (activity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) activity).showProgress(activity);
		}
	}

	public static void DismissContextProgress(Context activity) {
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).dismissProgress();
		} else if (activity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) activity).dismissProgress();
		}
	}

}
