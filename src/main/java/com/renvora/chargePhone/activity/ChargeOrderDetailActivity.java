/*
 * Shows the details of one phone top-up order, which the list screen passes in as a serializable
 * intent extra under KEY_INFO. onCreate sets the layout, then the title, then looks up the text
 * views, then fills them. setViews must run after findViews, because it writes into the fields
 * that findViews assigns. Amounts get the yuan suffix, the pay mode code is mapped to a label and
 * the status code to a text color. Without the extra, the views keep their layout defaults.
 */
package com.renvora.chargePhone.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.chargePhone.bean.ChargePhoneOrderList;
import com.renvora.mpos.R;

/**
 * 手机充值订单详情页面
 */
public class ChargeOrderDetailActivity extends BaseActivity {
	private static final String TAG = ChargeOrderDetailActivity.class.getSimpleName();
	/**
	 * Intent extra key under which ChargephoneOrderListActivity puts the tapped order item.
	 */
	public static final String KEY_INFO = "key_info";
	private TextView tv_source;//手机来源
	private TextView tv_phoneno;//手机号
	private TextView tv_ordercode;//订单编号
	private TextView tv_create_time;//订单创建时间
	private TextView tv_actual_money;//订单实付金额
	private TextView tv_status_name;
	private TextView tv_payway;
	private TextView tv_charge_money;
	private ChargePhoneOrderList.OrderItem info;
	private String USERMP = AccountManager.getInstance().getUserName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chargephone_order_detail);
		initTitle();
		findViews();
		setViews();
	}
	
	private void findViews(){
		tv_source = (TextView) findViewById(R.id.tv_source);
		tv_phoneno = (TextView) findViewById(R.id.tv_phoneno);
		tv_ordercode  = (TextView) findViewById(R.id.tv_ordercode);
		tv_create_time  = (TextView) findViewById(R.id.tv_create_time);
		tv_actual_money  = (TextView) findViewById(R.id.tv_actual_money);
		tv_status_name = (TextView) findViewById(R.id.tv_status_name);
		tv_payway = (TextView) findViewById(R.id.tv_payway);
		tv_charge_money = (TextView) findViewById(R.id.tv_charge_money);
	}
	private void setViews(){
		// Null when the activity was started without this extra, in which case no view is filled.
		info = (ChargePhoneOrderList.OrderItem) getIntent().getSerializableExtra(KEY_INFO);
		if(info != null){
			tv_source.setText(info.getCARRIER());
			tv_phoneno.setText(info.getPHONE());
			tv_ordercode.setText(info.getORDER_NUMBER());
			tv_create_time.setText(info.getORDER_DATE());
			// The paid amount comes from DISCOUNT_AMOUNT, while ORDER_AMOUNT below is shown as the
			// top-up value, so 49.5 becomes "49.5元".
			tv_actual_money.setText(info.getDISCOUNT_AMOUNT() + "元");
			tv_status_name.setText(info.getSTATUS_NAME());
			tv_status_name.setTextColor(getStatusColor(info.getORDER_STATUS()));
			tv_charge_money.setText(info.getORDER_AMOUNT() + "元");
			tv_payway.setText(getPayWay(info.getPAY_MODE()));

		}
	}
	/**
	 * Only mode 1 maps to a label (account balance); any other code returns an empty string, so
	 * the pay-way field shows blank.
	 */
	private String getPayWay(int pay_mode){
		String payway = "";
		switch (pay_mode) {
			case 1:payway = "账户余额";break;
		}
		return payway;
	}
	/**
	 * Only status 2 renders gray; 1, 3 and every unlisted code fall back to card blue.
	 */
	private int getStatusColor(int order_status){
		int result ;
		switch(order_status){
			case 1:result = getResources().getColor(R.color.card_blue);break;
			case 2:result = getResources().getColor(R.color.gray);break;
			case 3:result = getResources().getColor(R.color.card_blue);break;
			default:result = getResources().getColor(R.color.card_blue);
		}
		return result;
		
	}
	private void initTitle() {
		((TextView) findViewById(R.id.title)).setText("订单详情");
	}
}
