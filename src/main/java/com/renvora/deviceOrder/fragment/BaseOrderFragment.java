/*
 * Shows the current user's device orders as a paged pull-to-refresh list, fetching five orders per
 * page through the MY_ORDER command with a status string supplied by each subclass. onCreateView
 * inflates the view once and runs the first loadData. Pulling down resets to page 1; reaching the
 * last item moves to the next page until noMoreData is set. The response callback either clears
 * and refills the adapter or appends to it. Two broadcast receivers registered in onCreate either
 * mark the list for a refresh on the next onViewCreated or refresh it at once. The public
 * gotoPayOrder and confirmRece act on single rows; the adapter is given this fragment.
 */
package com.renvora.deviceOrder.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.user.AccountManager;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;
import com.renvora.base.BaseFragment;
import com.renvora.deviceOrder.activity.DeviceOrderListActivity1;
import com.renvora.deviceOrder.activity.ShowOrderInfoActivity1;
import com.renvora.deviceOrder.adapter.DeviceOrderAdapter1;
import com.renvora.deviceOrder.bean.CreateOrderRes;
import com.renvora.deviceOrder.bean.DeviceOrderList;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.mpos.wxpay.WXPayActivity;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.pay.activity.ChooseCardListActivity1;
import com.renvora.pay.activity.YeeBaoPayActivity;
import com.renvora.pay.alipay.AlipayActivity;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseOrderFragment extends BaseFragment {

    private static final String TAG = BaseOrderFragment.class.getSimpleName();
    /**
     * Broadcast action that defers a refresh; the same action with ".now" appended triggers an
     * immediate one (see onCreate).
     */
    public static final String ACTION_REFRESH_DEVICEORDER = "com.action.deviceorder.refresh";

    private View rootView;
    private View emptyView;
    private PullToRefreshListView listView;
    private DeviceOrderAdapter1 adapter;
    protected AsyncHttpClientHelper asyClient;
    /**
     * A page shorter than this is taken as the last page and sets noMoreData.
     */
    private static final int PAGE_SIZE = 5;
    /**
     * One-based page requested by loadData; stepped back after a failed later page unless the
     * error code is "1".
     */
    private int pageno = 1;
    private int totalCount = 0;
    /**
     * Evaluated once when the fragment is constructed, so this instance keeps the user name it saw
     * at that moment.
     */
    private String USERMP = AccountManager.getInstance().getUserName();
    /**
     * Blocks last-item paging; only a pull-down refresh clears it.
     */
    private boolean noMoreData = false;
    /**
     * Set by refreshReceiver and consumed in onViewCreated.
     */
    private boolean refreshOnResume = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view destroy and recreate cycles, so the list setup,
        // adapter and first load happen once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.deviceorder_fragment, container, false);
            listView = (PullToRefreshListView) rootView.findViewById(R.id.order_list);
            emptyView = rootView.findViewById(R.id.empty);
            asyClient = AsyncHttpClientHelper.getInstance(getActivity());
            adapter = new DeviceOrderAdapter1(getActivity(), this);
            initListView();
            loadData();
        }
        // A retained rootView may still be attached to its previous container; detaching it lets
        // it be returned and added again without a "child already has a parent" error.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LogUtil.d(TAG, "onViewCreated...");
        // Applies a refresh broadcast that arrived while the view was gone; setRefreshing goes
        // through the pull-down listener, which reloads page 1.
        if (refreshOnResume) {
            listView.setRefreshing();
            refreshOnResume = false;
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        LogUtil.d(TAG, "onDestroyView...");

        super.onDestroyView();
    }

    /**
     * 创建listview
     */
    private void initListView() {
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageno is reset before loadData because the request reads it, and page 1 is what
                // makes the response clear the adapter; noMoreData is cleared so last-item paging
                // works again.
                pageno = 1;
                loadData();
                noMoreData = false;
            }

            // Left empty; paging is driven by the last-item listener below.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Example: after page 2 returns 5 orders, scrolling to the end requests page 3; a
                // page of 3 orders, an empty page or an error with code "1" sets noMoreData and
                // stops further requests.
                if (!noMoreData) {
                    pageno++;
                    loadData();
                }

            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ShowOrderInfoActivity1.class);
                // position 0 is the pull-to-refresh header
                intent.putExtra("ORDER_ID", adapter.getItem(position - 1).getORDER_ID());
                startActivity(intent);
            }
        });


    }

    /**
     * Sent as STATUS in each MY_ORDER request; each subclass returns a fixed string.
     */
    public abstract String getStatus();

    /**
     * 请求数据
     */
    public void loadData() {
        // Built from the current pageno, so callers must set pageno first; a JSONException here is
        // only logged and the request is still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", USERMP);
            json.put("PAGE", pageno);
            json.put("PERPAGE", PAGE_SIZE);
            json.put("STATUS", getStatus());
            json.put("ORDER_TYPE",DeviceOrderListActivity1.getOrderType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject entity = WebJsonHelper.webJson(CommandBean.MY_ORDER, json);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, json);
        // A progress dialog is shown for each page, and both callbacks dismiss it first.
        showProgress(getActivity());
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "，ErrorMsg：" + ErrorMsg);
                listView.onRefreshComplete();
                // Code "1" is treated as end of data; any other error on a later page steps pageno
                // back so the next last-item event asks for the same page again, while an error on
                // page 1 leaves it at 1.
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
                try {
                    String CUSORDER = body.getString("CUSORDER");
                    DeviceOrderList list = null;
                    // The literal string "[]" is treated like no data and not parsed, leaving list
                    // null.
                    if (CUSORDER != null && !"[]".equals(CUSORDER)) {
                        list = GsonUtils.toBean(CUSORDER, DeviceOrderList.class);
                    }
                    // Clearing waits for the page-1 response, so during a pull-down the old rows
                    // stay visible until it arrives.
                    if (1 == pageno) {
                        adapter.clearItem();
                    }

                    // An empty page still notifies the adapter, so a page-1 clear shows and the
                    // empty view can appear.
                    if (list == null || list.getORDER() == null || list.getORDER().size() < 1) {
                        noMoreData = true;
                        adapter.notifyDataSetChanged();
                        listView.onRefreshComplete();
                        return;
                    }

                    // Example: with PAGE_SIZE 5, a page of 3 orders is added and marks the end; a
                    // full page of 5 leaves paging open, and an empty next page then ends it
                    // through the branch above.
                    if (list.getORDER().size() < PAGE_SIZE) {
                        noMoreData = true;
                    }
                    listView.onRefreshComplete();
                    adapter.addAll(list.getORDER());
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per instance; unregistered only in onDestroy.
        IntentFilter refreshIntentFilter = new IntentFilter();
        // The plain action only sets a flag; its ".now" variant below refreshes the list at once.
        refreshIntentFilter.addAction(BaseOrderFragment.ACTION_REFRESH_DEVICEORDER);
        // Both receivers are registered on the host activity, so getActivity must be non-null at
        // this point.
        getActivity().registerReceiver(refreshReceiver, refreshIntentFilter);
        IntentFilter refresNowIntent = new IntentFilter();
        refresNowIntent.addAction(BaseOrderFragment.ACTION_REFRESH_DEVICEORDER + ".now");
        getActivity().registerReceiver(refreshNow, refresNowIntent);
    }

    @Override
    public void onDestroy() {
        // Any unregister failure is swallowed so that super.onDestroy still runs in the finally
        // block.
        try {
            getActivity().unregisterReceiver(refreshReceiver);
            getActivity().unregisterReceiver(refreshNow);
        }catch (Exception e){
        }finally {
            super.onDestroy();
        }

    }

    /**
     * Only sets a flag; the reload happens in onViewCreated, so a broadcast received while the
     * view is showing takes effect only when the view is next created.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "接收到刷新广播");
            refreshOnResume = true;
        }
    };


    private BroadcastReceiver refreshNow = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "立即 刷新");
            // Uses listView directly, so it relies on onCreateView having already run when the
            // broadcast arrives.
            listView.setRefreshing();
        }
    };

    /******************************** 操作 *************************************/

    public void gotoPayOrder(DeviceOrderList.OrderItem orderItem) {
        // The order is handed over through a static setter on YeeBaoPayActivity, not through
        // intent extras, and is set before any payment screen is chosen.
        CreateOrderRes res = new CreateOrderRes();
        res.setORDERID(orderItem.getORDER_ID());
        res.setOPEN(1);
        YeeBaoPayActivity.setRes(res);
        Intent intent = null;
        String pay_mode = orderItem.getPAY_MODE();
        // Empty, "2" and any unrecognised PAY_MODE all open AlipayActivity; "1" opens
        // ChooseCardListActivity1 and "3" opens WXPayActivity.
        if (TextUtils.isEmpty(pay_mode)) {
            intent = new Intent(getActivity(), AlipayActivity.class);
        } else if ("1".equals(pay_mode)) {
            intent = new Intent(getActivity(), ChooseCardListActivity1.class);
        } else if ("2".equals(pay_mode)) {
            intent = new Intent(getActivity(), AlipayActivity.class);
        } else if ("3".equals(pay_mode)) {
            intent = new Intent(getActivity(), WXPayActivity.class);
        } else {
            intent = new Intent(getActivity(), AlipayActivity.class);
        }
        startActivity(intent);
    }

    public void confirmRece(DeviceOrderList.OrderItem orderItem) {
        // Sends REGOODS for one order with the current user; a JSONException while building the
        // request is only logged.
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", USERMP);
            json.put("ORDER_ID", orderItem.getORDER_ID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject entity = WebJsonHelper.webJson(CommandBean.REGOODS, json);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, json);
        showProgress(getActivity());
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "，ErrorMsg：" + ErrorMsg);
                // On error the server message is shown in a dialog and the list is not refreshed.
                CustomDialog dialog = new CustomDialog.Builder(getActivity()).setTitle("提示").setMessage(ErrorMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

                dialog.show();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                LogUtil.d(TAG, "返回参数：");
                LogUtil.debugJson(TAG, body);
                try {
                    // If MESSAGE is missing, getString throws, the exception is caught below and
                    // no dialog appears.
                    CustomDialog dialog = new CustomDialog.Builder(getActivity()).setTitle("提示").setMessage(body.getString("MESSAGE")).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();

                    // The refresh is tied to dismissal, so page 1 reloads only after the user
                    // closes the dialog.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            listView.setRefreshing();
                        }
                    });
                    dialog.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
