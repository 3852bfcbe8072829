/*
 * Shows the signed-in user's friends as a list grouped by the initial letter of each name, with a
 * side bar for jumping to a letter, pull-to-refresh, header shortcuts and a "more" menu dialog. On
 * first display, getFriendsList renders the friend-list JSON cached in AccountManager and asks the
 * server only when the cache holds no friends; a server reply is cached and then rendered the same
 * way. readJsonToView turns each JSON entry into a GroupMemberBean, gives it a display name and
 * sort letter, sorts the list and feeds the adapter and side bar. SourceDateList and charSet are
 * rebuilt on each render; the SectionIndexer methods and the search screen read SourceDateList.
 */
package com.renvora.friends.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseFragment;
import com.renvora.friends.CharacterParser;
import com.renvora.friends.PinyinComparator;
import com.renvora.friends.activity.EarningsRankActivity;
import com.renvora.friends.activity.PrivateSetActivity;
import com.renvora.friends.activity.ScanningAddFriendActivity;
import com.renvora.friends.activity.SearchFriendActivity;
import com.renvora.friends.adapter.SortGroupMemberAdapter;
import com.renvora.friends.bean.GroupMemberBean;
import com.renvora.friends.service.SyncContactService;
import com.renvora.friends.view.SideBar;
import com.renvora.friends.activity.MyInvitationCodeActivity;
import com.renvora.invitation.utils.DateUtil;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.invitation.utils.PhoneNoUtils;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.view.PullToRefreshView;
import com.renvora.view.CustomDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsListFragment extends BaseFragment implements SectionIndexer, View.OnClickListener
        , PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * onActivityResult matches this code to reload the list when the scanning screen returns
     * RESULT_OK.
     */
    public static final int REQUESTCODE_SCANNING = 2;
    private static final String TAG = FriendsListFragment.class.getSimpleName();
    private View mBaseView;
    private Context mContext;
    private ListView lv_friends;
    private SideBar sideBar;
    private TextView tv_more;
    private PullToRefreshView pullRefreshView;

    private SortGroupMemberAdapter adapter;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private List<GroupMemberBean> SourceDateList;
    private AsyncHttpClientHelper asyClient;
    /**
     * Read once, when the fragment instance is created, and sent with every friend-list request.
     */
    private String USERMP = AccountManager.getInstance().getUserName();
    private int lastFirstVisibleItem = -1;
    /**
     * The distinct sort letters of the current list, cleared and refilled by readJsonToView and
     * turned into the side bar's letters.
     */
    private HashSet<String> charSet = new HashSet<>();
    private Dialog moreDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused; detaching it from its old parent first is required,
        // because Android throws when a view that still has a parent is added to another
        // container.
        if (mBaseView != null) {
            ViewGroup parent = (ViewGroup) mBaseView.getParent();
            if (parent != null) {
                parent.removeView(mBaseView);
            }
        } else {
            mContext = getActivity();
            mBaseView = inflater.inflate(R.layout.friends_list, null);
            // Runs only on the first call, so views, listeners and the first data load are set up
            // once per fragment instance.
            fragmentInit();
        }
        return mBaseView;
    }

    public void fragmentInit() {
        // findViews must come before setViews, which uses the views; setViews ends by loading
        // data, so a render can start before the menu dialog exists.
        asyClient = AsyncHttpClientHelper.getInstance(mContext);

        findViews();
        setViews();
        initMoreDialog();
    }


    private void initListView() {
        View headview = LayoutInflater.from(mContext).inflate(R.layout.friends_header_view, null);
        headview.findViewById(R.id.rl_shouyipaihang).setOnClickListener(this);
        headview.findViewById(R.id.rl_erweima).setOnClickListener(this);
        headview.findViewById(R.id.rl_saoyisao).setOnClickListener(this);
        headview.findViewById(R.id.v_search).setOnClickListener(this);

        // The header is added before setAdapter, which older Android versions require; passing
        // false makes the header row not selectable.
        lv_friends.addHeaderView(headview, null, false);
        lv_friends.setAdapter(adapter);
    }

    private void initSideBar() {
        String[] arr = new String[charSet.size()];
        charSet.toArray(arr);
        // Letters sort ascending with "#" always last: {"#", "B", "A"} becomes ["A", "B", "#"].
        // The set has no duplicates, so two "#" values are never compared.
        Arrays.sort(arr, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                if (lhs.equals("#")) {
                    return 1;
                } else if (rhs.equals("#")) {
                    return -1;
                }
                return lhs.compareTo(rhs);
            }
        });
        LogUtil.e("arr:" + arr.toString());
        sideBar.setLetterArray(arr);
    }

    private void findViews() {
        lv_friends = (ListView) mBaseView.findViewById(R.id.lv_friends);
        sideBar = (SideBar) mBaseView.findViewById(R.id.sideBar);
        tv_more = (TextView) mBaseView.findViewById(R.id.tv_more);
        pullRefreshView = (PullToRefreshView) mBaseView.findViewById(R.id.pullRefreshView);
    }

    private void setViews() {
        pullRefreshView.setOnHeaderRefreshListener(this);
        pullRefreshView.setOnFooterRefreshListener(this);
        tv_more.setOnClickListener(this);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        adapter = new SortGroupMemberAdapter(mContext);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {

                // The touched letter's first char is the section; -1 means no friend starts with
                // it, so the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lv_friends.setSelection(position);
                }
            }
        });

        initListView();

        getFriendsList();
    }

    private void sortMemberList() {
        // 根据a-z进行排序源数据
        Collections.sort(SourceDateList, pinyinComparator);
        // Starting from "" means the first entry is always marked. Example: sorted letters A, A,
        // B, # mark positions 0, 2 and 3.
        String c = "";
        for (int i = 0; i < SourceDateList.size(); i++) {
            String sortStr = SourceDateList.get(i).getSortLetters();
            if (!c.equals(sortStr)) {
                SourceDateList.get(i).setIsFirst(true);
                c = sortStr;
            }
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int i) {
        // Returns the char code of the entry's letter, e.g. 66 for "B"; i indexes SourceDateList
        // directly, with no offset for the list header.
        return SourceDateList.get(i).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan for the first entry whose uppercased letter equals the section: with letters
        // A, B, C, C, section 'C' gives 2, and an unused letter gives -1.
        int i = 0;
        for (; i < SourceDateList.size(); i++) {
            String sortStr = SourceDateList.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more:
                showMoreDialog();
                break;
            case R.id.v_search:
                // Passes the same list reference through a static field before the search screen
                // starts; it is null until a list has been rendered.
                SearchFriendActivity.sourceDataList = SourceDateList;
                Intent intent = new Intent(mContext, SearchFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_shouyipaihang:
                startActivity(new Intent(mContext, EarningsRankActivity.class));
                break;
            case R.id.rl_saoyisao:
                intent = new Intent(mContext, ScanningAddFriendActivity.class);
                // Started for a result so a successful scan triggers a reload in onActivityResult.
                startActivityForResult(intent, REQUESTCODE_SCANNING);
                break;
            case R.id.rl_erweima:
                startActivity(new Intent(mContext, MyInvitationCodeActivity.class));
                break;
            case R.id.tv_private_set:
                startActivity(new Intent(mContext, PrivateSetActivity.class));
                moreDialog.dismiss();
                break;
            case R.id.tv_match_contact:
                // Contact matching runs in SyncContactService; the dialog is dismissed once the
                // service has been started.
                intent = new Intent(mContext,SyncContactService.class);
                mContext.startService(intent);
                moreDialog.dismiss();
                break;
            case R.id.tv_cancel:
                moreDialog.dismiss();
                break;
        }
    }


    private void showMoreDialog() {
        // initMoreDialog already runs in fragmentInit, so this only rebuilds the dialog when it is
        // still null.
        if (moreDialog == null) {
            initMoreDialog();
        }
        moreDialog.show();
    }

    /**
     * 初始化"更多"菜单的dialog
     */
    private void initMoreDialog() {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.friends_menu_dialog, null);
        LinearLayout show_main = (LinearLayout) mView.findViewById(R.id.show_main);

        mView.findViewById(R.id.tv_private_set).setOnClickListener(this);
        mView.findViewById(R.id.tv_match_contact).setOnClickListener(this);
        mView.findViewById(R.id.tv_cancel).setOnClickListener(this);

        moreDialog = new Dialog(mContext, R.style.invitation_dialog);
        moreDialog.setCancelable(true);
        // The dialog shows the view found by id show_main, stretched to full width and height.
        moreDialog.setContentView(show_main, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void getFriendsList() {
        // A cache with at least one FRIENDS entry is rendered with no request, so the server is
        // asked again only by pull-to-refresh or a successful scan. An empty cache, an empty array
        // or unparsable JSON all fall through to the network.
        String localJson = AccountManager.getInstance().bInfo.getFriendListJson();
        if (!TextUtils.isEmpty(localJson)) {
            try {
                JSONObject body = new JSONObject(localJson);
                JSONArray bcs = body.optJSONArray("FRIENDS");

                if (bcs.length() > 0) {
                    readJsonToView(body);
                } else {
                    getFriendsListFromNetWork();
                }
            } catch (JSONException e) {
                AppLogger.e(e.getMessage());
                getFriendsListFromNetWork();
            }
        } else {
            getFriendsListFromNetWork();
        }
    }

    private void getFriendsListFromNetWork() {
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", USERMP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject entity = WebJsonHelper.webJson(CommandBean.GETFRIENDLIST, json);

        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, json);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "，ErrorMsg：" + ErrorMsg);
                // On error the server's message is shown, and both indicators are ended here.
                CustomDialog dialog = new CustomDialog.Builder(mContext).setTitle("提示").setMessage(ErrorMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
                pullRefreshView.onHeaderRefreshComplete(DateUtil.dateToString(new Date()));
                pullRefreshView.onFooterRefreshComplete();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {

                LogUtil.d(TAG, "返回参数：");
                LogUtil.debugJson(TAG, body);
                // The raw body is cached before rendering, so the next getFriendsList can draw it
                // without a request.
                AccountManager.getInstance().bInfo.setFriendListJson(body.toString());
                readJsonToView(body);
            }
        });
    }

    private void readJsonToView(JSONObject body) {
        JSONArray bcs = body.optJSONArray("FRIENDS");
        // A new list is built rather than the old one cleared, so a list handed earlier to
        // SearchFriendActivity keeps its old contents.
        SourceDateList = new ArrayList<>();
        charSet.clear();
        try {
            for (int i = 0; i < bcs.length(); i++) {
                GroupMemberBean bean = new GroupMemberBean();
                bean = GsonUtils.toBean(bcs.getJSONObject(i).toString(), GroupMemberBean.class);
                // An empty nickname falls back to the phone as PhoneNoUtils.hidePhoneNo formats
                // it; otherwise the nickname is the display name.
                if(TextUtils.isEmpty(bean.getNICKNAME())){
                    bean.setName(PhoneNoUtils.hidePhoneNo(bean.getTELPHONE()));
                }else{
                    bean.setName(bean.getNICKNAME());
                }
                // Takes the first pinyin character of the name, uppercased: a name starting with 张
                // gives "zhang…", so "Z"; a name starting with a digit or symbol gives a character
                // outside A to Z and gets "#".
                String sortString = PinyinHelper.convertToPinyinString(bean.getName(), "", PinyinFormat.WITHOUT_TONE).substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    bean.setSortLetters(sortString.toUpperCase());
                    charSet.add(sortString);
                } else {
                    bean.setSortLetters("#");
                    charSet.add("#");
                }
                SourceDateList.add(bean);
            }

            // Sorting and first-of-letter marking run only when there are entries; an empty list
            // still clears the adapter and side bar below.
            if (SourceDateList.size() > 0) sortMemberList();

            adapter.clearItem();
            adapter.addAll(SourceDateList);
            adapter.notifyDataSetChanged();

            // Runs after the loop so the side bar holds exactly the letters in the new list.
            initSideBar();

            // Ends both pull indicators, since the header and footer refreshes both land here; if
            // any entry throws JSONException, the catch skips these calls.
            pullRefreshView.onHeaderRefreshComplete(DateUtil.dateToString(new Date()));
            pullRefreshView.onFooterRefreshComplete();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan or any other request code leaves the list as it is.
        if (REQUESTCODE_SCANNING == requestCode && resultCode == Activity.RESULT_OK) {
            refreshFriendsList();
        }
    }

    private void refreshFriendsList() {
        // Always goes to the server, bypassing the cached JSON that getFriendsList prefers.
        getFriendsListFromNetWork();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pulling down and pulling up both run the same full reload; the list has no paging.
        refreshFriendsList();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshFriendsList();
    }
}
