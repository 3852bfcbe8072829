/*
 * Shows the logged-in user's account balance above a day-grouped list of trades that loads more on
 * a pull-up and reloads on a pull-down. onCreate builds the views, then sends the trade-list and
 * balance requests through VolleyHelper. The callbacks update the header text and the shared
 * tradeDataList. The page, isRefresh and noMore fields carry state between pulls. A header pull
 * resets them before requesting, so the response replaces the list. A footer pull clears
 * isRefresh, so the response is merged in by addData.
 */
package com.renvora.profit;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.renvora.profit.adapter.ExpandTreeViewAdapter;
import com.renvora.profit.entity.Trade;
import com.renvora.profit.entity.TradeData;
import com.renvora.profit.entity.TradeDetail;
import com.renvora.profit.entity.UserBalanceQuery;
import com.renvora.profit.view.IphoneTreeView;
import com.renvora.profit.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBalanceActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {

	private PullToRefreshView mPullToRefreshView;
	private IphoneTreeView treeView;
	private String phoneNum;
	/**
	 * Next page to ask for. It starts at 1, is reset to 1 by a header pull and goes up after every
	 * successful response, empty ones included.
	 */
	private int page = 1;
	private Trade trade = new Trade();
	private Gson gson = new Gson();
	private List<TradeData> tradeDataList = new ArrayList<TradeData>();
	private ExpandTreeViewAdapter adapter;
	private String refreshTime;
	private LinearLayout lay_noData;
	/**
	 * True when the pending request came from the first load or a header pull, so its result
	 * replaces the list; false means append.
	 */
	private boolean isRefresh = true;
	/**
	 * Set when a response reports fewer than 10 in PAGESIZE; footer pulls then stop requesting
	 * until a header pull clears it.
	 */
	private boolean noMore = false;
	private TextView tv_head;
	private UserBalanceQuery balanceQuery = new UserBalanceQuery();
	private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income_statement);
		initView();
		requestData();
		requestBalance();
	}

	private void initView() {

		// The user name serves as the phone number in both requests, so initView must run before
		// requestData and requestBalance.
		phoneNum = AccountManager.getInstance().getUserName();
		tv_head = (TextView) findViewById(R.id.title_tv_amount);
		tv_head.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getResources().getString(R.string.amount_balance));
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.income_statement_pullrefreshview);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		treeView = (IphoneTreeView) findViewById(R.id.income_statement_iphonetreeview);
		treeView.setGroupIndicator(null);
		// groups stay expanded; clicks on a group header are swallowed
		treeView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		adapter = new ExpandTreeViewAdapter(tradeDataList, this, treeView);
		treeView.setAdapter(adapter);
		lay_noData = (LinearLayout) findViewById(R.id.lay_income_statement_no_data);

	}

	private void requestBalance() {
		JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.ACCOUNT_DATA, WebJsonHelper.getUserBalanceQuery(phoneNum));
		showProgress(getParent());
		VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				toastShort(ErrorMsg);
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject resp) throws JSONException {
				dismissProgress();
				AppLogger.e("BalanceQuery", resp.toString());
				balanceQuery = gson.fromJson(resp.toString(), UserBalanceQuery.class);
				// BALANCE arrives as a string in hundredths and is shown with two decimals, e.g.
				// "12345" becomes "123.45元"; an empty value leaves the header text as it was.
				if (!TextUtils.isEmpty(balanceQuery.getBALANCE())) {
					tv_head.setText(String.format("%.02f", Double.parseDouble(balanceQuery.getBALANCE()) / 100) + "元");
				}

			}
		});
	}

	private void requestData() {
		JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.TRADE_LIST, WebJsonHelper.getTradeDetail(phoneNum, page, "", "", 0));
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				Toast.makeText(AccountBalanceActivity.this, ErrorMsg, Toast.LENGTH_SHORT).show();
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete(refreshTime);
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject resp) throws JSONException {
				dismissProgress();
				try {
					// The time is stamped before the list is checked, so the header shows it even
					// when the response has no trades.
					refreshTime = sDateFormat.format(new Date());
					page += 1;
					// An empty TRADES array leaves the list untouched and only shows a toast,
					// whose message depends on whether this was a refresh or a load-more.
					if (resp.getJSONArray("TRADES").length() == 0 && isRefresh) {
						Toast.makeText(AccountBalanceActivity.this, "账户无余额", Toast.LENGTH_SHORT).show();
					} else if (resp.getJSONArray("TRADES").length() == 0 && isRefresh == false) {
						Toast.makeText(AccountBalanceActivity.this, "账户无更多数据", Toast.LENGTH_SHORT).show();
					} else {
						String str = resp.toString();
						trade = gson.fromJson(str, Trade.class);

						// Example: PAGESIZE 7 sets noMore, so the next footer pull only shows a
						// toast instead of sending a request.
						if (trade != null && trade.getPAGESIZE() < 10) {
							noMore = true;
						}

						if (trade != null && trade.getTRADES() != null) {
							lay_noData.setVisibility(View.GONE);
							AppLogger.e("交易流水+ tradeList", trade.getTotal() + "" + trade.getTRADES().get(0).getDATE());
							if (isRefresh) {// isRefresh 判断是否为下拉刷新
								tradeDataList.clear();
								tradeDataList = trade.getTRADES();
							} else {
								addData(trade.getTRADES());
							}
						}
						// Runs for every non-empty response, so the adapter gets either the
						// replaced list or the appended one, and expandGroup keeps the days open.
						adapter.update(tradeDataList);
						treeView.expandGroup();
					}
					// Both indicators are closed on the success and error paths alike, so
					// whichever pull started the request stops spinning, unless parsing throws
					// first.
					mPullToRefreshView.onHeaderRefreshComplete(refreshTime);
					mPullToRefreshView.onFooterRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// appends a further page, merging its first day into the last loaded day when the dates match
	private void addData(List<TradeData> tradeDataList) {
		// Example: the loaded list ends with day D holding 3 details, and the new page starts with
		// day D holding 2. Those 2 are added to the loaded D, giving 5. The incoming D is then
		// removed from the passed list, so the loop below appends only the later days.
		if (!this.tradeDataList.isEmpty() && this.tradeDataList.get(this.tradeDataList.size() - 1).getDATE().equals(tradeDataList.get(0).getDATE())) {
			List<TradeDetail> dataLastDetail = tradeDataList.get(0).getDATA();
			for (TradeDetail tradeDetail : dataLastDetail) {
				this.tradeDataList.get(this.tradeDataList.size() - 1).getDATA().add(tradeDetail);
			}
			tradeDataList.remove(0);
		}

		for (TradeData tradeData : tradeDataList) {
			this.tradeDataList.add(tradeData);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// With noMore set, no request is sent and the footer indicator is closed at once so it
		// does not hang.
		if (noMore) {
			Toast.makeText(this, getString(R.string.no_more_data), Toast.LENGTH_LONG).show();
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			isRefresh = false;
			requestData();
			treeView.expandGroup();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting page and noMore before the request makes the response replace the list
		// starting from page 1.
		page = 1;
		noMore = false;
		isRefresh = true;
		requestData();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the screen with a slide animation, and the key is still passed to the
		// superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_rigt_out, R.anim.push_right_in);
		}

		return super.onKeyDown(keyCode, event);
	}

}
