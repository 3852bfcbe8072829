/*
 * Shows the result screen for a successful swipe. It fills the amount, fee, masked card and order
 * number from the "ResultBean" extra. A notice row is shown or hidden from the terminal type
 * stored in BusinessConfig. Clicks lead to finishing, adding a card, the receipt screen, or a
 * withdrawal. The withdrawal first checks the account's USER_STATUS through AccountManager and may
 * instead show a toast or a dialog that points to real-name verification.
 */
package com.renvora.businessdeal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.businessdeal.enterMoney.CommonMethodOfEnterMoney;
import com.renvora.businessdeal.recepy.RecepyActivity;
import com.renvora.main.FeiShuaFragmentNew;
import com.renvora.mpos.R;
import com.renvora.profit.NewUserCashOutActivity;
import com.renvora.realname.RealnameBase;
import com.renvora.view.CustomDialog;

/**
 * 刷卡成功的界面
 */
public class BizdealSuccessActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = BizdealSuccessActivity.class.getSimpleName();

	private TextView tv_add_amount, tv_fee, tv_swipe_amount, tv_card_no, tv_order_no, tv_withdraw, tv_sales_slip,
			tv_to_addcard;

	private LinearLayout ll_tip;

	private ResultBean bean;
	private Context mContext;
	
	/**
	 * 必须获取证书提示
	 */
	private RelativeLayout rl_noti_get_card;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessdeal_result_success);
		mContext = this;
		initTitle();
		findViews();
		setViews();
	}

	private void findViews() {
		tv_add_amount = (TextView) findViewById(R.id.tv_add_amount);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
		tv_swipe_amount = (TextView) findViewById(R.id.tv_swipe_amount);
		tv_card_no = (TextView) findViewById(R.id.tv_card_no);
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_withdraw = (TextView) findViewById(R.id.tv_withdraw);
		tv_sales_slip = (TextView) findViewById(R.id.tv_sales_slip);
		ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
		tv_to_addcard = (TextView) findViewById(R.id.tv_to_addcard);
		rl_noti_get_card = (RelativeLayout) findViewById(R.id.rl_noti_get_card);
	}

	private void setViews() {
		Intent intent = getIntent();
		if (null != intent) {
			// bean is null when the extra is missing. Then the bean block below is skipped, so
			// only the title button gets a listener.
			bean = (ResultBean) intent.getSerializableExtra("ResultBean");
			
			// 终端类型为2时显示提示
    		if(!TextUtils.isEmpty(BusinessConfig.getInstance().getCardType())) {
    			// The stored terminal type is parsed as an int. "2" shows the notice and any other
    			// number hides it. An empty value leaves the row at its layout visibility, and a
    			// non-numeric value makes parseInt throw NumberFormatException.
    			if(2 == Integer.parseInt(BusinessConfig.getInstance().getCardType())) {
    				// 要显示红字说明
    				rl_noti_get_card.setVisibility(View.VISIBLE);
    			}else {
    				rl_noti_get_card.setVisibility(View.GONE);
    			}
    		}
		}
		if (null != bean) {
			tv_add_amount.setText("+" + bean.getAdd_mount());
			tv_fee.setText(bean.getFee() + "元");
			tv_swipe_amount.setText(bean.getSwipe_mount() + "元");
			tv_card_no.setText(handleCardno(bean.getCard_no()));
			tv_order_no.setText(bean.getOrder_no());
			tv_withdraw.setOnClickListener(this);
			tv_sales_slip.setOnClickListener(this);
			tv_to_addcard.setOnClickListener(this);
			String flag = bean.getIs_offen_use_card();
			// 判断是否需要显示更换默认卡刷
			if (!TextUtils.isEmpty(flag) && "0".equals(flag)) {
				ll_tip.setVisibility(View.VISIBLE);
				tv_to_addcard.setOnClickListener(this);
			}
		}
	}

	private void initTitle() {
		((TextView) findViewById(R.id.title)).setText("刷卡结果");
		TextView titleRight = (TextView) findViewById(R.id.title_tv_amount);
		titleRight.setText("完成");
		titleRight.setTextColor(getResources().getColor(R.color.white));
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_tv_amount: // 完成
			finish();
			break;
		case R.id.tv_to_addcard:// 更换默认卡
			// 更换默认卡
			CommonMethodOfEnterMoney.AddBankCard(mContext);
			break;
		case R.id.tv_sales_slip:// 查看签购单
			// An empty or null order number shows a toast instead of opening the receipt.
			if (TextUtils.isEmpty(bean.getOrder_no())) {
				toastShort("订单号为空，无法查看签购单");
			} else {
				Intent intent = new Intent(getApplicationContext(), RecepyActivity.class);
				intent.putExtra("ORDERID", bean.getOrder_no());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.tv_withdraw: // 提现分润
			onClickWithdraw();
			break;
		}
	}

	/**
	 * Keeps the first and last four characters. For example, "1234567890123456" becomes "1234 ****
	 * **** 3456". Null or empty input returns "".
	 */
	private String handleCardno(String cardNo) {
		String cn = "";
		if (!TextUtils.isEmpty(cardNo)) {
			int length = cardNo.length();
			cn = cardNo.substring(0, 4) + " **** **** " + cardNo.substring(length - 4, length);
		}
		return cn;
	}

	private void onClickWithdraw() {
		// 已审核则进入提现，否则按审核状态提示
		String STATE = AccountManager.getInstance().bInfo.getUSER_STATUS();

		// When isGetUserStatus returns true, this method does nothing further. Statuses "01",
		// "11", "12" and "13" open the withdrawal screen. "02" and "05" only show a toast. "04",
		// "03" and "5" show the dialog below. Any other status returns without feedback.
		if (FeiShuaFragmentNew.isGetUserStatus(STATE, this)) {

		} else if (STATE.equals("01")
				|| STATE.equals("11")
				|| STATE.equals("12")
				|| STATE.equals("13")) { // 已审核
			Intent intent = new Intent(getApplicationContext(), NewUserCashOutActivity.class); // 提现分润
			intent.putExtra("from", "main");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			String strg = "";
			// strg is set only on the branches that reach the dialog. Every other branch returns
			// before the builder is created.
			if (STATE.equals("04")) {
				// 未审核
				strg = this.getString(R.string.user_audit_realinfo);
			} else if (STATE.equals("02")) {
				// 审核中
				strg = this.getString(R.string.user_realinfo_auditing);
				this.toastLong(strg);
				return;
			} else if (STATE.equals("03") || STATE.equals("5")) {
				// 拒绝
				strg = this.getString(R.string.user_realinfo_audit_unpassed);
			} else if (STATE.equals("05")) {
				strg = this.getString(R.string.user_realinfo_auditing2);
				this.toastLong(strg);
				return;
			} else {
				return;
			}

			// A new dialog is built on every tap, unlike the cached dialog in BizdealFailActivity.
			CustomDialog.Builder dialog = null;
			dialog = new CustomDialog.Builder(this);
			dialog.setTitle(R.string.warm_noti);
			dialog.setMessage(strg);

			dialog.setNegativeButton(this.getString(R.string.unaudit_now), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int arg1) {
					di.dismiss();
				}
			});

			dialog.setPositiveButton(this.getString(R.string.realname_audit), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int arg1) {
					di.dismiss();
					BizdealSuccessActivity.this.startActivity(new Intent(getApplicationContext(), RealnameBase.class));
					BizdealSuccessActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});

			// Any exception thrown while creating or showing the dialog is caught, so the tap then
			// shows nothing.
			try {
				dialog.create().show();
			} catch (Exception e) {
			}
		}
	}
}
