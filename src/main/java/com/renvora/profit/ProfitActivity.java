/*
 * Shows the signed-in user's profit records as an always-expanded grouped list, fetched from the
 * server one page at a time. Pulling the header resets to page 1 and replaces the list. Pulling
 * the footer asks for the next page and appends it through addData. Both paths run getData, whose
 * callback reads the shared fields page, isRefresh and noMore to choose between replacing and
 * appending. It then hands the current list to the adapter and expands the groups.
 */
package com.renvora.profit;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.adapter.ProfitAdapter;
import com.renvora.profit.entity.ProfitBody;
import com.renvora.profit.entity.ProfitData;
import com.renvora.profit.entity.ProfitResult;
import com.renvora.profit.view.IphoneTreeView;
import com.renvora.profit.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfitActivity extends BaseActivity implements
        PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    private IphoneTreeView treeView;
    private Gson gson = new Gson();
    private ProfitBody profitBody = new ProfitBody();
    /**
     * The callback can reassign this reference to the parsed list, so the adapter is given it
     * again through update after each response.
     */
    private List<ProfitResult> profitResults = new ArrayList<ProfitResult>();
    private ProfitAdapter adapter;
    private PullToRefreshView mPullToRefreshView;
    private Logger logger = LoggerFactory.getLogger(this.getClass().getName());
    /**
     * Next page to request. It starts at 1, returns to 1 on header refresh, and only advances when
     * a response carries a PROFIT list.
     */
    private int page = 1;
    /**
     * True makes the next response replace the list; false makes it append. Only the two refresh
     * callbacks set it.
     */
    private boolean isRefresh = true;
    /**
     * Shown by the header as the last refresh time. It stays null until the first successful
     * response, so an error before then passes null.
     */
    private String refreshTime;
    /**
     * Once set, footer pulls show a toast instead of requesting. Only a header refresh clears it.
     */
    private boolean noMore = false;
    private LinearLayout lay_noData;

    private SimpleDateFormat sDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profit);
        initView();
        getData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(R.string.main_earings);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        treeView = (IphoneTreeView) findViewById(R.id.treeview);
        adapter = new ProfitAdapter(profitResults, this, treeView);
        treeView.setGroupIndicator(null);
        // Returning true consumes group taps, so the user cannot collapse or expand a group.
        treeView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View view, int groupPosition, long id) {
                        return true;
                    }
                });
        treeView.setAdapter(adapter);

        lay_noData = (LinearLayout) findViewById(R.id.lay_profit_no_data);
    }

    private void getData() {
        JSONObject entity = WebJsonHelper.webJson(CommandBean.REQUEST_PROFIT,
                WebJsonHelper.getProfit(AccountManager.getInstance()
                        .getUserName(), page));
        showProgress(this);

        // Both callbacks end both refresh indicators, because either header or footer may have
        // started this request.
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                Toast.makeText(ProfitActivity.this, ErrorMsg, Toast.LENGTH_SHORT)
                        .show();
                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshView.onHeaderRefreshComplete(refreshTime);
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID,
                                        JSONObject body) throws JSONException {
                dismissProgress();
                refreshTime = sDateFormat.format(new Date());
                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshView.onHeaderRefreshComplete(refreshTime);
                String resp = body.toString();
                AppLogger.e("profitResp", resp);
                profitBody = gson.fromJson(resp, ProfitBody.class);

                // Checking for "{}" first keeps getTOTAL from being read on an empty body. Any
                // TOTAL below 10 also marks the end of paging.
                if (resp.equals("{}") || profitBody.getTOTAL() < 10) {
                    noMore = true;
                }

                if (profitBody == null || profitBody.getPROFIT() == null) {

                } else {
                    // The page advances only when data arrived, so a failed or empty response
                    // retries the same page.
                    page += 1;
                    if (isRefresh) {
                        refreshTime = sDateFormat.format(new Date());
                        lay_noData.setVisibility(View.GONE);
                        profitResults.clear();
                        // A negative SUM is not copied into the account info, leaving the stored
                        // profit unchanged.
                        if (profitBody.getSUM() >= 0.0f) {
                            AccountManager.getInstance().bInfo.setPROFIT(""
                                    + profitBody.getSUM());
                        }
                        profitResults = profitBody.getPROFIT();
                    } else {
                        addData(profitBody.getPROFIT());
                    }
                }
                adapter.update(profitResults);
                treeView.expandGroup();

            }
        });
    }

    private void addData(List<ProfitResult> list) {
        // If the last loaded group and the first new group share the same DATE value, the new
        // group's entries go into the existing group. That group is then removed from the incoming
        // list so the date is not listed twice. Removing it changes the list the caller passed in.
        if (!profitResults.isEmpty() && !list.isEmpty() && profitResults
                .get(profitResults.size() - 1)
                .getDATE()
                .equals(list.get(0).getDATE())) {
            List<ProfitData> tempDatas = list.get(0).getDATA();
            for (ProfitData data : tempDatas) {
                profitResults.get(profitResults.size() - 1).getDATA().add(data);
            }
            list.remove(0);
        }
        for (ProfitResult profitResult : list) {
            profitResults.add(profitResult);
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        if (noMore) {
            Toast.makeText(ProfitActivity.this,
                    getString(R.string.no_more_data), Toast.LENGTH_LONG).show();
            mPullToRefreshView.onFooterRefreshComplete();
        } else {
            isRefresh = false;
            getData();
            treeView.expandGroup();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        page = 1;
        noMore = false;
        isRefresh = true;
        getData();
    }

    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with a slide-out animation, and the key event is still passed to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_rigt_out, R.anim.push_right_in);
        }
        return super.onKeyDown(keyCode, event);

    }
}
