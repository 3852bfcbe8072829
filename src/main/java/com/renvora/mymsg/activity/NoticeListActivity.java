/*
 * Lists the notices whose NOTETYPE is "1", taken from the server data held by BaseApp, and opens
 * NoticeDetailActivity for a tapped one. onCreate first binds an adapter to the empty notiList.
 * getMsgList then filters the shared list and, if anything matched, swaps in a new adapter over
 * the filtered list. The pull-down and pull-up handlers show a toast and close the refresh
 * indicators, stamping the header with the current time.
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
import com.renvora.mymsg.adapter.NoticeAdapter;
import com.renvora.profit.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    private String TAG = NoticeListActivity.class.getSimpleName();

    NoticeAdapter adapter;

    ListView lv_notice;

    private PullToRefreshView mPullToRefreshView;
    /**
     * Starts empty so the first adapter has a list to bind; getMsgList replaces this reference
     * rather than adding to it.
     */
    private List<NotiBean> notiList = new ArrayList<NotiBean>();// 公告数据集

    /**
     * Formats the refresh header's time stamp as the date followed by 24-hour time to the second.
     */
    private SimpleDateFormat sDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    int currentPage = 1;// 当前页
    int totalItems;// 总共多少行
    int pageSize = 6;// 每页多少行

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_msg_notice_list);

        initViews();

        initData();
    }

    private void initData() {
        getMsgList();
    }

    private void initViews() {
        initTitle();

        lv_notice = (ListView) findViewById(R.id.lv_notice);
        // Binding to the still-empty notiList gives the ListView an adapter before getMsgList
        // runs.
        adapter = new NoticeAdapter(this, notiList);
        lv_notice.setAdapter(adapter);
        lv_notice.setOnItemClickListener(this);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_msg_list);
        // 设置下拉刷新监听器
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        // 设置上拉加载监听器
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // 添加初始刷新时间
        mPullToRefreshView.onHeaderRefreshComplete(sDateFormat
                .format(new Date()));// 下拉刷新完成
        // Completing both refreshes at setup stamps the header with the opening time and leaves
        // neither indicator running.
        mPullToRefreshView.onFooterRefreshComplete();// 上拉加载完成
    }

    private void initTitle() {

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_notice_list);

        ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
        titleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Marks the tapped item read and redraws the list before leaving, so the read state
        // already shows on return.
        adapter.getItem(position).setHasread(true);
        adapter.notifyDataSetChanged();
        Intent personalIntent = new Intent(NoticeListActivity.this, NoticeDetailActivity.class);
        // NoticeDetailActivity sends its request only when this id is non-empty.
        personalIntent.putExtra("id", adapter.getItem(position).getID());
        startActivity(personalIntent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void getMsgList() {
        // Filters the list held by BaseApp's server data, keeping entries whose NOTETYPE equals
        // "1"; putting the constant first means a null type is skipped.
        List<NotiBean> mnotiList = BaseApp.getgSvrData().getNotelist();
        List<NotiBean> tempList = new ArrayList<NotiBean>();
        for (int i = 0; i < mnotiList.size(); i++) {
            if ("1".equals(mnotiList.get(i).getNOTETYPE()))
                tempList.add(mnotiList.get(i));
        // Reassigned on each pass to the same tempList; if the source list is empty, the loop
        // never runs and notiList keeps its earlier value.
        notiList = tempList;
        }
        // Example: from five entries typed 1, 2, 1, 2, 2, two are shown; if none match, the
        // adapter bound in initViews stays and a toast reports that there is no data.
        if (notiList.size() > 0 ){
            adapter = new NoticeAdapter(NoticeListActivity.this, notiList);
            lv_notice.setAdapter(adapter);
        }else
            toastLong(getResources().getString(R.string.no_data_now));
        // Closes the header indicator in both branches, with the current time.
        mPullToRefreshView.onHeaderRefreshComplete(sDateFormat
                .format(new Date()));
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pulling down shows the update-finished toast and completes both indicators without
        // running getMsgList again.
        LogUtil.d(TAG, "onHeaderRefresh currentPage" + currentPage);
        Toast.makeText(NoticeListActivity.this, R.string.data_update_finish,
                Toast.LENGTH_SHORT).show();// 提示已全部加载完
        mPullToRefreshView
                .onHeaderRefreshComplete(sDateFormat.format(new Date()));// 下拉刷新完成
        mPullToRefreshView.onFooterRefreshComplete();// 上拉加载完成
    }

    /**
     * 上拉加载
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Pulling up behaves like pulling down: a toast, then both indicators are completed, with
        // no data loaded.
        LogUtil.d(TAG, "onFooterRefresh currentPage" + currentPage);
        Toast.makeText(NoticeListActivity.this, R.string.data_update_finish,
                Toast.LENGTH_SHORT).show();// 提示已全部加载完
        mPullToRefreshView
                .onHeaderRefreshComplete(sDateFormat.format(new Date()));// 下拉刷新完成
        mPullToRefreshView.onFooterRefreshComplete();
    }

}
