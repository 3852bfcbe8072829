/*
 * Lists the user's notice messages, fetched page by page from the server as a JSON command sent
 * through VolleyHelper. Pulling down resets to page 1 and replaces the list. Pulling up requests
 * the next page while the pages loaded times pageSize does not exceed the total, and appends the
 * result. currentPage, pageSize and totalItems are shared between the refresh callbacks and the
 * response handler, which updates the last two from each reply. Tapping a notice marks it read in
 * the list and opens its detail screen.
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

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.bean.NotiBean;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.mymsg.adapter.NoticeAdapter;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * TAG
     */
    private String TAG = MsgListActivity.class.getSimpleName();
    private PullToRefreshView mPullToRefreshView;
    ListView lv_notice;
    /**
     * Formats the time stamp passed to the header each time a refresh completes.
     */
    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    NoticeAdapter adapter;
    /**
     * The next page to request. It starts at 1 and advances only after a response has been parsed
     * in full, so a failed request asks for the same page again.
     */
    int currentPage = 1;
    /**
     * Default page size; it is replaced by PERPAGESIZE from each parsed response and used in the
     * footer check.
     */
    int pageSize = 6;
    /**
     * Total count from the server's COUNT field; it stays 0 until the first response is parsed.
     */
    int totalItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_msg_notice_list);
        initViews();
        initData();
    }

    private void initData() {
        getNoticeList();
    }

    private void initViews() {
        initTitle();
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_msg_list);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // Both header and footer are marked complete at start, and the header gets the current
        // time stamp.
        mPullToRefreshView.onHeaderRefreshComplete(sDateFormat.format(new Date()));
        mPullToRefreshView.onFooterRefreshComplete();
        lv_notice = (ListView) findViewById(R.id.lv_notice);
        // The adapter starts empty and is filled by the first response.
        List<NotiBean> beans = new ArrayList<NotiBean>();
        adapter = new NoticeAdapter(this, beans);
        lv_notice.setAdapter(adapter);
        lv_notice.setOnItemClickListener(this);
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_msg_list);
        ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
        titleLeft.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is flagged read in the adapter's data and the list is redrawn before the detail
        // screen opens.
        adapter.getItem(position).setHasread(true);
        adapter.notifyDataSetChanged();

        Intent personalIntent = new Intent(this, NoticeDetailActivity.class);
        // The notice ID is passed to NoticeDetailActivity under the key id.
        personalIntent.putExtra("id", adapter.getItem(position).getID());
        startActivity(personalIntent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 请求下一页通知列表，返回的PERPAGESIZE为每页个数
     */
    public void getNoticeList() {
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", AccountManager.getInstance().getUserName());
            json.put("TYPE", "1");// 通知类型 1 通知消息
            // The first call sends PAGE 1; currentPage moves to 2 once that page has been parsed.
            json.put("PAGE", currentPage);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        LogUtil.d(TAG, "请求参数:");
        LogUtil.debugJson(TAG, json);
        // Wraps the parameters with the JPUSH_GETLIST command before they are sent over the SSL
        // task.
        JSONObject entity = WebJsonHelper.webJson(CommandBean.JPUSH_GETLIST, json);
        // The progress indicator is dismissed in both the error callback and the body callback.
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
                // On error the list is left unchanged and both refresh indicators are stopped.
                mPullToRefreshView.onHeaderRefreshComplete(sDateFormat.format(new Date()));
                mPullToRefreshView.onFooterRefreshComplete();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                LogUtil.d(TAG, "返回参数：");
                mPullToRefreshView.onHeaderRefreshComplete(sDateFormat.format(new Date()));
                mPullToRefreshView.onFooterRefreshComplete();
                LogUtil.debugJson(TAG, body);
                try {
                    body.getInt("PAGE");
                    // COUNT and PERPAGESIZE overwrite the stored values on every parsed page, so
                    // the footer check uses the latest reply.
                    totalItems = body.getInt("COUNT");
                    pageSize = body.getInt("PERPAGESIZE");
                    JSONArray noties = body.getJSONArray("NOTI");
                    List<NotiBean> beans = new ArrayList<NotiBean>();
                    // A missing key in any entry throws JSONException, which drops the whole page:
                    // the adapter is not updated and currentPage does not advance.
                    for (int i = 0; i < noties.length(); i++) {
                        JSONObject o = noties.getJSONObject(i);
                        String ID = o.getString("ID");
                        String CONTENT = o.getString("CONTENT");
                        String NOTI_DATE = o.getString("NOTI_DATE");
                        String NOTI_TITLE = o.getString("NOTI_TITLE");
                        // Only the string 1 counts as read; any other HAS_READ value gives an
                        // unread notice.
                        boolean isRead = o.getString("HAS_READ").equals("1");
                        beans.add(new NotiBean(ID, CONTENT, NOTI_DATE, NOTI_TITLE, isRead));
                    }
                    if (adapter != null) {
                        // The first page replaces the list, so a header refresh shows it anew;
                        // later pages are appended.
                        if (currentPage == 1) {
                            adapter.updateData(beans);
                        } else {
                            adapter.addAll(beans);
                        }
                    }
                    currentPage++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        LogUtil.d(TAG, "onHeaderRefresh currentPage" + currentPage);
        // A pull down reloads from the first page.
        currentPage = 1;
        getNoticeList();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        LogUtil.d(TAG, "onFooterRefresh currentPage" + currentPage);
        // Example with pageSize 6 and totalItems 10: after page 1 is parsed, currentPage is 2, and
        // 6 <= 10 sends a request for page 2. After that page, currentPage is 3, and 12 > 10 shows
        // the finished toast. Before any reply, 0 <= 0 also sends a request.
        if ((currentPage - 1) * pageSize <= totalItems) {
            getNoticeList();
        } else {
            Toast.makeText(this, R.string.data_update_finish, Toast.LENGTH_SHORT).show();
            // No request is sent on this branch, so the indicators are stopped here.
            mPullToRefreshView.onHeaderRefreshComplete(sDateFormat.format(new Date()));
            mPullToRefreshView.onFooterRefreshComplete();
        }
    }
}
