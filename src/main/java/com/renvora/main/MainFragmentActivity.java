package com.renvora.main;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.base.BaseFragmentActivity;
import com.renvora.bean.ADBean;
import com.renvora.guide.GsonADlistBean;
import com.renvora.guide.GsonSvrDataBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The main screen: the home, wealth and mine tabs in a pager over a tab bar. The extra "INDEX"
 * selects a tab; "APPISUPDATE" (the version part of the login reply) is offered as an update.
 */
public class MainFragmentActivity extends BaseFragmentActivity {

	/** True while the main screen is in front. */
	public static boolean isForeground;

	private static final String[] TABS = {"首页", "财富", "我的"};

	private final FeiShuaFragmentNew home = new FeiShuaFragmentNew();
	private final Fragment[] fragments = {home, new WealthFragmentNew(), new MineFragmentNew()};
	private ViewPager pager;
	private RadioGroup tabBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		BaseActivity.mStackList.add(this);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		pager = new ViewPager(this);
		pager.setId(View.generateViewId());
		pager.setOffscreenPageLimit(fragments.length - 1);
		root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		tabBar = new RadioGroup(this);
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
		selectTab(getIntent());

		loadAds();
		pager.post(new Runnable() {
			@Override
			public void run() {
				home.initADviewFromLocal();
			}
		});

		String update = getIntent().getStringExtra("APPISUPDATE");
		if (!TextUtils.isEmpty(update)) {
			try {
				BaseApp.showNewAppLoadingDialog(new JSONObject(update), this, true, false, null);
			} catch (Exception e) {
				AppLogger.e(e.toString());
			}
		}
	}

	/** Keeps the ads of the server list as the home banner's ads. */
	private void loadAds() {
		GsonSvrDataBean svrData = BaseApp.getgSvrData();
		if (svrData == null || svrData.getAdlist() == null) {
			return;
		}
		List<ADBean> ads = new ArrayList<ADBean>();
		for (GsonADlistBean item : svrData.getAdlist()) {
			ADBean ad = new ADBean();
			ad.setId(item.getADID());
			ad.setTag(item.getTAG());
			ad.setAddress(item.getSKIP_ADDRESS());
			ad.setSmallImg(item.getIMAGE_SMAILL());
			ad.setBigImg(item.getIMAGE_BIG());
			ads.add(ad);
		}
		AccountManager.getInstance().adInfo.setADInfo(ads);
	}

	private void selectTab(Intent intent) {
		int index = intent.getIntExtra("INDEX", 0);
		tabBar.check((index >= 0 && index < fragments.length ? index : 0) + 1);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		selectTab(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		AppForegroundStateManager.getInstance().onActivityVisible(this);
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onStop() {
		AppForegroundStateManager.getInstance().onActivityNotVisible(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		BaseActivity.mStackList.remove(this);
		super.onDestroy();
	}
}
