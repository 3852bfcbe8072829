/*
 * Shows an order-type menu with two rows; tapping one opens either the phone top-up order list or
 * the goods order list. Both rows share this activity's onClick, which tells them apart by view
 * id.
 */
package com.renvora.chargePhone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.activity.DeviceOrderListActivity1;
import com.renvora.mpos.R;

public class SelectOrderTypeActivity extends BaseActivity implements
		OnClickListener {
	private static final String TAG = SelectOrderTypeActivity.class
			.getSimpleName();
	private RelativeLayout rl_goods_order, rl_chargephone_order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chargephone_sel_ordertype);
		rl_goods_order = (RelativeLayout) findViewById(R.id.rl_goods_order);
		rl_chargephone_order = (RelativeLayout) findViewById(R.id.rl_chargephone_order);
		rl_goods_order.setOnClickListener(this);
		rl_chargephone_order.setOnClickListener(this);
		initTitle();

	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("全部订单");
	}

	/**
	 * Any view other than the two rows does nothing, since only those two rows register this
	 * listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 话费订单
		case R.id.rl_chargephone_order:
			startActivity(new Intent(this,
					ChargephoneOrderListActivity.class));
			break;

		// 商品订单
		case R.id.rl_goods_order:
			startActivity(new Intent(this,
					DeviceOrderListActivity1.class));
			break;

		default:
			break;
		}
	}
}
