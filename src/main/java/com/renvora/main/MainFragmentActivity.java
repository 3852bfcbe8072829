/*
 * Builds the three-tab main screen and keeps itself in BaseActivity's activity stack while it
 * exists. On creation it copies the server list's ads into AccountManager for the home fragment.
 * It shows the update dialog when the intent carries update JSON. A new intent reuses the screen
 * and only changes the selected tab.
 */
package com.renvora.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Window;
import android.widget.RadioGroup;

import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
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
	private RadioGroup tabBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Removed again in onDestroy, so the stack holds this screen only while it is alive.
		BaseActivity.mStackList.add(this);

		tabBar = setTabbedContent(TABS, fragments, false);
		selectTab(getIntent());

		// Must run before the posted initADviewFromLocal, which reads the ads stored here; posting
		// runs that call after onCreate has returned.
		loadAds();
		tabBar.post(new Runnable() {
			@Override
			public void run() {
				home.initADviewFromLocal();
			}
		});

		String update = getIntent().getStringExtra("APPISUPDATE");
		if (!TextUtils.isEmpty(update)) {
			try {
				// A failure to parse the JSON or to show the dialog is only logged, so the main
				// screen still opens.
				BaseApp.showNewAppLoadingDialog(new JSONObject(update), this, true, false, null);
			} catch (Exception e) {
				AppLogger.e(e.toString());
			}
		}
	}

	/** Keeps the ads of the server list as the home banner's ads. */
	private void loadAds() {
		GsonSvrDataBean svrData = BaseApp.getgSvrData();
		// Without server data or ads, the ad list stored earlier is left unchanged.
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
		// An INDEX outside the tabs falls back to the home tab; for example, INDEX 5 with three
		// tabs selects child 0 of the tab bar.
		tabBar.check(tabBar.getChildAt(index >= 0 && index < fragments.length ? index : 0).getId());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that later getIntent calls see the new extras.
		setIntent(intent);
		selectTab(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		BaseActivity.mStackList.remove(this);
		super.onDestroy();
	}
}
