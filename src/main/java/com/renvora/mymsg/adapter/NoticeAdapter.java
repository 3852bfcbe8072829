package com.renvora.mymsg.adapter;

import android.content.Context;

import com.renvora.bean.NotiBean;

import java.util.List;

/**
 * Rows of notices; they show as the sale rows do.
 */
public class NoticeAdapter extends SaleAdapter {

	public NoticeAdapter(Context context, List<NotiBean> notices) {
		super(context, notices);
	}
}
