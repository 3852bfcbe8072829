/*
 * Shows the signed-in user's orders as a paged list, loaded ten at a time from the server with the
 * MY_ORDER command. loadData sends the current pageno, and its callback either replaces the rows
 * (page 1) or appends them, and sets noMoreData when a page comes back short or empty. Pulling
 * down resets to page 1; reaching the last visible item requests the next page unless noMoreData
 * is set. A broadcast with ACTION_REFRESH_DEVICEORDER only sets refreshOnResume, and the reload
 * happens at the next onResume. Tapping a row opens ShowOrderInfoActivity1 with that order's
 * ORDER_ID.
 */
package com.renvora.deviceOrder.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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
import com.renvora.deviceOrder.adapter.DeviceOrderAdapter;
import com.renvora.deviceOrder.bean.DeviceOrderList;
import com.renvora.invitation.utils.DateUtil;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceOrderListActivity extends BaseActivity {

    /**
     * Broadcast action that marks the list as stale; DeviceOrderListActivity1 sends it when the
     * order type changes.
     */
    public static final String ACTION_REFRESH_DEVICEORDER = "com.action.deviceorder.refresh";

    private static final String TAG = DeviceOrderListActivity.class.getSimpleName();

    /**
     * Sent as PERPAGE; a response holding fewer orders than this is taken as the last page.
     */
    private static final int PAGE_SIZE = 10;

    private PullToRefreshListView listView;

    private DeviceOrderAdapter adapter;

    /**
     * One-based number of the page last requested; it is incremented before a load-more request
     * and stepped back if that request fails.
     */
    private int pageno = 1;

    private int totalCount = 0;

    /**
     * Read once when the activity object is constructed, not on each request.
     */
    private String USERMP = AccountManager.getInstance().getUserName();

    /**
     * Blocks load-more requests until a pull-down reload clears it.
     */
    private boolean noMoreData = false;

    /**
     * Set by refreshReceiver and consumed, then cleared, in onResume.
     */
    private boolean refreshOnResume = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.deviceorder_list);

        listView = (PullToRefreshListView) findViewById(R.id.order_list);

        adapter = new DeviceOrderAdapter(this);

        // Posting to a new main-thread Handler runs view setup and the first load on a later pass
        // of the message loop, after onCreate has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initTitle();

                initListView();

                loadData();
            }
        });
    }

    private void initTitle() {
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText("我的订单");
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title puts the list into its refreshing state, the same path as a
                // pull-down.
                listView.setRefreshing();
            }
        });

        ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initListView() {
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.empty));

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 1 tells the response handler to clear the adapter before adding rows, so a
                // reload replaces the list instead of appending.
                pageno = 1;
                loadData();

                // Cleared so load-more works again after a reload; the asynchronous response may
                // set it once more if page 1 is short.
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
                    // Advance first, then request; if the server answers with an error other than
                    // "1", onResponse_Error undoes this step.
                    pageno++;
                    loadData();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DeviceOrderListActivity.this, ShowOrderInfoActivity1.class);
                // position is offset by the pull-to-refresh header view
                intent.putExtra("ORDER_ID",
                        adapter.getItem(position - 1).getORDER_ID());
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the paging request from USERMP, pageno and PAGE_SIZE and sends it over SSL; results
     * arrive in one of the two callbacks. Example: pageno 3 sends PAGE 3 and PERPAGE 10.
     */
    private void loadData() {
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", USERMP);
            json.put("PAGE", pageno);
            json.put("PERPAGE", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Wraps the parameters in the command envelope for MY_ORDER.
        JSONObject entity = WebJsonHelper.webJson(CommandBean.MY_ORDER, json);

        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, json);

        // Both callbacks dismiss this progress dialog, so each request shows it exactly once.
        showProgress(DeviceOrderListActivity.this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "，ErrorMsg：" + ErrorMsg);

                // Ends the pull-to-refresh spinner whether the call failed or succeeded.
                listView.onRefreshComplete();

                // RetCode "1" is treated as end of data and the page number is kept; other errors
                // roll back the increment. Example: page 3 fails with "2", pageno returns to 2,
                // and the next scroll asks for page 3 again.
                if ("1".equals(RetCode)) {
                    noMoreData = true;
                } else if (pageno > 1) {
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
                    // CUSORDER holds the orders as a JSON string; getString throws if the key is
                    // missing, which the catch below swallows.
                    String CUSORDER = body.getString("CUSORDER");

                    DeviceOrderList list = null;
                    // The literal "[]" is skipped before parsing, leaving list null so the
                    // empty-page branch runs.
                    if (null != CUSORDER && !"[]".equals(CUSORDER))
                        list = GsonUtils.toBean(CUSORDER, DeviceOrderList.class);

                    // Clearing happens before the empty check, so an empty first page leaves the
                    // list empty and shows the empty view.
                    if (1 == pageno)
                        adapter.clearItem();

                    if (null == list || null == list.getORDER() || list.getORDER().size() < 1) {
                        noMoreData = true;
                        return;
                    }

                    // Example: 7 orders returned with PAGE_SIZE 10 means this is the final page,
                    // so the rows are added and further load-more is blocked.
                    if (list.getORDER().size() < PAGE_SIZE)
                        noMoreData = true;

                    adapter.addAll(list.getORDER());

                    adapter.notifyDataSetChanged();

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Today minus three months, formatted as yyyy-MM-dd; Calendar.add clamps the day when the
     * earlier month is shorter.
     */
    public String getStartDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -3);
        return DateUtil.dateToString("yyyy-MM-dd", cal.getTime());
    }

    /**
     * Today's date in the same yyyy-MM-dd format as getStartDate.
     */
    public String getEndDate() {
        return DateUtil.dateToString("yyyy-MM-dd", new Date());
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter refreshIntentFilter = new IntentFilter();
        refreshIntentFilter.addAction(ACTION_REFRESH_DEVICEORDER);
        // The receiver is registered on every resume, so refresh broadcasts are caught while this
        // activity exists.
        registerReceiver(refreshReceiver, refreshIntentFilter);

        // A refresh broadcast only sets the flag; the reload runs here once the screen is visible,
        // and the flag is cleared so it happens once per broadcast.
        if (refreshOnResume) {
            listView.setRefreshing();
            refreshOnResume = false;
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "接收到刷新广播");
            refreshOnResume = true;
        }
    };

    /**
     * Unregisters the receiver before finishing; finally guarantees super.finish runs even if
     * unregistering throws.
     */
    @Override
    public void finish() {
        try {
            unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            // receiver may not be registered
        } finally {
            super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            // receiver may not be registered
        }
        super.onDestroy();
    }
}
