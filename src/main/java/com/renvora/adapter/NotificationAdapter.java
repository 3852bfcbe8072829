package com.renvora.adapter;

import android.content.Context;
import android.widget.ListView;

import com.renvora.bean.NotiBean;
import com.renvora.mymsg.adapter.SaleAdapter;

import java.util.List;

/**
 * Rows of the system notices of the server list; they show as the sale rows do.
 */
public class NotificationAdapter extends SaleAdapter {

	public NotificationAdapter(Context context, List<NotiBean> notices, ListView listView) {
		super(context, notices);
	}
}
