/*
 * Lists notices already held in the app-wide server data and opens a dialog with a notice's
 * content when it is tapped. initNotiData reads that list and shows either the ListView with a new
 * adapter or the empty-state layout. It then stamps the pull-to-refresh header with the current
 * time. A pull from the top calls initNotiData again, which re-reads the same in-memory source,
 * and a pull from the bottom finishes at once.
 */
package com.renvora.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvora.adapter.NotificationAdapter;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.bean.NotiBean;
import com.renvora.mpos.R;
import com.renvora.profit.view.PullToRefreshView;
import com.renvora.view.CustomDialogNotiMoreMsg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class NotiListActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private Context mContext;
	private LinearLayout my_notis_activity_layout2;
	private ListView mCustomListView;

	/**
	 * Starts as an empty list from the constructor and is replaced by the shared list on each
	 * load; item clicks index into it, so it must stay the list the adapter shows.
	 */
	private List<NotiBean> notiList;
	private NotificationAdapter mAdapter;

	private LayoutInflater inflater;
	private LinkedList<NotiBean> notifs = new LinkedList<NotiBean>();
	private PullToRefreshView mPullToRefreshView;
	private static int GET_DATA_FROM_SERVER = 1;

	private String data = "";
	private boolean isLoaded = false;
	/**
	 * Formats the refresh time as year-month-day followed by 24-hour hours:minutes:seconds.
	 */
	private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public NotiListActivity() {
		super();
		notiList = new ArrayList<NotiBean>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		inflater = LayoutInflater.from(mContext);
		setContentView(R.layout.setting_list_notification_activity);
		findView();
		init();
		initNotiData();
	}

	/**
	 * 数据加载
	 */
	private void initNotiData() {
		// getNotelist must not return null, since size() is called on the result directly.
		notiList = BaseApp.getgSvrData().getNotelist();
		if (notiList.size() > 0) {
			mCustomListView.setVisibility(View.VISIBLE);
			my_notis_activity_layout2.setVisibility(View.GONE);
			
			// A new adapter is built on each load and replaces any earlier one, which keeps the
			// adapter and notiList on the same list.
			mAdapter = new NotificationAdapter(mContext, notiList, mCustomListView);
			mCustomListView.setAdapter(mAdapter);
		} else {
			mCustomListView.setVisibility(View.GONE);
			my_notis_activity_layout2.setVisibility(View.VISIBLE);
			// An empty list also shows a long toast, so every refresh that finds nothing shows it
			// again.
			toastLong(getResources().getString(R.string.no_data_now));
		}
		// Completing the header refresh here also runs on the first load from onCreate, not only
		// after a pull.
		mPullToRefreshView.onHeaderRefreshComplete(sDateFormat.format(new Date()));

	}
	
	private void findView() {
		my_notis_activity_layout2 = (LinearLayout) findViewById(R.id.my_notis_activity_layout2);//提示布局
		mCustomListView = (ListView) findViewById(R.id.notif_lv);// 数据

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.income_statement_pullrefreshview);// 下拉刷新
	}

	private void init() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.settting_noti));
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is used directly as the list index, which holds while the ListView has
				// no header views.
				NotiBean notiBean = notiList.get(position);
				// 自定义提示框
				CustomDialogNotiMoreMsg.Builder builder = new CustomDialogNotiMoreMsg.Builder(mContext);
				builder.setMessage(notiBean.getContent());
				builder.setTitle(getResources().getString(R.string.warm_noti));
				builder.setPositiveButton(getResources().getString(R.string.ensure),
						new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		isLoaded = false;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// No paging is done: the footer refresh is closed immediately.
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		initNotiData();
	}

}
