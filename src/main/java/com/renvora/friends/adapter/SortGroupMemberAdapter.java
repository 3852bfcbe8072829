package com.renvora.friends.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvora.deviceOrder.adapter.MyBaseAdapter;
import com.renvora.friends.LevelUtil;
import com.renvora.friends.bean.GroupMemberBean;
import com.renvora.mpos.R;

/**
 * Rows of the friends list: the index letter over the first friend of each letter, then the
 * name and the VIP level in the level's colour.
 */
public class SortGroupMemberAdapter extends MyBaseAdapter<GroupMemberBean> {

	private final Context context;

	public SortGroupMemberAdapter(Context context) {
		this.context = context;
	}

	/** The first row under the letter (given as its char code), or -1. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.friends_list_item, parent, false);
		}
		GroupMemberBean bean = getItem(position);
		TextView catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
		catalog.setVisibility(bean.isFirst() ? View.VISIBLE : View.GONE);
		catalog.setText(bean.getSortLetters());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(bean.getName());
		TextView level = (TextView) convertView.findViewById(R.id.tv_level);
		level.setText(bean.getLV_NAME());
		level.setTextColor(context.getResources().getColor(LevelUtil.getLevelColor(bean.getLV())));
		return convertView;
	}
}
