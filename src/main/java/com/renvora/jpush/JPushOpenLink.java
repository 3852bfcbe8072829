/*
 * Turns the numeric openlink value carried by a push notification into an Intent for the matching
 * screen and starts it. Codes 1 to 3 also clear the matching unread flag in PreferenceUtils, and
 * 12 passes the ad ID. Codes 13, 30 and 24 open the main screen on tabs 0, 1 and 2 through an
 * "INDEX" extra.
 */
package com.renvora.jpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renvora.businessdeal.EnterMoneyActivity;
import com.renvora.businessdeal.ReadCardActivity;
import com.renvora.deviceOrder.activity.DeviceOrderListActivity;
import com.renvora.friends.activity.MyInvitationCodeActivity;
import com.renvora.information.PersonalInformationActivity;
import com.renvora.login.LoginActivity;
import com.renvora.main.ADActivity;
import com.renvora.main.MainFragmentActivity;
import com.renvora.my.bankcard.MyBankCardActivity;
import com.renvora.my.coupons.MyCouponsActivity;
import com.renvora.my.vip.MyInterestsActivity;
import com.renvora.myDevice.activity.ShowDeviceActivity;
import com.renvora.mymsg.activity.MsgListActivity;
import com.renvora.mymsg.activity.SaleListActivity;
import com.renvora.profit.AccountBalanceActivity;
import com.renvora.profit.NewUserCashOutActivity;
import com.renvora.profit.ProfitActivity;
import com.renvora.profit.UserBalanceQueryActivity;
import com.renvora.setting.FeedBackActivity;
import com.renvora.setting.NotiListActivity;
import com.renvora.setting.SettingActivity;
import com.renvora.utils.PreferenceUtils;

public class JPushOpenLink {

	/*
	 * 根据推送中的 openlink 值打开对应界面，ID 仅用于广告界面
	 */
	public static void toActivity(Context context, int openLink, String ID) {
		// The INDEX value goes into a separate Bundle that is attached once after the switch, so
		// every case shares the same flags and start call.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (openLink) {
		case 0:
			intent.setClass(context, LoginActivity.class);
			break;
		case 1:// 帐号留言
			intent.setClass(context, MsgListActivity.class);
			// Opening the list clears the unread flag that JPushReceiver sets to true when this
			// kind of notification arrives.
			PreferenceUtils.setHasMsg(context, false);
			break;
		case 2:// 卖家留言
			intent.setClass(context, SaleListActivity.class);
			PreferenceUtils.setHasSale(context, false);
			break;
		case 3:// 系统消息
			intent.setClass(context, NotiListActivity.class);
			PreferenceUtils.setHasNoti(context, false);
			break;
		// Code 11 opens the same notification list as code 3 but leaves the unread flag unchanged.
		case 11:// 系统消息
			intent.setClass(context, NotiListActivity.class);
			break;
		case 12:// 广告
			intent.setClass(context, ADActivity.class);
			// The ADID extra is the only place the ID argument is used.
			intent.putExtra("ADID", ID);
			break;
		case 13:
			intent.setClass(context, MainFragmentActivity.class);
			bundle.putInt("INDEX", 0);
			break;
		case 14:// 输入金额
			intent.setClass(context, EnterMoneyActivity.class);
			break;
		case 15:// 刷卡
			intent.setClass(context, ReadCardActivity.class);
			break;
		case 16:// 提现
			intent.setClass(context, NewUserCashOutActivity.class);
			break;
		case 17:// 优惠券信息
			intent.setClass(context, MyCouponsActivity.class);
			break;
		case 18:// 机具详情
			intent.setClass(context, ShowDeviceActivity.class);
			break;
		case 19:// 邀请码
			intent.setClass(context, MyInvitationCodeActivity.class);
			break;
		case 20:// 机具订单列表
			intent.setClass(context, DeviceOrderListActivity.class);
			break;
		case 21:// 账户余额
			intent.setClass(context, AccountBalanceActivity.class);
			break;
		case 22:
			intent.setClass(context, ProfitActivity.class);
			break;
		case 23:
			intent.setClass(context, UserBalanceQueryActivity.class);
			break;
		case 24:
			intent.setClass(context, MainFragmentActivity.class);
			bundle.putInt("INDEX", 2);
			break;
		case 25:// 会员权益
			intent.setClass(context, MyInterestsActivity.class);
			break;
		case 26:// 资料
			intent.setClass(context, PersonalInformationActivity.class);
			break;
		case 27:// 银行卡管理
			intent.setClass(context, MyBankCardActivity.class);
			break;
		case 28:// 设置
			intent.setClass(context, SettingActivity.class);
			break;
		case 29:// 意见反馈
			intent.setClass(context, FeedBackActivity.class);
			break;
		case 30:
			intent.setClass(context, MainFragmentActivity.class);
			bundle.putInt("INDEX", 1);
			break;
		default:
			break;
		}
		intent.putExtras(bundle);
		// NEW_TASK is required because context may be a receiver context rather than an Activity.
		// CLEAR_TOP removes screens above an existing instance of the target.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
