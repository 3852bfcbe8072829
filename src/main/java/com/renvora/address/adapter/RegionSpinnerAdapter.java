package com.renvora.address.adapter;

import android.app.Activity;

import com.elrinex.mpos.bean.RegionBean;

import java.util.ArrayList;

/**
 * The regions of one level for a spinner: the same rows as {@link RegionListAdapter}, which also
 * serve as its drop-down rows.
 */
public class RegionSpinnerAdapter extends RegionListAdapter {

	public RegionSpinnerAdapter(ArrayList<RegionBean> regions, Activity activity) {
		super(regions, activity);
	}
}
