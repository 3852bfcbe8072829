/*
 * Shows the user's wealth summary (balance, total and today's profit, frozen amount) and routes
 * taps to cash-out, reports, profit, bank card, coupons and customer-contact flows. Amounts come
 * from the shared AccountManager.getInstance().bInfo record. onStart renders that record if a
 * profit value is cached and otherwise fetches it through VolleyHelper. The network callback
 * writes the record and then re-renders through initAccountFromLocal. Pull-to-refresh on the
 * header forces a new fetch, and every fetch outcome ends the refresh indicators.
 */
package com.renvora.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseApp;
import com.renvora.base.BaseFragmentActivity;
import com.renvora.businessdeal.ReadCardActivity;
import com.renvora.businessdeal.enterMoney.CommonMethodOfEnterMoney;
import com.renvora.invitation.utils.DateUtil;
import com.renvora.mpos.R;
import com.renvora.my.coupons.MyCouponsActivity;
import com.renvora.myDevice.activity.ShowDeviceActivity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.IncomeStatementActivity;
import com.renvora.profit.NewUserCashOutActivity;
import com.renvora.profit.ProfitActivity;
import com.renvora.profit.view.PullToRefreshView;
import com.renvora.realname.RealnameBase;
import com.renvora.realname.RealnamePassGuardKeyBoardDialog;
import com.renvora.utils.JpushTools;
import com.renvora.view.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WealthFragmentNew extends Fragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Set only on the first inflation. Cast to BaseFragmentActivity and Activity elsewhere, so the
	 * host must be one.
	 */
	private Context mContext;
	private RelativeLayout rl_wealth_bill;
	private RelativeLayout rl_wealth_cashout;
	private RelativeLayout rl_wealth_profit;
	private TextView tv_balance;// 余额
	private TextView tv_profit_all;// 全部收益
	private TextView tv_profit_today;// 今日收益
	private TextView tv_freeze_amount;// 冻结金额
	private LinearLayout ll_freeze_noti;// 冻结金额提示
	private TextView contact_service;
	private RelativeLayout rl_my_bank_card;
	private RelativeLayout rl_my_coupons;
	private AsyncHttpClientHelper asyClient;
	/**
	 * Not referenced by the methods shown here; timestamps for the refresh header come from
	 * DateUtil instead.
	 */
	private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Root view kept across view recreation, so widgets and listeners are bound once per fragment
	 * instance.
	 */
	private View mBaseView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// On reuse the cached view may still be attached to its old container. A view can have
		// only one parent, so it is detached before being returned, otherwise adding it again
		// throws IllegalStateException.
		if (mBaseView != null) {
			ViewGroup parent = (ViewGroup) mBaseView.getParent();

			if (parent != null) {
				parent.removeView(mBaseView);
			}

		} else {
			mContext = getActivity();
			mBaseView = inflater.inflate(R.layout.main_wealth_fragment_new, null);
			fragmentInit();
		}
		return mBaseView;
	}

	/**
	 * Order matters: initViews must fill the widget fields before init attaches listeners to them.
	 */
	public void fragmentInit() {
		asyClient = AsyncHttpClientHelper.getInstance(getActivity());
		initViews();
		init();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning to this screen redraws the cached figures or refetches
		// them.
		initData();
	}

	private void initViews() {
		ll_freeze_noti = (LinearLayout) mBaseView.findViewById(R.id.ll_freeze_noti);
		contact_service = (TextView) mBaseView.findViewById(R.id.contact_service);
		tv_profit_today = (TextView) mBaseView.findViewById(R.id.tv_profit_today);
		tv_profit_all = (TextView) mBaseView.findViewById(R.id.tv_profit_all);
		tv_freeze_amount = (TextView) mBaseView.findViewById(R.id.tv_freeze_amount);
		tv_balance = (TextView) mBaseView.findViewById(R.id.tv_balance);
		rl_wealth_cashout = (RelativeLayout) mBaseView.findViewById(R.id.rl_wealth_cashout);
		rl_wealth_bill = (RelativeLayout) mBaseView.findViewById(R.id.rl_wealth_bill);
		rl_wealth_profit = (RelativeLayout) mBaseView.findViewById(R.id.rl_wealth_profit);
		rl_my_bank_card = (RelativeLayout) mBaseView.findViewById(R.id.rl_my_bank_card);
		rl_my_coupons = (RelativeLayout) mBaseView.findViewById(R.id.rl_my_coupons);
		mPullToRefreshView = (PullToRefreshView) mBaseView.findViewById(R.id.income_statement_pullrefreshview);
	}

	private void init() {
		if(mBaseView != null){
			contact_service.setOnClickListener(this);
			rl_wealth_cashout.setOnClickListener(this);
			rl_wealth_profit.setOnClickListener(this);
			rl_wealth_bill.setOnClickListener(this);
			rl_my_bank_card.setOnClickListener(this);
			rl_my_coupons.setOnClickListener(this);
			mPullToRefreshView.setOnHeaderRefreshListener(this);
			mPullToRefreshView.setOnFooterRefreshListener(this);
		}
	}

	/**
	 * Lets setUserVisibleHint redraw from local data only once per instance; onDestroy sets it
	 * back to true.
	 */
	private boolean isFirstRefresh = true;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() is false until the fragment is added and its view is shown, so hints that
		// arrive before the view exists are ignored and leave the flag set.
		if (isVisibleToUser && this.isVisible() && getActivity()!=null) {
			if(isFirstRefresh){
				isFirstRefresh = false;
				initAccountFromLocal();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * A non-empty cached PROFIT counts as "data loaded". initAccountFromLocal writes "" back when
	 * profit is empty, so the next start fetches again.
	 */
	public void initData() {
		if(mBaseView != null){
			String profit = AccountManager.getInstance().bInfo.getPROFIT();
			if (!TextUtils.isEmpty(profit)) {
				initAccountFromLocal();
			} else {
				initAccountInfoFromNetWork();
			}
		}
	}

	/**
	 * Posting this Runnable reruns the network fetch.
	 */
	private Runnable updateFeishuaAccountView = new Runnable() {
		public void run() {
			initAccountInfoFromNetWork();
		}
	};

	/**
	 * Sends the user name under USERMP wrapped as an ACCOUNT_DATA command. Both callbacks dismiss
	 * the progress dialog and end the header and footer refresh states.
	 */
	public void initAccountInfoFromNetWork() {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject entity = WebJsonHelper.webJson(CommandBean.ACCOUNT_DATA,
				json);
		((BaseFragmentActivity) mContext).showProgress(mContext);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			// Per-request copies of the last parsed response fields.
			private String profit;
			private String curProfit;
			private String cash;
			private String balance;

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				((BaseFragmentActivity) mContext).dismissProgress();
				// The header time is still refreshed on error, so it shows the time of the last
				// attempt, not of the last success.
				Toast.makeText(getActivity(), ErrorMsg, Toast.LENGTH_LONG).show();
				mPullToRefreshView.onHeaderRefreshComplete(DateUtil
						.dateToString(new Date()));
				mPullToRefreshView.onFooterRefreshComplete();
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,JSONObject body) throws JSONException {
				((BaseFragmentActivity) mContext).dismissProgress();
				try {
					// PROFIT and CURPROFIT arrive in hundredths and are stored already scaled,
					// e.g. "12345" becomes "123.45". CASH and BALANCE are stored raw and scaled
					// only when displayed.
					profit = body.optString("PROFIT");
					if (!TextUtils.isEmpty(profit)) {
						AccountManager.getInstance().bInfo.setPROFIT(String.format(String.format("%.02f",
								Double.parseDouble(profit) / 100.0)));
					}
					curProfit = body.optString("CURPROFIT");
					if (!TextUtils.isEmpty(curProfit)) {
						AccountManager.getInstance().bInfo.setCURPROFIT(String.format(String.format("%.02f",Double.parseDouble(curProfit) / 100.0)));
					}
					cash = body.optString("CASH");
					if (!TextUtils.isEmpty(cash)) {
						AccountManager.getInstance().bInfo.setCASH(cash);
					}
					balance = body.optString("BALANCE");
					if (!TextUtils.isEmpty(balance)) {
						AccountManager.getInstance().bInfo.setBALANCE(balance);
					}
					// Rendering runs only after every field has been stored. A parse failure on
					// any earlier field skips it and leaves the earlier fields already written.
					initAccountFromLocal();
				} catch (Exception e) {
					AppLogger.e(e.getMessage());
					// The finally block still runs after this return, so the refresh indicators
					// are always cleared.
					return;
				} finally {
					mPullToRefreshView.onHeaderRefreshComplete(DateUtil.dateToString(new Date()));
					mPullToRefreshView.onFooterRefreshComplete();
				}
			}
		});

	}

	/**
	 * Draws bInfo into the widgets. Missing CASH or BALANCE count as 0.
	 */
	public void initAccountFromLocal() {
		if (mBaseView != null) {
			Double balance = 0.00;
			Double cash = 0.00;
			String profit = AccountManager.getInstance().bInfo.getPROFIT();
			String curProfit = AccountManager.getInstance().bInfo.getCURPROFIT();
			if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo
					.getCASH())) {
				cash = Double.parseDouble(AccountManager.getInstance()
						.bInfo.getCASH());
			}

			if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo
					.getBALANCE())) {
				balance = Double.parseDouble(AccountManager.getInstance()
						.bInfo.getBALANCE());
				// The balance text changes only when BALANCE is present, so an empty value leaves
				// the previous text on screen.
				tv_balance.setText(String.format("%.02f", balance / 100.0)+ "元");
			}

			if (!TextUtils.isEmpty(profit)) {
				tv_profit_all.setText(profit);
			}else {
				// Normalises a missing profit to "" so that initData treats it as not loaded.
				AccountManager.getInstance().bInfo.setPROFIT("");
				tv_profit_all.setText("0.00");
			}

			if (!TextUtils.isEmpty(curProfit)) {
				tv_profit_today.setText(curProfit);
			}else {
				AccountManager.getInstance().bInfo.setCURPROFIT("");
				tv_profit_today.setText("0.00");
			}

			// Frozen amount is BALANCE minus CASH in hundredths, e.g. 10000 − 7500 = 2500, shown
			// as "25.00元". The row is hidden when the difference is zero or negative, but its text
			// is still updated.
			if (balance - cash > 0) {
				tv_freeze_amount.setVisibility(View.VISIBLE);
				ll_freeze_noti.setVisibility(View.VISIBLE);
			} else {
				tv_freeze_amount.setVisibility(View.GONE);
				ll_freeze_noti.setVisibility(View.GONE);
			}
			tv_freeze_amount.setText("冻结金额:"
					+ String.format("%.02f", (balance - cash) / 100.0) + "元");
		}
	}

	@Override
	public void onClick(View v) {
		Log.e("onClick", v.getId() + "");
		 switch (v.getId()) {
		 case R.id.rl_wealth_cashout:// 提现
			 // Cash-out gate: FeiShuaFragmentNew.isGetUserStatus may handle the status itself and
			 // stop here. Statuses 01, 11, 12 and 13 open NewUserCashOutActivity, and every other
			 // status gets a prompt.
			 String status = AccountManager.getInstance().bInfo.getUSER_STATUS();
			 
			 if(FeiShuaFragmentNew.isGetUserStatus(status,getActivity())){
				 return;
			 }
			 
				if (!status.equals("01")
						&& !status.equals("11")
						&& !status.equals("12")
						&& !status.equals("13")) {
					String msg = "";
					// Status 06 gets its own resubmit dialog. Its positive button opens the
					// password keyboard dialog rather than starting an activity.
					if(status.equals("06")){
						CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
						builder.setTitle(getResources().getString(R.string.noti_info));
						builder.setMessage(getResources().getString(R.string.user_jiesuan_audit_unpassed));
						builder.setNegativeButton(getResources().getString(R.string.unsubmiti_now), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						builder.setPositiveButton(getResources().getString(R.string.resubmit), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
						  
								RealnamePassGuardKeyBoardDialog pwdDialog=new RealnamePassGuardKeyBoardDialog(getActivity());
								pwdDialog.show();
								dialog.cancel();
								switchPage();
							}
						});
						// show() can throw if the activity is finishing; the exception is logged
						// and the click is abandoned.
						try{
							builder.create().show();
						}catch(Exception e){
							AppLogger.e("PersonalInformationActivity已退出");
						}
						return;
					}else if (status.equals("04")) {
						msg = getActivity().getString(R.string.user_audit_realinfo);
					} else if (status.equals("02")) {
						msg = getActivity().getString(R.string.user_realinfo_auditing);
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
						return;
					} else if (status.equals("03")) {
						msg = getActivity().getString(R.string.user_realinfo_audit_unpassed);
					}else if(status.equals("05")){
						msg = getActivity().getString(R.string.user_realinfo_auditing2);
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
						return;
					}
					CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
					builder.setTitle(R.string.warm_noti);
					builder.setMessage(msg);
					builder.setNegativeButton(getString(R.string.unaudit_now), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setPositiveButton(getString(R.string.realname_audit), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							startActivity(new Intent(getActivity(), RealnameBase.class));
							switchPage();
						}
					});
					try{
						builder.create().show();
					}catch(Exception e){
					}
					return;
				} else {
					// The "from" extra set to "main" tells NewUserCashOutActivity where it was
					// opened from.
					Intent intent = new Intent(mContext, NewUserCashOutActivity.class);
					intent.putExtra("from", "main");
					mContext.startActivity(intent);
					switchPage();
				}
			 break;
		 case R.id.rl_wealth_bill:// 收益报表
			 Intent intent = new Intent(getActivity(), IncomeStatementActivity.class);
			 getActivity().startActivity(intent);
			 getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			 break;
		 case R.id.rl_wealth_profit:
			 Intent i = new Intent(getActivity(), ProfitActivity.class);
			 startActivity(i);
			 getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
			 break;
		 case R.id.rl_my_bank_card://银行卡管理
			 // JpushTools returns a status for the wealth flag: "1" prompts real-name
			 // verification, "2" prompts device binding, and anything else goes straight to adding
			 // a bank card.
			 String status2 = JpushTools.returnStatues(getActivity(), JpushTools.Wealth_Flag);
			 if("1".equals(status2)){
				 CustomDialog dialog = new CustomDialog.Builder(mContext).setTitle("温馨提示").setMessage("尊敬的用户，您还没有实名认证，需要先实名认证")
					.setNegativeButton("暂不认证", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).setPositiveButton("实名认证", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(mContext,RealnameBase.class);
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
							dialog.cancel();
						}
					}).create();
				dialog.show();
			 }else if("2".equals(status2)){
				 CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				 builder.setMessage(getResources().getString(
						 R.string.unbind_device));
				 builder.setTitle(getResources().getString(R.string.warm_noti));
				 builder.setPositiveButton(getResources().getString(R.string.ensure), 
						 new DialogInterface.OnClickListener() {
					 @Override
					 public void onClick(DialogInterface dialog, int which) {
						 Intent intent = new Intent(getActivity(),ShowDeviceActivity.class);
						 startActivity(intent);
						 getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						 dialog.dismiss();
					 }
				 });
				 builder.setNegativeButton(getResources().getString(R.string.cancel), 
						 new DialogInterface.OnClickListener() {
					 @Override
					 public void onClick(DialogInterface dialog, int which) {
						 dialog.dismiss();
					 }
				 }).create().show();
			 }else{
				 CommonMethodOfEnterMoney.AddBankCard(mContext);
			 }
			 break;
		 case R.id.rl_my_coupons:// 我的优惠券
			 Intent itent = new Intent(getActivity(), MyCouponsActivity.class);
			 startActivity(itent);
			 getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
			 break;
		 case R.id.contact_service:// 联系客服
			 // Confirming opens a chat intent if the helper finds the chat client installed, and
			 // otherwise shows a toast asking the user to install it.
			 CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			 builder.setMessage(getResources().getString(R.string.setting_contact_customer_phone) + "："
					 + "4000000000?");
			 builder.setTitle(getResources().getString(R.string.setting_contact_customer_phone));
			 builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {

				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					 dialog.dismiss();
					 if (BaseApp.isQQClientAvailable(getActivity())) {
						 String url ="mqqwpa://im/chat?chat_type=crm&uin=000000000&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
						 startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
					 } else {
						 Toast.makeText(getActivity(), "请先安装QQ客户端", Toast.LENGTH_SHORT).show();
					 }
				 }
			 });
			 builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					 dialog.dismiss();
				 }
			 }).create().show();
			 break;
		 }
	}

	/**
	 * Opens the card reader in balance mode with empty extra arguments.
	 */
	private void intentToReadCard() {
		ReadCardActivity.startReadCardActivityBalance(getActivity(),"","");
	}

	/**
	 * Same device-binding prompt as the "2" branch of the bank-card click, with a null-activity
	 * guard so it does nothing once the fragment is detached.
	 */
	private void chooseShowDevice() {
		if(getActivity()==null){
			return;
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setMessage(getResources().getString(
				R.string.unbind_device));
		builder.setTitle(getResources().getString(R.string.warm_noti));
		builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getActivity(),
						ShowDeviceActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				dialog.dismiss();
			}

		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		initAccountInfoFromNetWork();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets a recreated instance redraw from local data on its first visible hint again.
		isFirstRefresh = true;
	}
	
	/**
	 * Applies the slide-left transition. overridePendingTransition affects the activity change
	 * that was just requested, so callers invoke it right after startActivity. It fails if the
	 * fragment is detached.
	 */
	public void switchPage(){
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
