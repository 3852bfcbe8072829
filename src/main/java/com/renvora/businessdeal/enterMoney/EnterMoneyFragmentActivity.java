package com.renvora.businessdeal.enterMoney;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.widget.RadioGroup;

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
		RadioGroup tabBar = setTabbedContent(TABS, fragments, true);
		tabBar.check(tabBar.getChildAt(0).getId());
	}
}
