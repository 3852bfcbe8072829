/*
 * Shows the result of a withdrawal using the CashOutResultBean passed in the "ResultBean" Intent
 * extra. onCreate sets the title, binds the views, registers this activity as the click listener,
 * and then copies each bean field into its text view. If the extra is missing, the views keep
 * their layout defaults. Tapping the "more" row shows or hides the info section, and the confirm
 * button calls RemoveActivity for the withdrawal screen and for this one, then finishes.
 */
package com.renvora.profit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

public class CashOutSuccessActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = CashOutSuccessActivity.class.getSimpleName();
	private TextView tv_time_noti;
	private TextView tv_bankcard_name;
	private TextView tv_add_amount;//到账金额
	private TextView tv_fee;//手续费
	private TextView tv_cash_out_amount;//提现金额
	private TextView tv_cash_out_type;//提现方式
	private TextView tv_cash_out_date;//提现日期
	private Button btn_ensure;
	private ImageView img_more;
	private TextView tv_more;
	private LinearLayout ll_layout_more;
	private LinearLayout ll_layout_info;
	/**
	 * This stays null when there is no Intent or no "ResultBean" extra, and setViews then writes
	 * nothing.
	 */
	private CashOutResultBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash_out_result_success);
		initTitle();
		findViews();
		// findViews has to run before setViews, because setViews writes into the views it binds.
		setViews();
	}
	private void findViews() {
		ll_layout_more = (LinearLayout) findViewById(R.id.ll_layout_more);
		ll_layout_info = (LinearLayout) findViewById(R.id.ll_layout_info);
		tv_time_noti = (TextView) findViewById(R.id.tv_time_noti);
		tv_bankcard_name = (TextView) findViewById(R.id.tv_bankcard_name);
		tv_add_amount = (TextView) findViewById(R.id.tv_add_amount);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
		tv_cash_out_amount = (TextView) findViewById(R.id.tv_cash_out_amount);
		tv_cash_out_type = (TextView) findViewById(R.id.tv_cash_out_type);
		tv_cash_out_date = (TextView) findViewById(R.id.tv_cash_out_date);
		btn_ensure = (Button) findViewById(R.id.btn_ensure);
		img_more = (ImageView) findViewById(R.id.img_more);
		tv_more = (TextView) findViewById(R.id.tv_more);
		
		// Both listeners are this activity, and onClick tells them apart by view id.
		btn_ensure.setOnClickListener(this);
		ll_layout_more.setOnClickListener(this);
	}

	private void setViews() {
		Intent intent = getIntent();
		if(intent != null){
			// The cast assumes the extra was stored as a CashOutResultBean. A missing extra gives
			// null, which the check below handles.
			bean = (CashOutResultBean) intent.getSerializableExtra("ResultBean");
		}
		if(bean != null){
			tv_time_noti.setText(bean.getAdd_account_time());
			tv_bankcard_name.setText(bean.getBank_name());
			tv_add_amount.setText(bean.getAdd_account_amount());
			tv_fee.setText(bean.getFee());
			tv_cash_out_amount.setText(bean.getCash_out_amount());
			tv_cash_out_type.setText(bean.getCash_out_type());
			tv_cash_out_date.setText(bean.getCash_out_time());
		}
	}
	
	private void initTitle() {
		TextView tv_title = (TextView)findViewById(R.id.title);
		tv_title.setText("提现结果");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_layout_more:
			// This toggles the section. If it is visible, it is hidden and the row shows the down
			// arrow and "更多". Otherwise it is shown with the up arrow and "收起". The first state
			// comes from the layout.
			if(ll_layout_info.getVisibility() == View.VISIBLE){
				ll_layout_info.setVisibility(View.GONE);
				img_more.setImageResource(R.drawable.more_down);
				tv_more.setText("更多");
			}else{
				ll_layout_info.setVisibility(View.VISIBLE);
				img_more.setImageResource(R.drawable.more_up);
				tv_more.setText("收起");
			}
			break;
		case R.id.btn_ensure:
			//清除自身 和 上个申请提款的Activity        NewUserCashOutActivity | CashOutSuccessActivity
			RemoveActivity("NewUserCashOutActivity");
			RemoveActivity("CashOutSuccessActivity");
			// finish() closes this screen directly, whatever RemoveActivity does with the names it
			// is given.
			finish();
			break;
		}
	}
	/**
	 * 将银行卡号只显示前4位和后4位
	 */
	private String handleCardno(String cardNo){
		String cn = "";
		if(!TextUtils.isEmpty(cardNo)){
			int length = cardNo.length();
			cn = cardNo.substring(0, 4) + " **** **** " + cardNo.substring(length-4, length);
		}
		return cn;
	}
}
