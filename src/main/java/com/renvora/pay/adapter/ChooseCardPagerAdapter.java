package com.renvora.pay.adapter;

import android.view.View;

import com.renvora.guide.GuidePagerAdapter;

import java.util.List;

/**
 * The pages of the card picker (credit cards, quick-pay cards), one view each, as the guide's pages.
 */
public class ChooseCardPagerAdapter extends GuidePagerAdapter {

	public ChooseCardPagerAdapter(List<View> pages) {
		super(pages);
	}
}
