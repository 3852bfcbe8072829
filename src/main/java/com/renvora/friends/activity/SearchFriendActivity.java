/*
 * Lets the user search a friend list held in the static sourceDataList and shows the matches in a
 * grouped list. setViews attaches the adapter and text watcher only when that list is present,
 * then raises the soft keyboard. Each text change trims the query and calls filterData, which
 * selects matching members, sorts them with PinyinComparator, marks the first member of each
 * letter group and replaces the adapter's contents. onDestroy clears the static list.
 */
package com.renvora.friends.activity;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.friends.CharacterParser;
import com.renvora.friends.PinyinComparator;
import com.renvora.friends.adapter.SortGroupMemberAdapter;
import com.renvora.friends.bean.GroupMemberBean;
import com.renvora.mpos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索好友
 *
 */
public class SearchFriendActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SearchFriendActivity.class.getSimpleName();
    private String USERMP = AccountManager.getInstance().getUserName();
    private ListView lv_friends;
    private TextView tv_cancel;
    private EditText et_search;

    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    /**
     * It is read by filterData and set to null in onDestroy; a null list at startup disables
     * searching.
     */
    public static List<GroupMemberBean> sourceDataList;// 好友列表数据源
    private SortGroupMemberAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_search);
        findViews();
        setViews();
    }

    private void getPhonenum() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.getDeviceId();
        String tel = tm.getLine1Number();
        String simSerial = tm.getSimSerialNumber();
        tm.getSubscriberId();
        toastLong("手机号" + tel);
        toastLong("imei:" + simSerial);
    }

    private void findViews() {
        lv_friends = (ListView) findViewById(R.id.lv_friends);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        et_search = (EditText) findViewById(R.id.et_search);
    }

    private void setViews() {
        tv_cancel.setOnClickListener(this);

        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // The adapter and text watcher are set up only when the list exists, so filterData never
        // runs against a null list or adapter; otherwise a toast reports the empty friend list.
        if (sourceDataList != null) {
            adapter = new SortGroupMemberAdapter(this);
            lv_friends.setAdapter(adapter);
            initSearch();
        } else {
            toastShort("好友列表不能为空");
        }
        popKeyboard();
    }

    /** 唤出键盘 */
    private void popKeyboard() {
        et_search.setFocusableInTouchMode(true);
        et_search.requestFocus();
        // The keyboard is requested after a 500 ms delay on a Timer thread, and the request is
        // skipped if the activity is finishing by then.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    InputMethodManager inputManager = (InputMethodManager) et_search.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_search, 0);
                }
            }

        }, 500);
    }

    /**
     * 搜索好友
     */
    private void initSearch() {
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The query is trimmed, so leading or trailing spaces do not affect matching.
                filterData(s.toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<GroupMemberBean> filterDateList = new ArrayList<GroupMemberBean>();

        // An empty query leaves the result list empty, so clearing the box empties the list view
        // rather than showing every friend.
        if (!TextUtils.isEmpty(filterStr)) {
            filterDateList.clear();
            for (GroupMemberBean sortModel : sourceDataList) {
                String name = sortModel.getName();
                // A member matches when its name contains the query lowercased or uppercased, or
                // when the name's toneless pinyin with no separators starts with the lowercased
                // query; e.g. the query "Zh" matches a name whose pinyin is "zhangsan".
                if (name.indexOf(filterStr.toLowerCase()) != -1 || name.indexOf(filterStr.toUpperCase()) != -1
                        || PinyinHelper.convertToPinyinString(name, "", PinyinFormat.WITHOUT_TONE).startsWith(filterStr.toLowerCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        sortMemberList(filterDateList);
        adapter.clearItem();
        adapter.addAll(filterDateList);
        adapter.notifyDataSetChanged();
    }

    /** 标记每个字母分组的第一项 */
    private void sortMemberList(List<GroupMemberBean> filterDateList) {
        // Starts empty so the first member is marked as a group head, unless its own sort letters
        // are also empty.
        String lastLetters = "";
        for (int i = 0; i < filterDateList.size(); i++) {
            String sortStr = filterDateList.get(i).getSortLetters();
            // Each change of sort letters starts a new group, e.g. letters A, A, B give isFirst
            // values true, false, true.
            if (!lastLetters.equals(sortStr)) {
                filterDateList.get(i).setIsFirst(true);
                lastLetters = sortStr;
            } else {
                filterDateList.get(i).setIsFirst(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_cancel:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the static list here means a later open of this screen shows the toast and
        // offers no search unless the list is set again.
        if (sourceDataList != null) {
            sourceDataList = null;
        }
        super.onDestroy();
    }

}
