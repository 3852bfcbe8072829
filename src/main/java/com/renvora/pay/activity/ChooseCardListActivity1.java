/*
 * Lists the user's quick-payment cards and starts a payment with the card the user taps. onCreate
 * requests the card list. The response either fills the list view through initQuickView or, when
 * QUICK is empty, opens InputPayInfoActivity and finishes this screen. A tapped card goes to
 * requestPay, which sends the order id from YeeBaoPayActivity.getRes(), stores the returned
 * PAY_URL there and opens YeeBaoPayActivity while this screen stays open. A broadcast receiver
 * lets any sender of the action com.action.finish.inputpayinfo close this screen.
 */
package com.renvora.pay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.renvora.pay.bean.CardInfo;
import com.renvora.view.CustomDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择快捷支付卡
 */
public class ChooseCardListActivity1 extends BaseActivity implements View.OnClickListener {


    private static final String TAG = ChooseCardListActivity1.class.getSimpleName();

    /**
     * Read once, when the activity object is created, and sent as USERMP by both requests.
     */
    private String USERMP = AccountManager.getInstance().getUserName();

    // 输入新卡
    private TextView tv_use_new;

    private SwipeMenuListView lv_quick_card;

    /**
     * Set only by the card-query response; null until then.
     */
    private List<CardInfo> quickList;

    private Handler handler = new Handler();

    /**
     * Keeps register and unregister paired: finish and onDestroy can both try to unregister, and
     * onResume can run many times.
     */
    private boolean receiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_choosecard1);
        initTitle();
        findViews();
        // 加载卡列表
        queryMyCardlist();
    }


    /**
     * Every broadcast with this action closes the screen. The receiver is registered on the
     * first resume and stays registered until finish or destroy.
     */
    @Override
    protected void onResume() {
        // The filter is rebuilt on every resume, but it is used only while the flag is still
        // false.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.action.finish.inputpayinfo");
        if (!receiverRegistered) {
            registerReceiver(finishReceiver, intentFilter);
            receiverRegistered = true;
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        unregisterFinishReceiver();
        super.onDestroy();
    }

    @Override
    public void finish() {
        LogUtil.d(TAG, "finish...");
        // The receiver is unregistered here or, if finish() is never called, in onDestroy.
        // Closing by broadcast, back button or error dialog all pass through here.
        unregisterFinishReceiver();
        super.finish();
    }

    /**
     * Repeated calls do nothing after the first, because the flag is cleared once the receiver is
     * unregistered.
     */
    private void unregisterFinishReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(finishReceiver);
            receiverRegistered = false;
        }
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // finish() also unregisters this receiver, so later broadcasts no longer reach a
            // closing activity.
            finish();
        }

    };

    private void findViews() {
        // The list view is part of this activity's own layout, so it is looked up once here, and
        // initQuickView only attaches an adapter to it.
        lv_quick_card = (SwipeMenuListView) findViewById(R.id.lv_quick_card);
        tv_use_new = (TextView) findViewById(R.id.tv_use_new);
        tv_use_new.setOnClickListener(this);

    }

    private void initTitle(){
        ((TextView) findViewById(R.id.title)).setText("选择快捷支付卡");
        ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
        titleLeft.setOnClickListener(this);
    }

    /**
     * 进入卡输入页面
     */
    private void gotoInput() {
        Intent intent = new Intent(this, InputPayInfoActivity.class);
        // This screen is not finished here, so it stays beneath the input screen until it is
        // finished, for example by the finish broadcast.
        startActivity(intent);
    }

    private void initQuickView(){
        // A null or empty list leaves the list view with no adapter; the response handler sends
        // the user to card input in that case instead.
        if(quickList!=null && quickList.size()>0){
            final CardInfoAdapter adapter = new CardInfoAdapter(this, handler);
            adapter.addAll(quickList);
            lv_quick_card.setAdapter(adapter);
            lv_quick_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // position indexes the adapter filled from quickList, so the tapped row is the
                    // card that gets sent.
                    requestPay(adapter.getItem(position));
                }
            });
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.tv_use_new:
                gotoInput();
                break;
            default:
                break;
        }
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

        final JSONObject entity = WebJsonHelper.webJson(CommandBean.GETMYCARD, json);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, json);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
                CustomDialog dialog = new CustomDialog.Builder(ChooseCardListActivity1.this).setTitle("提示").setMessage(ErrorMsg).setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Confirming the dialog finishes the screen, which also
                                // unregisters the finish receiver.
                                finish();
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
                    // Only QUICK is read; getString throws if it is missing, and the catch below
                    // only logs, leaving the list view empty.
                    String quickCARD = body.getString("QUICK");

                    Gson gson = new Gson();
                    quickList = gson.fromJson(quickCARD, new TypeToken<List<CardInfo>>(){}.getType());
                    // Example: QUICK is "[]", so quickList is empty; the input screen is started
                    // and this screen is finished in the same step.
                    if((quickList == null || quickList.size()<1)){
                        gotoInput();
                        finish();
                    }else{
                        initQuickView();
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
            // The order id comes from the object held by YeeBaoPayActivity.getRes(), where PAY_URL
            // is written back on success.
            json.put("ORDER_ID", YeeBaoPayActivity.getRes().getORDERID());
            json.put("BANKCARD", cardInfo.getCARDNO());
            json.put("NAME", cardInfo.getBANK_ACC_NAME());
            json.put("IDENTCARD", cardInfo.getIDENTCARD());
            json.put("BINDTYPE", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject entity = WebJsonHelper.webJson(CommandBean.PAYCARD, json);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, json);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
                CustomDialog dialog = new CustomDialog.Builder(ChooseCardListActivity1.this).setTitle("提示").setMessage(ErrorMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming keeps this screen open, so another card can be tried.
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
                    Intent intent = new Intent(ChooseCardListActivity1.this, YeeBaoPayActivity.class);
                    // This screen is not finished after the payment screen starts, so coming back
                    // shows the card list again.
                    startActivity(intent);

                } catch (Exception e) {
                    AppLogger.e(e.toString());
                    // A body without PAY_URL only produces a short toast; no dialog is shown, and
                    // the user can tap a card again.
                    Toast.makeText(ChooseCardListActivity1.this, "支付请求失败", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

}
