/*
 * Supplies one ListView row per RatesBean, showing the rate message, the percentage and an
 * optional cap, with a mark on checked entries.
 */
package com.renvora.businessdeal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvora.bean.RatesBean;
import com.renvora.mpos.R;

import java.util.ArrayList;

public class RatesListViewAdapter extends BaseAdapter {
	private ArrayList<RatesBean> arrayList;
	private Context context;

	public RatesListViewAdapter(Context context, ArrayList<RatesBean> arrayList) {
		this.context = context;
		this.arrayList = arrayList;

	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int i) {
		return arrayList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the row id.
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		RatesBean ratesBean = arrayList.get(i);
		// A new row is inflated on every call; convertView is not consulted.
		View view = LayoutInflater.from(context).inflate(
				R.layout.businessdeal_rates_item_layout, null);
		TextView msgTv = ((TextView) view.findViewById(R.id.msg_tv));
		View markView = (view.findViewById(R.id.mark_checkbox));
		if (ratesBean.isChecked()) {
			markView.setVisibility(View.VISIBLE);
		} else {
			markView.setVisibility(View.INVISIBLE);
		}
		// A ceiling of 0 means no cap. Value 0.6 shows "msg    0.6% ", while a ceiling of 20
		// appends "封顶  20  元".
		if (ratesBean.getChannelrateceil() == 0) {
			msgTv.setText(ratesBean.getRateMsg() + "    "+ ratesBean.getChannelvalue() + "% ");
		} else {
			msgTv.setText(ratesBean.getRateMsg() + "    "+ ratesBean.getChannelvalue() + "%    封顶  " + ratesBean.getChannelrateceil() + "  元");
		}
		// With exactly one item, the row is still built but hidden, so a single-entry list shows
		// nothing visible.
		if (arrayList.size() == 1) {
			view.setVisibility(View.INVISIBLE);
		}
		return view;

	}
}
