/*
 * Each row is the platform's one-line list item showing a RegionBean's REGION_NAME. The regions
 * are added to the MyBaseAdapter base in the constructor, and rows are reused through convertView.
 */
package com.renvora.address.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinex.mpos.bean.RegionBean;
import com.renvora.deviceOrder.adapter.MyBaseAdapter;

import java.util.ArrayList;

/**
 * Rows of regions (provinces, cities or districts), one name each.
 */
public class RegionListAdapter extends MyBaseAdapter<RegionBean> {

	private final Activity activity;

	public RegionListAdapter(ArrayList<RegionBean> regions, Activity activity) {
		this.activity = activity;
		addAll(regions);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getItem(position).getREGION_NAME());
		return convertView;
	}
}
