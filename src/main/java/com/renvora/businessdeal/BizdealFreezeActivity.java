/*
 * Shows the result screen for a swipe whose funds were frozen. It reads a ResultBean from the
 * "ResultBean" extra and fills the amount, fee, masked card number and order number. Its click
 * handler routes to a freeze explanation, the add-card flow, ThawFromFreeze, or the receipt
 * screen. Every listener except the title's "完成" is attached only when the bean exists, so the
 * branches of onClick that use the bean never run with it null.
 */
package com.renvora.businessdeal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.businessdeal.enterMoney.CommonMethodOfEnterMoney;
import com.renvora.businessdeal.recepy.RecepyActivity;
import com.renvora.mpos.R;
import com.renvora.thawfund.ThawFromFreeze;

/**
 * 刷卡冻结的页面
 */
public class BizdealFreezeActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = BizdealFreezeActivity.class.getSimpleName();

	private TextView tv_add_amount, tv_fee, tv_swipe_amount, tv_card_no, tv_order_no, tv_thraw, tv_sales_slip,
			tv_to_addcard;
	private LinearLayout ll_tip;

	private ImageView iv_question;

	/**
	 * This stays null when the intent lacks the extra. In that case the fields keep their layout
	 * text and only the title button responds.
	 */
	private ResultBean bean;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessdeal_result_freeze);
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
		tv_thraw = (TextView) findViewById(R.id.tv_thraw);
		tv_sales_slip = (TextView) findViewById(R.id.tv_sales_slip);
		iv_question = (ImageView) findViewById(R.id.iv_question);
		ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
		tv_to_addcard = (TextView) findViewById(R.id.tv_to_addcard);
	}

	private void setViews() {
		Intent intent = getIntent();
		if (null != intent) {
			bean = (ResultBean) intent.getSerializableExtra("ResultBean");
		}
		if (null != bean) {
			tv_add_amount.setText("+" + bean.getAdd_mount());
			tv_fee.setText(bean.getFee() + "元");
			tv_swipe_amount.setText(bean.getSwipe_mount() + "元");
			tv_card_no.setText(handleCardno(bean.getCard_no()));
			tv_order_no.setText(bean.getOrder_no());

			// Attaching listeners here, inside the null check, is what lets onClick use bean
			// without testing it.
			tv_thraw.setOnClickListener(this);
			tv_sales_slip.setOnClickListener(this);
			iv_question.setOnClickListener(this);
			String flag = bean.getIs_offen_use_card();
			// 判断是否需要显示更换默认卡刷
			if (!TextUtils.isEmpty(flag)) {
				// The tip row and its listener appear only for the exact string "0". An empty flag
				// or any other value leaves the row at its layout visibility and tv_to_addcard
				// without a listener.
				if ("0".equals(flag)) {
					ll_tip.setVisibility(View.VISIBLE);
					tv_to_addcard.setOnClickListener(this);
				}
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
		case R.id.iv_question:// 查看冻结说明
			toastShort("查看冻结说明");
			startActivity(new Intent(this, BizdealFreezeDesActivity.class));
			break;
		case R.id.tv_to_addcard:// 更换默认卡
			// 更换默认卡
			CommonMethodOfEnterMoney.AddBankCard(mContext);
			break;
		case R.id.tv_thraw:// 提现解冻
			// Passes the unmasked card number and the order number under the keys "cardNum" and
			// "ticketNum".
			Intent intent3 = new Intent(getApplicationContext(), ThawFromFreeze.class);
			intent3.putExtra("cardNum", bean.getCard_no());
			intent3.putExtra("ticketNum", bean.getOrder_no());
			startActivity(intent3);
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
		}
	}

	/**
	 * Keeps the first and last four characters. For example, "1234567890123456" becomes "1234 ****
	 * **** 3456". Null or empty input returns "". Both substrings assume the input has at least
	 * four characters.
	 */
	private String handleCardno(String cardNo) {
		String cn = "";
		if (!TextUtils.isEmpty(cardNo)) {
			int length = cardNo.length();
			cn = cardNo.substring(0, 4) + " **** **** " + cardNo.substring(length - 4, length);
		}
		return cn;
	}
}
