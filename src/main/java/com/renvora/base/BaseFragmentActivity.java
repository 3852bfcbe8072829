/*
 * FragmentActivity base with the same single progress dialog handling as the other bases. It also
 * reports visibility to AppForegroundStateManager on resume and stop. setTabbedContent builds the
 * whole content view in code, a vertical layout holding a ViewPager and a RadioGroup tab bar, and
 * links the two so each follows the other.
 */
package com.renvora.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renvora.businessdeal.CustomProgressDialog;

public class BaseFragmentActivity extends FragmentActivity {
	private CustomProgressDialog progressDialog = null;
	public void showProgress(Context context) {
		showProgress(null,context);
	}

	public void showProgress(String msg,Context context)
	{
		try
		{
			if(progressDialog!=null)
			{
				progressDialog.cancel();
			}
			progressDialog=CustomProgressDialog.createNetworkCustomProgressDialog(context,
					msg);
			progressDialog.show();
		}catch(Exception e)
		{
			Log.e("showProgress", e.toString());
		}
	}

	public void dismissProgress()
	{
		try
		{
			if(progressDialog!=null)
			{
				progressDialog.dismiss();
			}
		}catch(Exception e)
		{
			Log.e("dismissProgress", e.toString());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppForegroundStateManager.getInstance().onActivityVisible(this);
	}

	@Override
	protected void onStop() {
		AppForegroundStateManager.getInstance().onActivityNotVisible(this);
		super.onStop();
	}

	/**
	 * Shows the fragments in a pager with a bar of tabs of these names above or below it: a tab
	 * checked turns the pager to its fragment, a page turned checks its tab. Returns the tab bar.
	 */
	protected RadioGroup setTabbedContent(String[] names, final Fragment[] fragments, boolean barOnTop) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final ViewPager pager = new ViewPager(this);
		// FragmentPagerAdapter names its fragments from the container's id, so the pager needs a
		// real id.
		pager.setId(View.generateViewId());
		// Keeps every page alive, e.g. 3 fragments give a limit of 2. ViewPager raises values
		// below 1 to 1, as with a single fragment.
		pager.setOffscreenPageLimit(fragments.length - 1);
		final RadioGroup tabBar = new RadioGroup(this);
		tabBar.setOrientation(RadioGroup.HORIZONTAL);
		tabBar.setBackgroundColor(Color.WHITE);
		for (String name : names) {
			RadioButton tab = new RadioButton(this);
			// RadioGroup.check and the checked listener work by id, so each tab needs a unique
			// one.
			tab.setId(View.generateViewId());
			tab.setText(name);
			tab.setGravity(Gravity.CENTER);
			// A null button drawable removes the radio circle, leaving only the text.
			tab.setButtonDrawable(null);
			// The first matching state set wins: checked tabs use the fixed color, and the empty
			// set matches every other state with gray.
			tab.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
					new int[]{Color.rgb(0x03, 0x90, 0xFF), Color.GRAY}));
			// Zero width with weight 1 splits the bar evenly between the tabs.
			tabBar.addView(tab, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		// Tabs and pages match by index, so names needs an entry for every fragment.
		if (barOnTop) {
			root.addView(tabBar);
		}
		// Zero height with weight 1 makes the pager fill whatever space the bar leaves.
		root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		if (!barOnTop) {
			root.addView(tabBar);
		}
		setContentView(root);

		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Checking the tab fires the listener below, which asks for the page already
				// shown, so the two listeners do not loop.
				tabBar.check(tabBar.getChildAt(position).getId());
			}
		});
		tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// indexOfChild turns the checked id back into a page index, and false jumps there
				// without scrolling. Nothing here checks a first tab; checking one on the returned
				// bar also moves the pager.
				pager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)), false);
			}
		});
		return tabBar;
	}
}
