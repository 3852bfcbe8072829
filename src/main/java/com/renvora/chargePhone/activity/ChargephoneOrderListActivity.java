/*
 * Lists the user's phone top-up orders page by page from the TEL_LIST command and opens the detail
 * screen when a row is tapped. pageno and noMoreData are shared between the list listeners and the
 * request callbacks. Pull-down resets to page 1, and reaching the last visible item advances the
 * page unless noMoreData is set. The response then decides whether the adapter is cleared,
 * appended to, or paging stops. A failed request for a later page rolls pageno back, so the next
 * scroll asks for the same page again.
 */
package com.renvora.chargePhone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.user.AccountManager;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;
import com.renvora.base.BaseActivity;
import com.renvora.chargePhone.adapter.ChargephoneOrderAdapter;
import com.renvora.chargePhone.bean.ChargePhoneOrderList;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机充值订单列表
 */
public class ChargephoneOrderListActivity extends BaseActivity {
	private static final String TAG = ChargephoneOrderListActivity.class.getSimpleName();
	/**
	 * Sent as PERPAGE; a response with fewer rows than this marks the end of the list.
	 */
	private static final int PAGE_SIZE = 5;
	private PullToRefreshListView listView;
	private ChargephoneOrderAdapter adapter;
	/**
	 * 1-based page number; when a response arrives while this is 1, the adapter is cleared before
	 * rows are added.
	 */
	private int pageno = 1;
	private int totalCount = 0;
	private String USERMP = AccountManager.getInstance().getUserName();
	/**
	 * Set by a short or empty page or error code "1"; only a pull-down refresh clears it again.
	 */
	private boolean noMoreData = false;
	private boolean refreshOnResume = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chargephone_order_list);
		listView = (PullToRefreshListView) findViewById(R.id.order_list);
		adapter = new ChargephoneOrderAdapter(this);
		initTitle();
		initListView();
		loadData();
	}

	/**
	 * 展示标题
	 */
	private void initTitle() {
		((TextView) findViewById(R.id.title)).setText("手机充值");
		ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * 
	 * @Description: 列表相关设置(空布局，下拉刷新，滑到底部加载更多，点击查看详情)
	 */
	private void initListView() {
		listView.setAdapter(adapter);
		listView.setEmptyView(findViewById(R.id.empty));
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reset before loadData so the request asks for page 1 and its response replaces
				// the old rows; clearing noMoreData lets scroll loading resume.
				pageno = 1;
				loadData();
				noMoreData = false;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (noMoreData) {
					toastShort("没有更多数据");
				} else {
					// The page is advanced before the request; the error callback undoes this when
					// the load fails.
					pageno++;
					loadData();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 含下拉刷新头部，需减一
				ChargePhoneOrderList.OrderItem item = adapter.getItem(position - 1);
				Intent intent = new Intent(ChargephoneOrderListActivity.this, ChargeOrderDetailActivity.class);
				// ChargeOrderDetailActivity reads this item back as a serializable extra under the
				// same key.
				intent.putExtra(ChargeOrderDetailActivity.KEY_INFO, item);
				startActivity(intent);
			}
		});
	}

	/**
	 * 
	* @Description: 加载手机充值订单列表
	 */
	private void loadData() {
		// Request body carries the user name, page number and page size; WebJsonHelper wraps it
		// with the TEL_LIST command.
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
			json.put("PAGE", pageno);
			json.put("PERPAGE", PAGE_SIZE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject entity = WebJsonHelper.webJson(CommandBean.TEL_LIST, json);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, json);
		// Both callbacks dismiss this progress dialog.
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
			
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + RetCode + "，ErrorMsg：" + ErrorMsg);
				// Stops the refresh indicator whether the request failed or succeeded.
				listView.onRefreshComplete();
				// Code "1" is treated as end of data and keeps pageno. Any other error on a page
				// beyond 1 decrements it, so a failed page-3 load returns pageno to 2 and the next
				// scroll requests page 3 again.
				if("1".equals(RetCode)){
					noMoreData = true;
				}else if(pageno > 1){
					pageno--;
				}
			}
			
			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				dismissProgress();
				LogUtil.d(TAG, "返回参数：");
				LogUtil.debugJson(TAG, body);
				listView.onRefreshComplete();
				try {
					String CUSORDER = body.getString("CUSORDER");
					ChargePhoneOrderList list = null;
					// An empty JSON array string skips parsing and leaves list null, which the
					// check below handles as end of data.
					if (CUSORDER != null && !"[]".equals(CUSORDER)) {
						list = GsonUtils.toBean(CUSORDER, ChargePhoneOrderList.class);
					}
					if (1 == pageno) {
						adapter.clearItem();
					}
					if (list != null && list.getORDER() != null && list.getORDER().size() >= 1) {
						// With PAGE_SIZE 5, a page of 3 orders is appended and stops further
						// loading. A full page of 5 leaves loading open until a later page comes
						// back short or empty.
						if (list.getORDER().size() < PAGE_SIZE) {
							noMoreData = true;
						}
						adapter.addAll(list.getORDER());
						adapter.notifyDataSetChanged();
					} else {
						noMoreData = true;
					}
				} catch (JSONException e) {
					// getString throws when CUSORDER is missing, so the list is left unchanged.
					e.printStackTrace();
				}
			}
		});
	}
}
