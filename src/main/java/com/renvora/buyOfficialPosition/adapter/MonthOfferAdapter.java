package com.renvora.buyOfficialPosition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvora.buyOfficialPosition.bean.OfferBean;
import com.renvora.buyOfficialPosition.fragment.BaseBuyoffposFragment;
import com.renvora.mpos.R;

/**
 * Renders offer rows from OfferBean items, showing the name and the monthly cost followed by "积分".
 * It shares its row layout with the day and week adapters. Each getView call either reuses the
 * supplied convertView or inflates a fresh row, then overwrites both text fields.
 */
public class MonthOfferAdapter extends MyBaseAdapter<OfferBean> {
	private LayoutInflater inflater;
	private Context context;

	private BaseBuyoffposFragment bFragment;

	private static final String TAG = MonthOfferAdapter.class.getSimpleName();

	public static int choosed = 0;//0，1,2

	public MonthOfferAdapter(Context context, BaseBuyoffposFragment fragment) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.bFragment = fragment;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// A null parent is used here, so the row's root layout parameters from XML are
			// dropped.
			convertView = inflater.inflate(R.layout.layout_buy_offfer_item, null);
		}
		OfferBean bean = getItem(position);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_pos_name);
		TextView tv_cost = (TextView) convertView.findViewById(R.id.tv_ordercode);
		tv_name.setText(bean.getName());
		// getMonth is joined to the suffix by concatenation, so a null value would read "null积分".
		tv_cost.setText(bean.getMonth()+"积分");
		return convertView;
	}

	static class Holder {

		TextView tv_pos_name;
		TextView tv_ordercode;

		public Holder(View v) {
			tv_pos_name = (TextView)v.findViewById(R.id.tv_pos_name);
			tv_ordercode = (TextView)v.findViewById(R.id.tv_ordercode);
		}
	}

	private Holder getHolder(View v){
		Holder holder = (Holder) v.getTag();
		if(holder==null){
			holder = new Holder(v);
			v.setTag(holder);
		}
		return holder;
	}
}
