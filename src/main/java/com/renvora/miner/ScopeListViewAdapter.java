/*
 * Lists MimerScoleBean entries by MCC name and marks checked ones with a visible check view. Each
 * row is inflated fresh on every getView call, so a notify after beans change redraws them from
 * current state.
 */
package com.renvora.miner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvora.mpos.R;

import java.util.ArrayList;

public class ScopeListViewAdapter extends BaseAdapter {

	private ArrayList<MimerScoleBean> arrayList;
	private Context context;

	public ScopeListViewAdapter(Context context,
			ArrayList<MimerScoleBean> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MimerScoleBean scoleBean = arrayList.get(position);

		// convertView is not reused; a new row is inflated every time.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.businessdeal_rates_item_layout, null);
		TextView tv1 = (TextView) convertView.findViewById(R.id.msg_tv);
		View view = convertView.findViewById(R.id.mark_checkbox);

		if (scoleBean.isChecked()) {
			view.setVisibility(View.VISIBLE);
		}else {
			view.setVisibility(View.INVISIBLE);
		}
		tv1.setText(scoleBean.getMccName());
		
		// With exactly one entry, its row is inflated but made invisible; with two or more, every
		// row shows.
		if (arrayList.size() == 1) {
			convertView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}
