/*
 * Supplies a fixed list of seven trade-type filters, each a title and a code, and draws each as a
 * row whose text colour and background mark the one at index choosed. The static choosed is shared
 * by all instances and read on every getView, so whoever changes it must refresh the list for the
 * highlight to move.
 */
package com.renvora.profit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvora.deviceOrder.adapter.MyBaseAdapter;
import com.renvora.mpos.R;
import com.renvora.profit.entity.TradeType;

public class TradeTypeAdapter extends MyBaseAdapter<TradeType> {
	private static final String TAG = TradeTypeAdapter.class.getSimpleName();
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Holds a list position, not a code: position 6 is 有退款 with code "7", since code 6 is absent.
	 */
	public static int choosed=0;
	public TradeTypeAdapter(Context context) {
		super();
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		initData();
	}

	private void initData() {
		// Appended to the list inherited from MyBaseAdapter in this order, so positions 0 to 6 map
		// to these entries; the default choosed of 0 highlights 全部.
		list.add(new TradeType("全部", "0"));
		list.add(new TradeType("个人交易", "1"));
		list.add(new TradeType("提现", "2"));
		list.add(new TradeType("奖励", "3"));
		list.add(new TradeType("冻结", "4"));
		list.add(new TradeType("手机充值", "5"));
		list.add(new TradeType("有退款", "7"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.profit_tradetype_item, null);
		}
		// getHolder creates and tags the holder only on a view's first use, so recycled rows skip
		// the view lookups.
		Holder holder = getHolder(convertView);
		TradeType tt=getItem(position);
		holder.tv_tradetype.setText(tt.getTitle());
		if (position==choosed) {
			holder.tv_tradetype.setTextColor(context.getResources().getColor(R.color.white));
			holder.rl_bg.setBackgroundResource(R.drawable.profit_tradetype_bg_sel);
		}else {
			holder.tv_tradetype.setTextColor(context.getResources().getColor(R.color.black));
			holder.rl_bg.setBackgroundResource(R.drawable.profit_tradetype_bg_unsel);
		}
		return convertView;
	}

	private Holder getHolder(View convertView) {
		Holder h = (Holder) convertView.getTag();
		if (null == h) {
			h = new Holder(convertView);
			convertView.setTag(h);
		}
		return h;
	}
	static class Holder {
		RelativeLayout rl_bg;
		TextView tv_tradetype;
		public Holder(View v) {
			tv_tradetype = (TextView) v.findViewById(R.id.tv_tradetype);
			rl_bg = (RelativeLayout) v.findViewById(R.id.rl_bg);
		}
	}
}
