/*
 * Shows one device order, fetched from the server by the ORDER_ID intent extra, and offers the
 * actions that the order's status allows. onCreate binds the views, then getData sends an
 * ORDERDETAIL request; its reply is parsed into detail and drawn by setViews. setViews also
 * reveals the cancel, pay, confirm-receipt and pay-way controls and routes them to onClick.
 * Cancelling and confirming receipt each post a request, and when the reply's message dialog
 * closes they reload the order and broadcast a refresh. Paying hands the order id to
 * YeeBaoPayActivity through a static setter and opens the screen matching payWay, which the
 * pay-way picker can change through the static PayWayAdapter.choosed.
 */
package com.renvora.deviceOrder.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.bean.CreateOrderRes;
import com.renvora.deviceOrder.bean.OrderDetail;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.mpos.wxpay.WXPayActivity;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.pay.activity.ChooseCardListActivity1;
import com.renvora.pay.activity.SelectPayWayActivity;
import com.renvora.pay.activity.YeeBaoPayActivity;
import com.renvora.pay.adapter.PayWayAdapter;
import com.renvora.pay.alipay.AlipayActivity;
import com.renvora.pay.bean.PayWay;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情 不包括支付验证
 */
public class ShowOrderInfoActivity1 extends BaseActivity implements android.view.View.OnClickListener {
    private static final String TAG = ShowOrderInfoActivity1.class.getSimpleName();
    private static final int MINUTES = 60 * 1000;
    /**
     * Request code that onActivityResult uses to recognise the result coming back from
     * SelectPayWayActivity.
     */
    private static final int REQUESTCODE_PIC_PAYWAY = 4;
    /**
     * Read once, when the activity object is constructed. Every request built here sends it under
     * the USERMP key.
     */
    private String USERMP = AccountManager.getInstance().getUserName();
    
    private TextView tv_ordercode;
    private TextView tv_create_time;
    private TextView tv_money;
    private TextView tv_num;
    private TextView tv_status;
    private TextView tv_name_phoneno;
    private TextView tv_address;
    private TextView tv_express_info;
    private TextView tv_pos_name;
    private TextView tv_one_price;
    private TextView tv_payway;
    private ImageView iv_pos_img;
    private Button btn_pay;
    private Button btn_confirm_receive;
    private Button btn_cancel;
    private RelativeLayout rl_payway;
    private ImageView iv_right_arrow_payway;

    /**
     * Parsed order reply. It is null until the first ORDERDETAIL response arrives and is replaced
     * on every reload. cancelOrder, confirmRece and gotoPayOrder dereference it, which is sound
     * only because their buttons are wired in setViews after it is set.
     */
    private OrderDetail detail;
    /**
     * Code 1, 2 or 3, which gotoPayOrder maps to the card list, Alipay and WeChat screens, or
     * whatever PayWay.getDefaultType returns. It is seeded from the order's PAY_MODE in setViews
     * and overwritten by the picker result.
     */
    private int payWay;//支付方式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deviceorder_show_order1);
        // Views must be bound before getData runs, because its response callback calls setViews,
        // which writes to every field assigned in findViews.
        findViews();
        initTitle();
        getData();
    }
    
    private void findViews(){
        tv_ordercode = (TextView) findViewById(R.id.tv_ordercode);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_name_phoneno = (TextView) findViewById(R.id.tv_name_phoneno);
        tv_address = (TextView) findViewById(R.id.tv_address);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_confirm_receive = (Button) findViewById(R.id.btn_confirm_receive);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        tv_express_info = (TextView) findViewById(R.id.tv_express_info);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_pos_name = (TextView) findViewById(R.id.tv_pos_name);
        tv_one_price = (TextView) findViewById(R.id.tv_one_price);
        tv_payway = (TextView) findViewById(R.id.tv_payway);
        rl_payway = (RelativeLayout) findViewById(R.id.rl_payway);
        iv_right_arrow_payway = (ImageView) findViewById(R.id.iv_right_arrow_payway);
        iv_pos_img = (ImageView) findViewById(R.id.iv_pos_img);
        
    }

    /**
     * Loads the order named by the launching intent and redraws the screen from the reply. It is
     * called again after a cancel or a receipt confirmation, so it must stay repeatable on an
     * already-drawn screen.
     */
    private void getData(){
        Intent intent = getIntent();
        if (null != intent){
            String ORDER_ID = intent.getStringExtra("ORDER_ID");
            // With no intent or an empty ORDER_ID, no request is sent and no progress is shown, so
            // the layout keeps its default texts.
            if (!TextUtils.isEmpty(ORDER_ID)){
                JSONObject json = new JSONObject();
                try {
                    json.put("USERMP", USERMP);
                    json.put("ORDER_ID", ORDER_ID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The plain parameters are wrapped under the ORDERDETAIL command into the envelope
                // that VolleyHelper sends.
                JSONObject entity = WebJsonHelper.webJson(CommandBean.ORDERDETAIL, json);
                LogUtil.d(TAG,"请求参数：");
                LogUtil.debugJson(TAG, json);
                // The progress indicator is shown before the request is queued, and each of the
                // two callbacks dismisses it first, so it closes on both success and error.
                showProgress(this);
                VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
                    
                    @Override
                    public void onResponse_Error(String RetCode, String ErrorMsg) {
                        dismissProgress();
                        LogUtil.d(TAG, "出错，RetCode：" + RetCode + "，ErrorMsg：" + ErrorMsg);
                        CustomDialog dialog = new CustomDialog.Builder(ShowOrderInfoActivity1.this)
                                .setTitle("提示")
                                .setMessage(ErrorMsg)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        // The reply can arrive after the user has left the screen. Showing a
                        // dialog on a finishing activity can fail because its window is being torn
                        // down, so the dialog is only shown while the activity is alive.
                        if (!isFinishing()) {
                            dialog.show();
                        }
                    }
                    
                    @Override
                    public void onResponse_Body(int CommandID, String TokenID, JSONObject body)
                            throws JSONException {
                        dismissProgress();
                        LogUtil.d(TAG,"返回参数：");
                        LogUtil.debugJson(TAG, body);
                        try {
                            // ORDERDETAIL is read as text and converted by Gson into OrderDetail.
                            // If the key is missing, the JSONException is caught and the screen
                            // keeps its previous content.
                            detail = GsonUtils.toBean(body.getString("ORDERDETAIL"), OrderDetail.class);
                            setViews();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        
                    }
                });
            }
        }
    }

    /**
     * Copies detail into the views and turns on only the controls valid for the order's status.
     * Does nothing while detail is null.
     */
    private void setViews() {
        if (null != detail){
            tv_ordercode.setText(detail.getORDER().getORDER_NUMBER());
            tv_create_time.setText(detail.getORDER().getORDER_DATE());
            // The same price template is used for the total here and the unit price below. For
            // example, a DISCOUNT_AMOUNT of 99.0 is first turned into text by
            // DoubleUtil.doubleToStr and then substituted into deviceorder_total_price.
            String price = String.format(getResources().getString(R.string.deviceorder_total_price), DoubleUtil.doubleToStr(detail.getORDER().getDISCOUNT_AMOUNT()));
            tv_money.setText(price);
            String num = String.format(getResources().getString(R.string.deviceorder_total_amount), detail.getORDER().getNUM());
            tv_num.setText(num);
            tv_status.setText(detail.getORDER().getORDER_STATUS_NAME());
            tv_status.setTextColor(getStatusColor(detail.getORDER().getORDER_STATUS()));
            tv_one_price.setText(String.format(getResources().getString(R.string.deviceorder_total_price),
                    DoubleUtil.doubleToStr(detail.getORDER().getPRICE())));
            tv_pos_name.setText(detail.getORDER().getGOODSNAME());
            tv_payway.setText(detail.getORDER().getPAY_MODE_NAME());
            //收货信息 自己买 还是赠送好友买
            if (1 == detail.getORDER().getBUY_STATUS()) {
                tv_name_phoneno.setText(detail.getADDRESS().getACCEPT_PERSON() + " " + detail.getADDRESS().getPHONE());
                tv_address.setText(detail.getADDRESS().getADDRESS_DETAIL());
            } else if (2 == detail.getORDER().getBUY_STATUS()) {
                tv_name_phoneno.setText("赠送好友 " + detail.getGIVE_PERSON().getPHONE());
            }

            // Logistics text falls back to the same placeholder whether ADDRESS is absent or has
            // no logistic number.
            if (null != detail.getADDRESS()) {
                if (TextUtils.isEmpty(detail.getADDRESS().getLOGISTIC_NO())) {
                    tv_express_info.setText("暂无物流信息");
                } else {
                    tv_express_info.setText(detail.getADDRESS().getLOGISTIC_COMPANY() + " " + detail.getADDRESS().getLOGISTIC_NO());
                }
            } else {
                tv_express_info.setText("暂无物流信息");
            }
            
            // Status 0 means awaiting payment. These blocks only ever make buttons visible. Hiding
            // them happens in the dialog listeners of cancelOrder and confirmRece, so a reload by
            // itself never hides a button that was shown earlier.
            if (detail.getORDER().getORDER_STATUS() == 0) {
                //待付款的订单可以取消
                btn_cancel.setVisibility(View.VISIBLE);
                btn_cancel.setOnClickListener(this);
                
                //待付款的订单可以去付款
                btn_pay.setVisibility(View.VISIBLE);
                btn_pay.setOnClickListener(this);
            }
            
            if (detail.getORDER().getORDER_STATUS() == 2) {
                //待收货订单可以确认收货
                btn_confirm_receive.setVisibility(View.VISIBLE);
                btn_confirm_receive.setOnClickListener(this);
            }
            
            //未支付 用户可重新选择支付方式
            payWay = paymodeToPayway(detail.getORDER().getPAY_MODE());
            // Only unpaid orders get a clickable pay-way row with an arrow and a touch background.
            // For other statuses the row stays inert.
            if(detail.getORDER().getORDER_STATUS() == 0){
                rl_payway.setOnClickListener(this);
                iv_right_arrow_payway.setVisibility(View.VISIBLE);
                rl_payway.setBackgroundResource(R.drawable.mydevice_touch);
            }
            
            //pos图片设置
            if(2 == detail.getORDER().getGOODSTYPE()){
                if(2 == detail.getORDER().getGOODS_COLOR()){
                    iv_pos_img.setImageResource(R.drawable.deviceorder_pos_red);
                    // The suffix is appended after the setText above, so a reload through getData
                    // resets the name first and the colour is never added twice.
                    tv_pos_name.append("（枚红色）");
                }else{
                    iv_pos_img.setImageResource(R.drawable.deviceorder_pos_blue);
                    tv_pos_name.append("（蓝色）");
                }
            }else{
                iv_pos_img.setImageResource(R.drawable.deviceorder_pos);
            }
        }
    }
    
    /**
     * Starts payment for the current order using the selected payWay, then closes this screen.
     */
    private void gotoPayOrder() {
        CreateOrderRes res = new CreateOrderRes();
        res.setORDERID(detail.getORDER().getORDER_ID());
        res.setOPEN(1);
        // The payment request is handed over through a static setter, not the intent, so it must
        // be set before the next screen starts. OPEN is always 1 here.
        YeeBaoPayActivity.setRes(res);

        Intent intent;
        switch (payWay) {
        case 1:
            intent = new Intent(this, ChooseCardListActivity1.class);
            break;
        case 2:
            intent = new Intent(this, AlipayActivity.class);
            break;
        case 3:
            intent = new Intent(this, WXPayActivity.class);
            break;
        default:
            // Any code other than 1, 2 or 3 falls back to the Alipay screen, the same screen used
            // for code 2.
            intent = new Intent(this, AlipayActivity.class);
            break;
        }
        startActivity(intent);
        // This screen is finished, so returning from payment does not come back to stale order
        // details.
        finish();
    }
    /**
     * Opens the pay-way picker, passing the current choice as "choosed" and a "from" value of 1.
     * The answer is read in onActivityResult under REQUESTCODE_PIC_PAYWAY.
     */
    private void onClickSelectPayway(){
        Intent intent = new Intent(this, SelectPayWayActivity.class);
        intent.putExtra("from",1);
        intent.putExtra("choosed",payWay);
        startActivityForResult(intent, REQUESTCODE_PIC_PAYWAY);
    }
    
    /**
     * Maps the server's PAY_MODE text to a pay-way code. Only the exact strings "1", "2" and "3"
     * are recognised. Empty, null or any other text, for example " 2" with a space, yields
     * PayWay.getDefaultType().
     */
    private int paymodeToPayway(String pay_mode){
        if(TextUtils.isEmpty(pay_mode)){
            return PayWay.getDefaultType();
        }
        else if("1".equals(pay_mode))
            return 1;
        else if("2".equals(pay_mode))
            return 2;
        else if("3".equals(pay_mode))
            return 3;
        else
            return PayWay.getDefaultType();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The picker does not return its choice in the data intent. It is read from the static
        // PayWayAdapter.choosed, and only when the result is RESULT_OK for this request code.
        if ((REQUESTCODE_PIC_PAYWAY == requestCode) && (resultCode == RESULT_OK)) {
            // The label is rewritten only when the choice actually changed. Cancelling the picker
            // leaves payWay and the text unchanged.
            if (payWay != PayWayAdapter.choosed) { // 选支付方式
                payWay = PayWayAdapter.choosed;
                tv_payway.setText(getPaywayNameByType(payWay));
            }
          } 
    }
    
    //返回支付方式的名字
    private String getPaywayNameByType(int payWay){
        // Codes other than 1, 2 and 3 produce an empty label.
        String payway = "";
        switch (payWay) {
        case 1:
            payway = "易宝支付";
            break;
        case 2:
            payway = "支付宝支付";
            break;
        case 3:
            payway = "微信支付";
            break;
        }
        return payway;
    }
    
    /**
     * Maps an order status to its text colour. Status 9 reuses the status_1 colour, and any status
     * outside 0 to 9, for example 12, keeps the status_0 colour set as the initial value.
     */
    private int getStatusColor(int order_status){
        int result = getResources().getColor(R.color.deviceorder_status_0);
        switch (order_status) {
        case 0:
            result = getResources().getColor(R.color.deviceorder_status_0);
            break;
        case 1:
            result = getResources().getColor(R.color.deviceorder_status_1);
            break;
        case 2:
            result = getResources().getColor(R.color.deviceorder_status_2);
            break;
        case 3:
            result = getResources().getColor(R.color.deviceorder_status_3);
            break;
        case 4:
            result = getResources().getColor(R.color.deviceorder_status_4);
            break;
        case 5:
            result = getResources().getColor(R.color.deviceorder_status_5);
            break;
        case 6:
            result = getResources().getColor(R.color.deviceorder_status_6);
            break;
        case 7:
            result = getResources().getColor(R.color.deviceorder_status_7);
            break;    
        case 8:
            result = getResources().getColor(R.color.deviceorder_status_8);
            break;   
        case 9:
            result = getResources().getColor(R.color.deviceorder_status_1);
            break;       
        default:
            break;
        }
        return result;
    }
    
    /**
     * Fills the shared title bar. Its back arrow behaves like the system back key.
     */
    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("订单详情");
        ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // pay, cancel and rl_payway get this listener only for status 0, and confirm-receipt only
        // for status 2. Each case can therefore rely on detail having been loaded.
        switch (v.getId()) {
        case R.id.btn_cancel:
            
            CustomDialog dialog = new CustomDialog.Builder(this).setTitle("提示").setMessage("确定要取消订单吗？")
                    .setNegativeButton("我再想想", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("残忍取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is closed before the request starts. Its result arrives
                            // later through cancelOrder's callbacks.
                            dialog.dismiss();
                            //点击取消后,调用取消接口
                            cancelOrder();
                        }
                    }).create();
            dialog.show();
            
            
            break;
        case R.id.rl_payway:
            onClickSelectPayway();
            break;
        case R.id.btn_pay:
            gotoPayOrder();
            break;
        case R.id.btn_confirm_receive:
            
            CustomDialog dialog2 = new CustomDialog.Builder(this).setTitle("提示").setMessage("是否确认收货？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确认收货", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //点击确认收货后,调用确认收货接口
                            confirmRece();
                        }
                    }).create();
            dialog2.show();
            
            
            break;

        default:
            break;
        }
    }

    /**
     * Tells the server the goods were received, then shows the server's MESSAGE. Closing that
     * message reloads the order and broadcasts a refresh.
     */
    private void confirmRece() {
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", USERMP);
            json.put("ORDER_ID", detail.getORDER().getORDER_ID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject entity = WebJsonHelper.webJson(CommandBean.REGOODS, json);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, json);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "，ErrorMsg：" + ErrorMsg);
                CustomDialog dialog = new CustomDialog.Builder(ShowOrderInfoActivity1.this).setTitle("提示")
                        .setMessage(ErrorMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
                LogUtil.d(TAG, "返回参数：");
                LogUtil.debugJson(TAG, body);
                try {
                    
                    // The MESSAGE text comes from the reply body. If it is missing, the
                    // JSONException is caught and no dialog, reload or broadcast happens.
                    CustomDialog dialog = new CustomDialog.Builder(ShowOrderInfoActivity1.this).setTitle("提示")
                            .setMessage(body.getString("MESSAGE")).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Hides the button straight away, because setViews only ever
                                    // shows buttons and the reload would not hide it.
                                    btn_confirm_receive.setVisibility(View.GONE);
                                }
                            }).create();
                    
                    // onDismiss runs for every way the dialog closes, including the OK button
                    // after its dismiss call, so the reload and the broadcast happen even when the
                    // button-hiding click is skipped.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getData();
                            sendRefreshNowBroadCast();
                        }
                    });
                    if (!isFinishing()) {
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Asks the server to cancel the current unpaid order, then mirrors confirmRece: show MESSAGE,
     * hide the buttons on OK, and reload and broadcast on dismissal.
     */
    private void cancelOrder() {
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", USERMP);
            json.put("ORDER_ID", detail.getORDER().getORDER_ID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject entity = WebJsonHelper.webJson(CommandBean.CANCELORDER, json);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, json);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "，ErrorMsg：" + ErrorMsg);
                CustomDialog dialog = new CustomDialog.Builder(ShowOrderInfoActivity1.this).setTitle("提示")
                        .setMessage(ErrorMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
                LogUtil.d(TAG, "返回参数：");
                LogUtil.debugJson(TAG, body);
                try {
                    
                    CustomDialog dialog = new CustomDialog.Builder(ShowOrderInfoActivity1.this).setTitle("提示")
                            .setMessage(body.getString("MESSAGE")).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Both buttons belonging to an unpaid order are hidden
                                    // together, since a cancelled order can neither be paid nor
                                    // cancelled again.
                                    btn_cancel.setVisibility(View.GONE);
                                    btn_pay.setVisibility(View.GONE);
                                }
                            }).create();
                    
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getData();
                            sendRefreshNowBroadCast();
                        }
                    });
                    if (!isFinishing()) {
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    
    /**
     * Broadcasts the plain refresh action, which is a different action string from the one sent by
     * sendRefreshNowBroadCast.
     */
    private void sendRefreshBroadCast(){
        Intent intent = new Intent();
        intent.setAction("com.action.deviceorder.refresh");
        sendBroadcast(intent);
    }
    
    /**
     * Broadcast after a successful cancel or receipt confirmation so that any registered receiver
     * for the refresh.now action can reload its order data.
     */
    private void sendRefreshNowBroadCast() {
        Intent intent = new Intent();
        intent.setAction("com.action.deviceorder.refresh.now");
        sendBroadcast(intent);
    }

}
