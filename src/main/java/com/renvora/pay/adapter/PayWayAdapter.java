package com.renvora.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.renvora.deviceOrder.adapter.MyBaseAdapter;
import com.renvora.pay.bean.PayWay;

/**
 * Rows of the ways to pay; the one whose type is {@link #choosed} is checked.
 */
public class PayWayAdapter extends MyBaseAdapter<PayWay> {

	/** The chosen type, shared with the order screens. */
	public static int choosed = PayWay.getDefaultType();

	private final LayoutInflater inflater;

	public PayWayAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		list.add(new PayWay(1, "易宝支付"));
		list.add(new PayWay(2, "支付宝支付"));
		list.add(new PayWay(3, "微信支付"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		CheckedTextView row = (CheckedTextView) convertView;
		row.setText(getItem(position).getName());
		row.setChecked(getItem(position).getType() == choosed);
		return convertView;
	}
}
