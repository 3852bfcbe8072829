/*
 * Hosts four order-list fragments (all, not complete, complete, canceled) in a ViewPager with a
 * SmartTabLayout tab strip, plus a title-bar drop-down for choosing an order type. The chosen type
 * lives in the static ORDER_TYPE, which other classes read through getOrderType. initTitle must
 * run before setViews, because initPopWindow binds typeAdapter and reads currentType. On a type
 * change the popup updates ORDER_TYPE and the title, then sends two broadcasts: ACTION_REFRESH_NOW
 * and DeviceOrderListActivity's refresh action. The title's arrow icon shows up while the popup is
 * open and down otherwise. onResume and onStop report visibility to AppForegroundStateManager.
 */
package com.renvora.deviceOrder.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.deviceOrder.adapter.OrderTypeAdapter;
import com.renvora.deviceOrder.bean.OrderType;
import com.renvora.deviceOrder.fragment.AllOrderFragment;
import com.renvora.deviceOrder.fragment.CanceledOrderFragment;
import com.renvora.deviceOrder.fragment.CompleteOrderFragment;
import com.renvora.deviceOrder.fragment.NotCompleteOrderFragment;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.renvora.mpos.R;

public class DeviceOrderListActivity1 extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{

    /**
     * Broadcast action sent each time the user picks a different order type.
     */
    public static final String ACTION_REFRESH_NOW = "com.action.deviceorder.refresh.now";

    private static final String TAG = DeviceOrderListActivity1.class.getSimpleName();

    private ViewPager viewpager;
    private SmartTabLayout viewpagertab;

    private FragmentPagerItemAdapter adapter;



    private OrderTypeAdapter typeAdapter;

    private OrderType currentType;

    private TextView tv_title;

    /**
     * Static, so other classes can read the selected type without holding this activity.
     */
    public static String getOrderType() {
        return ORDER_TYPE;
    }

    /**
     * Static, so it outlives any one instance; initTitle resets it to the adapter's first type on
     * every onCreate.
     */
    private static String ORDER_TYPE = "";

    private PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.deviceorder_list1);

        // Must precede setViews: initPopWindow, called from setViews, needs typeAdapter and
        // currentType set here.
        initTitle();
        findViews();
        setViews();
    }

    private void findViews(){
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        viewpagertab = (SmartTabLayout) findViewById(R.id.viewpagertab);
    }

    private void setViews(){
        adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add(R.string.deviceorder_title_all, AllOrderFragment.class)
                .add(R.string.deviceorder_title_notcomplete, NotCompleteOrderFragment.class)
                .add(R.string.deviceorder_title_complete, CompleteOrderFragment.class)
                .add(R.string.deviceorder_title_canceled, CanceledOrderFragment.class)
                .create());

        viewpager.setAdapter(adapter);
        viewpagertab.setViewPager(viewpager);
        viewpagertab.setOnPageChangeListener(this);

        initPopWindow();
    }

    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.title);

        typeAdapter = new OrderTypeAdapter(this);
        // The default type is the adapter's first entry.
        currentType = typeAdapter.getItem(0);
        ORDER_TYPE = currentType.getType();
        tv_title.setText(currentType.getTitle());
        tv_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.deviceorder_xia, 0);
        tv_title.setOnClickListener(this);

        ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppForegroundStateManager.getInstance().onActivityVisible(this);
    }

    @Override
    protected void onStop() {
        AppForegroundStateManager.getInstance().onActivityNotVisible(this);
        super.onStop();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Only the title is handled; other views using this listener do nothing.
        switch (v.getId()){
            case R.id.title:
                showPop();
                break;
        }

    }

    private void showPop(){
        // setViews normally builds the popup already; this covers a call made before it.
        if (mPopupWindow == null) {
            initPopWindow();
        }

        mPopupWindow.showAsDropDown(findViewById(R.id.title_bar));
        // Up arrow while the popup is open; the dismiss listener restores the down arrow.
        tv_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.deviceorder_shangla, 0);
    }

    private void initPopWindow() {
        // Guard so the popup and its list listener are built only once and then reused.
        if (mPopupWindow == null) {

            View popupView = getLayoutInflater().inflate(R.layout.deviceorder_select_ordertype, null);

            ListView lv_ordertype = (ListView) popupView.findViewById(R.id.lv_ordertype);
            lv_ordertype.setAdapter(typeAdapter);
            lv_ordertype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking the type already in use just closes the popup, without broadcasts.
                    if (currentType.getType().equals(typeAdapter.getItem(position).getType())) {
                        mPopupWindow.dismiss();
                        return;
                    }
                    // ORDER_TYPE is updated before the broadcasts are sent, so receivers calling
                    // getOrderType see the new type.
                    OrderTypeAdapter.choosed = position;
                    currentType = typeAdapter.getItem(position);
                    ORDER_TYPE = currentType.getType();
                    tv_title.setText(currentType.getTitle());
                    sendRefreshNowBroadCast();
                    sendRefreshBroadCast();
                    mPopupWindow.dismiss();
                }
            });

            // Full-screen and focusable (fourth argument), so the popup takes input until
            // dismissed.
            mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));

            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tv_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.deviceorder_xia, 0);

                }
            });

            // Touches reaching the popup's root view, such as taps outside the list rows, close
            // it; returning true consumes them.
            popupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mPopupWindow.dismiss();
                    return true;
                }
            });
        }
    }

    private void sendRefreshNowBroadCast(){
        Intent intent = new Intent();
        intent.setAction(ACTION_REFRESH_NOW);
        sendBroadcast(intent);
    }

    private void sendRefreshBroadCast(){
        Intent intent = new Intent();
        // Reuses DeviceOrderListActivity's action; that activity then reloads page 1 at its next
        // onResume.
        intent.setAction(DeviceOrderListActivity.ACTION_REFRESH_DEVICEORDER);
        sendBroadcast(intent);
    }
}
