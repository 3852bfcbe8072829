/*
 * Shows a paged list of points records with the current and used point totals above it. onCreate
 * binds the list and adapter over the shared arrayList, then loads page 0. Pull-down reloads page
 * 0, and pull-up asks for the page after current_page. getPageData sends the request, and its
 * callback updates current_page, total_page, the two totals and arrayList, then refreshes the
 * adapter and ends the pull-to-refresh state.
 */
package com.renvora.my.vip;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分记录
 */
public class IntegralRecord extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
	// 当前页数
	private int current_page = 0;
	// 总页数
	private int total_page = 0;

	/**
	 * Backing list shared with integralRecordAdapter; it is only changed in the response callback,
	 * which calls notifyDataSetChanged afterwards.
	 */
	private ArrayList<IntegralRecordBean> arrayList;
	private PullToRefreshListView prListView;
	private MyIntegralRecordAdapter integralRecordAdapter;
	private TextView integral_tv;
	private TextView integral_used_tv;

	private int current_score = 0;
	private int used_score = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_integral_record_activity);
		((TextView) findViewById(R.id.title)).setText("积分记录");

		integral_tv = (TextView) findViewById(R.id.integral_tv);
		integral_used_tv = (TextView) findViewById(R.id.integral_used_tv);

		arrayList = new ArrayList<IntegralRecordBean>();
		prListView = (PullToRefreshListView) findViewById(R.id.integral_record_refresh_listview);
		// BOTH enables pull-down, which reloads, and pull-up, which loads the next page.
		prListView.setMode(PullToRefreshBase.Mode.BOTH);
		prListView.setOnRefreshListener(this);

		integralRecordAdapter = new MyIntegralRecordAdapter(arrayList,
				getLayoutInflater());
		prListView.setAdapter(integralRecordAdapter);

		getPageData(0);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		// 显示最后刷新的时间
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Asking for page 0 makes the callback clear arrayList, so the list is replaced rather
		// than appended to.
		getPageData(0);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Only request another page while current_page has not reached total_page. Otherwise end
		// the refresh at once, or the pull-up indicator keeps spinning.
		if (current_page < total_page) {
			getPageData(current_page + 1);
		} else {
			prListView.onRefreshComplete();
		}
	}

	/**
	 * 获取数据
	 */
	private void getPageData(final int page) {
		JSONObject entity = WebJsonHelper.webJson(CommandBean.SIGN_RECORD,
				WebJsonHelper.SIGN_RECORD(page));
		showProgress(IntegralRecord.this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				// On error the list keeps its current rows, but onRefreshComplete still has to run
				// so the pull indicator stops.
				dismissProgress();
				integralRecordAdapter.notifyDataSetChanged();
				prListView.onRefreshComplete();
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				try {
					// A page 0 request replaces the list and sets current_page to 1, so the next
					// pull-up asks for page 2. Any other page is appended and becomes
					// current_page.
					if (page == 0) {
						current_page = page + 1;
						arrayList.clear();
					} else {
						current_page = page;
					}
					current_score = body.optInt("CURR_SCORE");

					used_score = body.optInt("USED_SCORE");

					integral_tv.setText("" + current_score);
					integral_used_tv.setText("" + used_score);
					// total_page is COUNT divided by 10, rounded up: COUNT 23 gives 3 and COUNT 20
					// gives 2. A missing COUNT reads as 0 and gives 0, which blocks pull-up.
					if (body.optInt("COUNT") % 10 != 0) {
						total_page = body.optInt("COUNT") / 10 + 1;
					} else {
						total_page = body.optInt("COUNT") / 10;
					}
					if (body.has("SCORE")) {
						JSONArray jar = body.getJSONArray("SCORE");

						for (int i = 0; i < jar.length(); i++) {
							IntegralRecordBean irb = new IntegralRecordBean();
							irb.setFLAG(jar.getJSONObject(i).optInt("FLAG"));
							irb.setSCORE(jar.getJSONObject(i).optInt("SCORE"));
							irb.setSCORE_NAME(jar.getJSONObject(i).optString(
									"SCORE_NAME"));
							irb.setSCORE_TIME(jar.getJSONObject(i).optString(
									"SCORE_TIME"));
							arrayList.add(irb);
						}
					}
				} catch (Exception e) {
					// On a parse failure the rows added before it stay in the list and a toast is
					// shown.
					Log.e("", e.toString());
					toastShort("数据异常");
				} finally {
					// Runs after both success and failure, so the adapter always sees the current
					// rows and the refresh indicator always ends.
					integralRecordAdapter.notifyDataSetChanged();
					prListView.onRefreshComplete();
				}
			}

		});

	}
}
