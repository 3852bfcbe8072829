package com.renvora.mpos.ui.main;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.renvora.mpos.R;
import com.renvora.mpos.base.BaseActivity;
import com.renvora.mpos.database.Repository;
import com.renvora.mpos.router.AppRouter;
import com.renvora.mpos.ui.UpdateHelper;
import com.renvora.mpos.weex.WXPageFragment;
import com.renvora.mpos.weex.cache.WeexCache;
import com.renvora.mpos.weex.constant.WxConstants;

/**
 * The main screen after login: the home and mine Weex pages as tabs. The home page is the one the
 * server set for the merchant (full_url), else the app's. On opening it refreshes the cached
 * bundles and checks, quietly, for an app update.
 */
public class MainBottomActivity extends BaseActivity {
    private WXPageFragment homeFragment;
    private WXPageFragment mineFragment;
    private WXPageFragment current;
    private TextView tabHome;
    private TextView tabMine;

    @Override
    public int getResourceId() {
        return R.layout.activity_main_bottom;
    }

    @Override
    public void initView() {
        tabHome = findViewById(R.id.tab_home);
        tabMine = findViewById(R.id.tab_mine);
        tabHome.setOnClickListener(v -> showTab(homeFragment));
        tabMine.setOnClickListener(v -> showTab(mineFragment));
    }

    @Override
    public void initData() {
        String homeUrl = Repository.getInstance().getUserInfo().getFull_url();
        homeFragment = WXPageFragment.newInstance(TextUtils.isEmpty(homeUrl) ? WxConstants.LISHUA_PAGE_HOME : homeUrl);
        mineFragment = WXPageFragment.newInstance(WxConstants.LISHUA_PAGE_MINE);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, homeFragment)
                .add(R.id.main_container, mineFragment)
                .hide(mineFragment)
                .commitNow();
        current = homeFragment;
        tabHome.setSelected(true);

        WeexCache.updateWeexBundles();
        AppRouter.updateServerRouterScheme();
        UpdateHelper.with(this).mute(true).checkUpdate();
    }

    private void showTab(WXPageFragment fragment) {
        if (fragment == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().hide(current).show(fragment);
        transaction.commitNow();
        current = fragment;
        tabHome.setSelected(fragment == homeFragment);
        tabMine.setSelected(fragment == mineFragment);
    }

    /**
     * The height of the shown page, which device.getAppInfo reports to it.
     */
    public int getWeexHeight() {
        return current.getWeexHeight();
    }
}
