/*
 * Renders offer rows as a name and a cost, picking the cost field from the static choosed value: 0
 * for day, 1 for week, 2 for month. Because choosed is static and the constructor overwrites it,
 * building any new adapter changes what every existing instance shows on its next getView.
 */
package com.renvora.buyOfficialPosition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvora.buyOfficialPosition.bean.OfferBean;
import com.renvora.buyOfficialPosition.fragment.BaseBuyoffposFragment;
import com.renvora.mpos.R;

public class BuyOfferAdapter extends MyBaseAdapter<OfferBean> {
	private LayoutInflater inflater;
	private Context context;

	private BaseBuyoffposFragment bFragment;

	private static final String TAG = BuyOfferAdapter.class.getSimpleName();

	/**
	 * Shared by all instances. Values outside 0 to 2 select no cost branch.
	 */
	public static int choosed = 0;//0，1,2

	public BuyOfferAdapter(Context context, BaseBuyoffposFragment fragment ,int count) {
		super();
		choosed = count;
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
		// Recycled rows are reused as they are. When choosed matches no branch, the cost text
		// keeps whatever the recycled row showed before.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.layout_buy_offfer_item, null);
		}
		OfferBean bean = getItem(position);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_pos_name);
		TextView tv_cost = (TextView) convertView.findViewById(R.id.tv_ordercode);
		tv_name.setText(bean.getName());
		if(choosed==0){
			// Unlike the day, week and month adapters, the cost is shown without the "积分" suffix.
			tv_cost.setText(bean.getDay());
		}else if (1 == choosed ) {
			tv_cost.setText(bean.getWeek());
		}else if (2 == choosed) {
			tv_cost.setText(bean.getMonth());
		}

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
