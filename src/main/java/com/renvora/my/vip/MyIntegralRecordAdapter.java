/*
 * Adapts a list of points records to a ListView using the platform's two-line row. The first line
 * joins the record's name and points with two spaces, and the second shows its time. The adapter
 * keeps the list reference it was given, so changes to that list show after notifyDataSetChanged.
 */
package com.renvora.my.vip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the points record: what the points were for with their signed amount, and when.
 */
class MyIntegralRecordAdapter extends BaseAdapter {

	private final ArrayList<IntegralRecordBean> records;
	private final LayoutInflater inflater;

	MyIntegralRecordAdapter(ArrayList<IntegralRecordBean> records, LayoutInflater inflater) {
		this.records = records;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public IntegralRecordBean getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with a record when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; a new one is inflated only when none is offered.
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		IntegralRecordBean record = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(record.getSCORE_NAME() + "  " + record.getSCORE());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(record.getSCORE_TIME());
		return convertView;
	}
}
