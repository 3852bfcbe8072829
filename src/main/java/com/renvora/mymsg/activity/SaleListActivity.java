/*
 * Lists the entries whose NOTETYPE is "2" from the server data held by BaseApp, shown through
 * SaleAdapter. A tapped entry opens NoticeDetailActivity by its id. onCreate binds an adapter to
 * an empty list first, then getMsgList filters the shared list and replaces the adapter when
 * anything matched. The refresh handlers only show a toast and complete the pull-down and pull-up
 * indicators.
 */
package com.renvora.mymsg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.bean.NotiBean;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.mymsg.adapter.SaleAdapter;
import com.renvora.profit.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SaleListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private String TAG = SaleListActivity.class.getSimpleName();

    SaleAdapter adapter;

    ListView lv_notice;

    private PullToRefreshView mPullToRefreshView;
    private List<NotiBean> notiList = new ArrayList<NotiBean>();// 公告数据集

    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    int currentPage = 1;// 当前页
    int totalItems;// 总共多少行
    int pageSize = 6;// 每页多少行

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Reuses the notice list layout, so the ids looked up below are the same ones
        // NoticeListActivity uses.
        setContentView(R.layout.my_msg_notice_list);

        initViews();

        initData();
    }

    private void initData() {
        getMsgList();
    }

    private void initViews() {
        initTitle();

        // initViews sets up both the refresh view and the ListView before initData runs, and
        // getMsgList uses both.
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_msg_list);
        // 设置下拉刷新监听器
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        // 设置上拉加载监听器
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // 添加初始刷新时间
        mPullToRefreshView.onHeaderRefreshComplete(sDateFormat.format(new Date()));//下拉刷新完成
        mPullToRefreshView.onFooterRefreshComplete();//上拉加载完成

        lv_notice = (ListView) findViewById(R.id.lv_notice);
        // Binding to the still-empty notiList gives the ListView an adapter until getMsgList swaps
        // in a filtered one.
        adapter = new SaleAdapter(this, notiList);
        lv_notice.setAdapter(adapter);
        lv_notice.setOnItemClickListener(this);
    }

    private void initTitle() {

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_sale_list);

        ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
        titleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Marks the tapped entry read and redraws the list, so the change is visible on return.
        adapter.getItem(position).setHasread(true);
        adapter.notifyDataSetChanged();
        // Sale entries open the same detail screen as notices, which looks them up by the id
        // extra.
        Intent personalIntent = new Intent(SaleListActivity.this, NoticeDetailActivity.class);
        personalIntent.putExtra("id", adapter.getItem(position).getID());
        startActivity(personalIntent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void getMsgList() {
        // Keeps entries whose NOTETYPE equals "2"; with the constant first, a null type simply
        // fails the match.
        List<NotiBean> mnotiList = BaseApp.getgSvrData().getNotelist();
        List<NotiBean> tempList = new ArrayList<NotiBean>();
        for (int i = 0; i < mnotiList.size(); i++) {
            if ("2".equals(mnotiList.get(i).getNOTETYPE()))
                tempList.add(mnotiList.get(i));
            // Points notiList at tempList on each pass; with an empty source, the loop body never
            // runs and notiList keeps its earlier value.
            notiList = tempList;
        }
        // Example: from entries typed 2, 1, 2, two are listed; with no "2" entries, the adapter
        // bound in initViews stays and the no-data toast appears.
        if (notiList.size() > 0) {
            adapter = new SaleAdapter(SaleListActivity.this, notiList);
            lv_notice.setAdapter(adapter);
        } else
            toastLong(getResources().getString(R.string.no_data_now));

        // Stamps the header with the current time whether or not any entries were found.
        mPullToRefreshView.onHeaderRefreshComplete(sDateFormat.format(new Date()));
    }


    /**
     * 下拉刷新
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A pull-down shows the update-finished toast and completes both indicators; getMsgList is
        // not called again.
        LogUtil.d(TAG, "onHeaderRefresh currentPage" + currentPage);
        Toast.makeText(SaleListActivity.this, R.string.data_update_finish, Toast.LENGTH_SHORT).show();//提示已全部加载完
        mPullToRefreshView.onHeaderRefreshComplete(sDateFormat.format(new Date()));//下拉刷新完成
        mPullToRefreshView.onFooterRefreshComplete();//上拉加载完成
    }

    /**
     * 上拉加载
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // A pull-up does the same as a pull-down, so no further entries are ever appended.
        LogUtil.d(TAG, "onFooterRefresh currentPage" + currentPage);
        Toast.makeText(SaleListActivity.this, R.string.data_update_finish, Toast.LENGTH_SHORT).show();//提示已全部加载完
        mPullToRefreshView.onHeaderRefreshComplete(sDateFormat.format(new Date()));//下拉刷新完成
        mPullToRefreshView.onFooterRefreshComplete();
    }

}
