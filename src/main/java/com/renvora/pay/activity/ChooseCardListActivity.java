/*
 * Shows the user's saved bank cards on two swipeable pages, a white-list page and a quick-payment
 * page, and starts a card payment when a card is tapped. onCreate builds both pages empty, then
 * queryMyCardlist asks the server for both lists. On success the lists are stored in fields and
 * initPages rebuilds the pages from them; if both lists are empty, the screen hands over to
 * InputPayInfoActivity instead. Tapping a card calls requestPay, which sends the order id taken
 * from YeeBaoPayActivity.getRes() with the card's details, stores the returned PAY_URL back into
 * that shared object and opens YeeBaoPayActivity. Tab labels and pager stay in step: a label click
 * moves the pager, and onPageSelected recolours the labels.
 */
package com.renvora.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.pay.adapter.CardInfoAdapter;
import com.renvora.pay.adapter.ChooseCardPagerAdapter;
import com.renvora.pay.bean.CardInfo;
import com.renvora.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCardListActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {


    private static final String TAG = ChooseCardListActivity.class.getSimpleName();

    /**
     * Read once, when the activity object is created, and sent as USERMP by both requests, so an
     * account change made later is not seen by this screen.
     */
    private String USERMP = AccountManager.getInstance().getUserName();

    private ChooseCardPagerAdapter pagerAdapter;

    // 输入新卡
    private TextView tv_use_new;

    private TextView tv_white;

    private TextView tv_quick;

    private ViewPager vp_content;

    /**
     * Page views in ViewPager order: index 0 is the white-list page and index 1 is the quick page;
     * onClick and onPageSelected rely on this order.
     */
    private List<View> listView;

    /**
     * Filled from the response's WHITE field by queryMyCardlist and null until that response
     * arrives; quickList is filled the same way from QUICK.
     */
    private List<CardInfo> whiteList;

    private List<CardInfo> quickList;

    /**
     * Created on the thread that builds the activity and handed to every CardInfoAdapter this
     * screen creates.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_choose_card);
        initTitle();
        findViews();
        setViews();
        // This first call runs while both lists are still null, so both pages are inflated without
        // adapters; the server response calls initPages again to fill them.
        initPages();
        // The pager starts on page 0, so the white tab is highlighted to match before any
        // page-change event arrives.
        showOnWhiteSel();
        // 加载卡列表
        queryMyCardlist();
    }

    private void findViews() {
        tv_use_new = (TextView) findViewById(R.id.tv_use_new);
        tv_white = (TextView) findViewById(R.id.tv_white);
        tv_quick = (TextView) findViewById(R.id.tv_quick);
        vp_content = (ViewPager) findViewById(R.id.vp_content);

    }
    private void setViews() {
        tv_use_new.setOnClickListener(this);
        tv_white.setOnClickListener(this);
        tv_quick.setOnClickListener(this);
    }

    private void initTitle(){
        ((TextView) findViewById(R.id.title)).setText("选择银行卡");
        ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
        titleLeft.setOnClickListener(this);
    }

    /**
     * 进入卡输入页面
     */
    private void gotoInput() {
        Intent intent = new Intent(this, InputPayInfoActivity.class);
        startActivity(intent);
        // Finishing here removes this screen, so going back from the input screen does not return
        // to the card list.
        finish();
    }

    private void initPages() {
        listView = new ArrayList<View>();
        listView.add(initWhiteView());
        listView.add(initQuickView());
        // A new adapter with freshly inflated views is made on each call and replaces the old one;
        // this is how the lists from the server response reach the screen.
        pagerAdapter = new ChooseCardPagerAdapter(listView);
        vp_content.setAdapter(pagerAdapter);
        vp_content.setOnPageChangeListener(this);
    }

    private View initQuickView(){
        View view = LayoutInflater.from(this).inflate(R.layout.pay_quick_fragment, null);
        // With a null or empty list, the page is returned with no list adapter, so it shows only
        // its bare layout.
        if(quickList!=null && quickList.size()>0){
            final SwipeMenuListView lv_quick_card = (SwipeMenuListView) view.findViewById(R.id.lv_quick_card);
            final CardInfoAdapter adapter = new CardInfoAdapter(this, handler);
            adapter.addAll(quickList);
            lv_quick_card.setAdapter(adapter);
            lv_quick_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // position indexes the adapter that was filled from quickList, so the card
                    // sent to the server is the tapped row.
                    requestPay(adapter.getItem(position));
                }
            });
            adapter.notifyDataSetChanged();
        }
        return view;
    }

    private View initWhiteView(){
        View view = LayoutInflater.from(this).inflate(R.layout.pay_white_fragment, null);
        if(whiteList!=null && whiteList.size()>0){
            final SwipeMenuListView lv_white_card = (SwipeMenuListView) view.findViewById(R.id.lv_white_card);
            final CardInfoAdapter adapter = new CardInfoAdapter(this, handler);
            adapter.addAll(whiteList);
            lv_white_card.setAdapter(adapter);
            lv_white_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    requestPay(adapter.getItem(position));
                }
            });
            adapter.notifyDataSetChanged();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.tv_white:
                // setCurrentItem also triggers onPageSelected when the page changes, and that
                // callback recolours the tabs, so no recolouring is done here.
                vp_content.setCurrentItem(0);
                break;
            case R.id.tv_quick:
                vp_content.setCurrentItem(1);
                break;
            case R.id.tv_use_new:
                gotoInput();
                break;
            default:
                break;
        }
    }


    /**WHITE卡列表Tab**/
    private void showOnWhiteSel(){
        tv_white.setTextColor(getResources().getColor(R.color.white));
        tv_white.setBackgroundColor(getResources().getColor(R.color.card_blue));
        tv_quick.setTextColor(getResources().getColor(R.color.gray));
        tv_quick.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**快捷支付Tab**/
    private void showOnQuickSel(){
        tv_quick.setTextColor(getResources().getColor(R.color.white));
        tv_quick.setBackgroundColor(getResources().getColor(R.color.card_blue));
        tv_white.setTextColor(getResources().getColor(R.color.gray));
        tv_white.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * 查询我的卡列表
     */
    private void queryMyCardlist() {
        JSONObject json = new JSONObject();
        try {
            // A JSONException here is only printed; the request is still sent.
            json.put("USERMP", USERMP);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The wrapped entity carrying the GETMYCARD command is what is sent, while only the inner
        // json is logged.
        final JSONObject entity = WebJsonHelper.webJson(CommandBean.GETMYCARD, json);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, json);
        // The progress indicator stays up until one of the two callbacks below dismisses it.
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
                CustomDialog dialog = new CustomDialog.Builder(ChooseCardListActivity.this).setTitle("提示").setMessage(ErrorMsg).setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Confirming the dialog also finishes the activity, so a failed
                                // card query never leaves the empty pages on screen.
                                finish();
                            }
                        }).create();
                // The response can arrive after the user has left the screen; the dialog is not
                // shown on an activity that is finishing.
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, body);
                    // getString throws if QUICK or WHITE is missing; the catch below only logs, so
                    // the progress indicator is gone but the pages stay empty.
                    String quickCARD = body.getString("QUICK");
                    String whiteCARD = body.getString("WHITE");

                    Gson gson = new Gson();
                    // Gson yields null for a JSON null value, which the check below treats the
                    // same as an empty list.
                    quickList = gson.fromJson(quickCARD, new TypeToken<List<CardInfo>>(){}.getType());
                    whiteList = gson.fromJson(whiteCARD, new TypeToken<List<CardInfo>>(){}.getType());
                    // Example: QUICK parses to [] and WHITE to one card, so the condition is false
                    // and initPages shows that card on page 0; only when both lists are null or
                    // empty does the screen go straight to card input.
                    if((quickList == null || quickList.size()<1)
                            && (whiteList == null || whiteList.size()<1)){
                        gotoInput();
                    }else{
                        initPages();
                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * 快捷支付
     */
    private void requestPay(final CardInfo cardInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", USERMP);
            // The order id is read from the object held by YeeBaoPayActivity.getRes(), and the
            // same object receives PAY_URL on success.
            json.put("ORDER_ID", YeeBaoPayActivity.getRes().getORDERID());
            json.put("BANKCARD", cardInfo.getCARDNO());
            json.put("NAME", cardInfo.getBANK_ACC_NAME());
            json.put("IDENTCARD", cardInfo.getIDENTCARD());
            json.put("BINDTYPE", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The wrapped entity carries the PAYCARD command; the inner json with the card details is
        // what gets logged.
        JSONObject entity = WebJsonHelper.webJson(CommandBean.PAYCARD, json);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, json);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
                CustomDialog dialog = new CustomDialog.Builder(ChooseCardListActivity.this).setTitle("提示").setMessage(ErrorMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the card-query error, confirming this dialog keeps the screen
                        // open, so another card can be tapped.
                        dialog.dismiss();
                    }
                }).create();
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, body);
                    String PAY_URL = body.getString("PAY_URL");
                    // The payment URL reaches YeeBaoPayActivity through the shared object, not
                    // through the Intent.
                    YeeBaoPayActivity.getRes().setPAY_URL(PAY_URL);
                    Intent intent = new Intent(ChooseCardListActivity.this, YeeBaoPayActivity.class);
                    startActivity(intent);
                    finish();

                } catch (Exception e) {
                    AppLogger.e(e.toString());
                    // Any failure while reading the body, such as a missing PAY_URL, goes through
                    // the error callback, so the user sees the same dialog with a fixed message
                    // and RetCode -1.
                    onResponse_Error("-1", "支付失败，请稍后重试");
                }
            }

        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 is the white page and 1 is the quick page, matching the order in which
        // initPages adds them.
        if(position==0){
            showOnWhiteSel();
        }else if(1==position){
            showOnQuickSel();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
