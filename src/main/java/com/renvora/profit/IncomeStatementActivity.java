/*
 * Shows the logged-in user's transactions as a paged list grouped by date, filtered by a trade
 * type chosen in a popup. onCreate binds the views, requests the first page, then builds the title
 * button and the popup. initTitle must run before initPopWindow, because the grid needs
 * typeAdapter and its click handler compares against currentType. getData sends the user name,
 * page, a date cursor and the type; its callback replaces the list when isRefresh is true and
 * merges new groups onto it otherwise. A pull-down or a new type resets page, noMore and isRefresh
 * and asks with an empty date, while a pull-up sends lastdate, the time of the last row received.
 */
package com.renvora.profit;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.renvora.profit.adapter.IncomeStatementAdapter;
import com.renvora.profit.adapter.TradeTypeAdapter;
import com.renvora.profit.entity.Trade;
import com.renvora.profit.entity.TradeData;
import com.renvora.profit.entity.TradeDetail;
import com.renvora.profit.entity.TradeType;
import com.renvora.profit.view.IphoneTreeView;
import com.renvora.profit.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易流水
 *
 */
public class IncomeStatementActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * Next page to request. It starts at 1, rises by one after each non-empty response, and is
     * reset to 1 by a pull-down or a type change.
     */
    private int page = 1;

    private GridView gv_tradetype;
    private PopupWindow mPopupWindow;

    private Trade trade = new Trade();
    private Gson gson = new Gson();
    /**
     * Date groups shown by the adapter. After a refresh this field points at the parsed response's
     * own list, not a copy, and later load-mores merge into that list.
     */
    private List<TradeData> tradeDataList = new ArrayList<TradeData>();
    private IphoneTreeView treeView;
    private IncomeStatementAdapter adapter;
    /**
     * True makes the next response replace the list; onFooterRefresh sets it false so the response
     * is appended through addData.
     */
    private boolean isRefresh = true;
    /**
     * Set when a load-more or a refresh returns no rows. It blocks footer requests until a refresh
     * or type change clears it.
     */
    private boolean noMore = false;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Time of the last successful response, passed to the header so it can show when the list was
     * refreshed.
     */
    private String refreshTime;
    private String phoneNum;
    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private TradeType currentType;
    private TradeTypeAdapter typeAdapter;
    private LinearLayout lay_noData;
    /**
     * Trade type sent with every request and used to choose the empty-list toast. It comes from
     * the FLAG extra (default 0) and later from the type string of the item picked in the popup.
     */
    private int type = 0; //进入界面类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_statement);
        initView();
        getData("");
        initTitle();
        initPopWindow();
    }

    private void initView() {
        TextView mTitle_tv = (TextView) findViewById(R.id.title);
        mTitle_tv.setText(R.string.main_balance_and_payment);
        phoneNum = AccountManager.getInstance().getUserName();
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.income_statement_pullrefreshview);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        treeView = (IphoneTreeView) findViewById(R.id.income_statement_iphonetreeview);
        treeView.setGroupIndicator(null);
        // Returning true consumes group clicks, so tapping a date header does not run the list's
        // default expand or collapse.
        treeView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPostion, long id) {
                return true;
            }
        });
        adapter = new IncomeStatementAdapter(tradeDataList, this, treeView);
        treeView.setAdapter(adapter);
        lay_noData = (LinearLayout) findViewById(R.id.lay_income_statement_no_data);
        if (getIntent() != null) {
            type = getIntent().getIntExtra("FLAG", 0);
        }
        // choosed is static, so it outlives this activity; it is reset to position 0 on each
        // creation, and onItemClick later sets it to the picked position.
        TradeTypeAdapter.choosed = 0; //选择类别默认 收益
    }

    private void initTitle() {
        TextView titleRight = (TextView) findViewById(R.id.title_tv_amount);
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPop();
            }
        });
        titleRight.setText("筛选");
        titleRight.setTextColor(getResources().getColor(R.color.white));
        titleRight.setVisibility(View.VISIBLE);
        typeAdapter = new TradeTypeAdapter(this);
        // The first adapter item is the starting filter, used to detect a repeated pick in the
        // popup.
        currentType = typeAdapter.getItem(0);
    }

    private void showPop() {
        // Builds the popup on demand if onCreate has not done so yet; initPopWindow itself does
        // nothing when one exists.
        if (mPopupWindow == null)
            initPopWindow();
        mPopupWindow.showAsDropDown(findViewById(R.id.title_bar));
    }

    private void initPopWindow() {
        if (mPopupWindow == null) {
            View popupView = getLayoutInflater().inflate(R.layout.profit_select_tradetype, null);
            gv_tradetype = (GridView) popupView.findViewById(R.id.gv_tradetype);
            gv_tradetype.setAdapter(typeAdapter);
            gv_tradetype.setSelector(new ColorDrawable(0));//去掉点击背景效果
            gv_tradetype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Picking the type already in use only closes the popup, so no request is sent
                    // and the loaded pages stay.
                    if (currentType.getType().equals(typeAdapter.getItem(position).getType())) {
                        mPopupWindow.dismiss();
                        return;
                    }
                    // Same reset as a pull-down, plus the new type: page 1, cleared noMore,
                    // replace mode and an empty date cursor.
                    TradeTypeAdapter.choosed = position;
                    currentType = typeAdapter.getItem(position);
                    type = Integer.parseInt(currentType.getType());
                    isRefresh = true;
                    noMore = false;
                    page = 1;
                    getData("");
                    mPopupWindow.dismiss();
                }
            });
            // Full-screen and focusable, so the dimmed background covers the activity and takes
            // input while it is shown.
            mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mPopupWindow.setTouchable(true);//响应点击事件
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));//半透明背景
            // Touches that reach the popup's root view rather than being handled by the grid close
            // the popup.
            popupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    mPopupWindow.dismiss();
                    return true;
                }
            });
        }
    }

    /**
     * date is "" for a first page or refresh and lastdate for a load-more; page and type are read
     * from the fields when the request is built.
     */
    private void getData(String date) {
        AppLogger.d("--lastdate--->" + lastdate);
        JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.TRADE_LIST, WebJsonHelper.getTradeDetail(phoneNum, page, "", date, type));
        showProgress(this);//显示加载框
        VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                Toast.makeText(IncomeStatementActivity.this, ErrorMsg, Toast.LENGTH_SHORT).show();
                // Both the header and the footer are completed because either a pull-down or a
                // pull-up may have started this request.
                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshView.onHeaderRefreshComplete(refreshTime);
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                AppLogger.d("MARLO", body.toString());
                try {
                    // refreshTime is stamped before the body is inspected, so an empty result also
                    // updates the header time.
                    refreshTime = sDateFormat.format(new Date());
                    mPullToRefreshView.onFooterRefreshComplete();
                    mPullToRefreshView.onHeaderRefreshComplete(refreshTime);
                    // With no rows: a refresh clears the list and shows the empty layout plus a toast
                    // for types 0 to 7 (other types get only the layout). Both it and a load-more
                    // set noMore.
                    if (body.getJSONArray("TRADES").length() == 0) {
                        if (isRefresh) {
                            tradeDataList.clear();
                            adapter.update(tradeDataList);
                            noMore = true;
                            lay_noData.setVisibility(View.VISIBLE);
                            // Types outside 0 to 7 fall through every case and show only the empty
                            // layout.
                            switch (type) {
                                case 0: //收益
                                    Toast.makeText(IncomeStatementActivity.this, getString(R.string.no_income), Toast.LENGTH_SHORT).show();
                                    break;
                                case 1: //交易
                                    Toast.makeText(IncomeStatementActivity.this, getString(R.string.no_trade_data), Toast.LENGTH_SHORT).show();
                                    break;
                                case 2: //提现
                                    Toast.makeText(IncomeStatementActivity.this, getString(R.string.no_cash_out), Toast.LENGTH_SHORT).show();
                                    break;
                                case 3: //收益明细
                                    Toast.makeText(IncomeStatementActivity.this, getString(R.string.no_income_data), Toast.LENGTH_SHORT).show();
                                    break;
                                case 4: //自动冻结
                                    Toast.makeText(IncomeStatementActivity.this, getString(R.string.no_blocking_fund), Toast.LENGTH_SHORT).show();
                                    break;
                                case 5: //手机充值
                                    Toast.makeText(IncomeStatementActivity.this, getString(R.string.no_phone_pay_fund), Toast.LENGTH_SHORT).show();
                                    break;
                                case 6: //积分获得
                                    Toast.makeText(IncomeStatementActivity.this, getString(R.string.no_mimer_data), Toast.LENGTH_SHORT).show();
                                    break;
                                case 7: //自动还款
                                    Toast.makeText(IncomeStatementActivity.this, getString(R.string.no_repay_data), Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } else if (!isRefresh) {
                            Toast.makeText(IncomeStatementActivity.this, getString(R.string.no_more_income), Toast.LENGTH_SHORT).show();
                            noMore = true;
                        }
                    } else {
                        String resp = body.toString();
                        trade = gson.fromJson(resp, Trade.class);
                        // lastdate becomes the TIME of the last row in the last group. For groups
                        // [d1: r1, r2] and [d2: r3], len is 1 and lastdate is r3's TIME, which the
                        // next load-more sends as its date.
                        int len = trade.getTRADES().get(trade.getTRADES().size() - 1).getDATA().size();
                        lastdate = trade.getTRADES().get(trade.getTRADES().size() - 1).getDATA().get(len - 1).getTIME();
                        AppLogger.d("MARLO", lastdate);
                        // page only advances on a non-empty response, so an empty load-more leaves
                        // it where it was.
                        page++;
                        if (trade != null) {
                            if (trade.getTRADES() != null) {
                                lay_noData.setVisibility(View.GONE);
                                AppLogger.e("交易流水+ tradeList", trade.getTotal() + trade.getTRADES().get(0).getDATE());
                                if (isRefresh) {
                                    tradeDataList.clear();
                                    // The field now refers to the response's list, and
                                    // adapter.update below passes that new list to the adapter.
                                    tradeDataList = trade.getTRADES();
                                } else if (!isRefresh) {
                                    addData(trade.getTRADES());
                                }
                            }
                            adapter.update(tradeDataList);
                            treeView.expandGroup();
                        } else {
                            noMore = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Date cursor for load-more, set from each non-empty response. A pull-down does not clear it,
     * but getData is then called with "" instead.
     */
    String lastdate = "";

    /**
     * 当上拉加载的的时间分组和原来列表最后一个元素的一致时，把这一组的元素加到原来
     */
    private void addData(List<TradeData> tradeDataList2) {
        // When the new first group has the same DATE as the current last group, its rows are
        // merged into that group. Example: existing A,B plus incoming B',C gives A, B+B', C. The
        // incoming list must be non-empty.
        if (!this.tradeDataList.isEmpty() && this.tradeDataList.get(this.tradeDataList.size() - 1).getDATE().equals(tradeDataList2.get(0).getDATE())) {
            List<TradeDetail> datas = tradeDataList2.get(0).getDATA();
            for (TradeDetail data : datas) {
                this.tradeDataList.get(this.tradeDataList.size() - 1).getDATA().add(data);
            }
            // The merged first group is dropped from the incoming list so the loop below does not
            // add it a second time; this changes the caller's list too.
            tradeDataList2.remove(0);
        }
        // Remaining incoming groups are appended in their received order.
        for (TradeData result : tradeDataList2) {
            this.tradeDataList.add(result);
        }
    }

    /**
     * 上拉加载
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Once noMore is set, a pull-up shows a toast and ends the footer without sending a
        // request.
        if (noMore) {//没有更多
            Toast.makeText(IncomeStatementActivity.this, getString(R.string.no_more_data), Toast.LENGTH_LONG).show();
            mPullToRefreshView.onFooterRefreshComplete();
            return;
        }
        // Append mode, so the response goes through addData instead of replacing the list.
        isRefresh = false;
        // page was already advanced by the previous non-empty response, so this asks for the
        // following page, with lastdate as the cursor.
        getData(lastdate);
        treeView.expandGroup();

    }

    /**
     * 下拉刷新
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resets paging so the response replaces the list from page 1 and load-more is allowed
        // again.
        page = 1;
        noMore = false;
        isRefresh = true;
        getData("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back the activity finishes with a custom slide transition, and the key event is still
        // passed on to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_rigt_out, R.anim.push_right_in);
        }
        return super.onKeyDown(keyCode, event);
    }

}
