/*
 * Fills Android's built-in two-line list row from each FriendsEaringsRankBean in the inherited
 * list. Rows are recycled through convertView and inflated only when none is given.
 */
package com.renvora.friends.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvora.deviceOrder.adapter.MyBaseAdapter;
import com.renvora.friends.bean.FriendsEaringsRankBean;
import com.renvora.invitation.utils.PhoneNoUtils;

/**
 * Rows of the friends' earnings ranking: rank and name, then level and sum.
 */
public class EarningsRankAdapter extends MyBaseAdapter<FriendsEaringsRankBean> {

	private final Activity activity;

	public EarningsRankAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		FriendsEaringsRankBean bean = getItem(position);
		// A null or empty nickname falls back to the phone number as returned by
		// PhoneNoUtils.hidePhoneNo. For example, a bean with nickname "" shows that form of its
		// TELPHONE.
		String name = bean.getNICKNAME() != null && bean.getNICKNAME().length() > 0
				? bean.getNICKNAME() : PhoneNoUtils.hidePhoneNo(bean.getTELPHONE());
		((TextView) convertView.findViewById(android.R.id.text1)).setText(bean.getRANK() + "  " + name);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(bean.getLV_NAME() + "  " + bean.getSUM());
		return convertView;
	}
}
