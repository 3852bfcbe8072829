package com.renvora.businessdeal.enterMoney;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseFragmentActivity;

/**
 * Amount entry for a card payment, in two tabs: to the user's own account (PersonalFragment, type
 * 1) and to the merchant account (AccountFragment, type 2).
 */
public class EnterMoneyFragmentActivity extends BaseFragmentActivity {

	private static final String[] TABS = {"个人收款", "账户收款"};

	private final Fragment[] fragments = {new PersonalFragment(), new AccountFragment()};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final RadioGroup tabBar = new RadioGroup(this);
		tabBar.setOrientation(RadioGroup.HORIZONTAL);
		tabBar.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < TABS.length; i++) {
			RadioButton tab = new RadioButton(this);
			tab.setId(i + 1);
			tab.setText(TABS[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setButtonDrawable(null);
			tab.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
					new int[]{Color.rgb(0x03, 0x90, 0xFF), Color.GRAY}));
			tabBar.addView(tab, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(tabBar);
		final ViewPager pager = new ViewPager(this);
		pager.setId(View.generateViewId());
		root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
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
				tabBar.check(position + 1);
			}
		});
		tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				pager.setCurrentItem(checkedId - 1, false);
			}
		});
		tabBar.check(1);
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
}
