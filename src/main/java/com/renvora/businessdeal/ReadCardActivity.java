/*
 * Drives one card-reader session for three modes (balance query, card payment, or reading a card
 * number for credit-card authentication), chosen by the RequestReadCardBean that one of the static
 * start methods puts in the launching intent. onCreate copies the bean into fields, registers a
 * receiver for device connection and initialisation broadcasts, then calls onDone, which starts
 * the K100 or the other deal service depending on the machine type of the POS serial number. The
 * services report back through the shared handler; handleMessage updates the status text and
 * button, and on success either sends the card number for authentication or passes the trade data
 * on to a balance request or to OrderConfirmActivity. Exiting goes through dealExit, which stops
 * both services and removes this activity by name.
 */
package com.renvora.businessdeal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.mpos.MyAsyncHttpResponseHandler;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.galvevik.bluetooth.BluetoothManageService;
import com.dorvovan.libpboc.Status;
import com.dorvovan.libpboc.callback.InputPwdResult;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;
import org.scf4a.ConnSession;
import org.scf4a.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadCardActivity extends BaseBusinessActivity implements Handler.Callback {
    /**
     * These fields are filled from RequestReadCardBean in onCreate; if the intent is null they
     * keep these empty strings and -1 values.
     */
    private String money = "";
    private String orderId = "";
    private String rateId = "";
    private int flag = -1;
    private String latitude = "";
    private String longitude = "";

    /**
     * The default -1 matches none of the PAY_BALANCE, PAY_CONSUME or PAY_TAKE_CARD_NUM branches,
     * so onDone starts nothing until a real pay way is copied in.
     */
    private int payWay = -1;

    private Button readCard;
    private TextView device_status;
    private ImageView imageView;

    /**
     * Kept for the whole session because takeCardNum later reads the target activity class from
     * it.
     */
    private RequestReadCardBean requestReadCardBean;
    private Logger tLogger;

    /**
     * Built with this activity as its callback, so every message the deal services send through it
     * is handled by handleMessage, on the looper of the thread that constructed the activity.
     */
    private Handler handler = new Handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while the customer swipes or types a PIN; onDestroy clears the flag
        // again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.businessdeal_read_card_layout);
        tLogger = LoggerFactory.getLogger("trade");

        readCard = (Button) findViewById(R.id.shuaka_btn);
        device_status = (TextView) findViewById(R.id.device_status);
        imageView = (ImageView) findViewById(R.id.imageView);
        // The K100 machine type gets its own swipe illustration; every other type keeps the layout
        // default.
        if (BluetoothManageService.machineType(AccountManager.getInstance().bInfo.getPOSSN()) == Event.ConnectMachine.K100) {
            imageView.setImageResource(R.drawable.shuaka_show_bg_k);
        }
        Intent intent = getIntent();

        if (intent != null) {
            // The bean must come from one of the static start methods; a launch without the "data"
            // extra fails at once with IllegalArgumentException.
            requestReadCardBean = (RequestReadCardBean) intent.getSerializableExtra("data");
            if (requestReadCardBean == null) {
                throw new IllegalArgumentException("use ReadCardActivity static method ,see startReadCardActivityConsume,startReadCardActivityTakeCardNum,startReadCardActivityConsume");
            }

            money = requestReadCardBean.getMoney();
            orderId = requestReadCardBean.getOrderId();
            rateId = requestReadCardBean.getRateId();
            flag = requestReadCardBean.getFlag();
            longitude = requestReadCardBean.getLongitude();
            latitude = requestReadCardBean.getLatitude();
            payWay = requestReadCardBean.getPayWay();
        }

        // Sets the screen title from the pay way; the K200 check below shows an extra message only
        // in card-number mode.
        if (payWay == BusinessDealBean.PAY_BALANCE) {
            ((TextView) findViewById(R.id.title)).setText("余额查询");
        } else if (payWay == BusinessDealBean.PAY_CONSUME) {
            ((TextView) findViewById(R.id.title)).setText("刷卡");
        } else if (payWay == BusinessDealBean.PAY_TAKE_CARD_NUM) {
            ((TextView) findViewById(R.id.title)).setText("信用卡认证");
            if (BluetoothManageService.machineType(AccountManager.getInstance().bInfo.getPOSSN()) == Event.ConnectMachine.K200) {
                findViewById(R.id.text_msg).setVisibility(View.VISIBLE);
            }
        }

        // These action strings must match those the Bluetooth layer broadcasts; the receiver
        // compares against the same literals.
        IntentFilter intentFliter = new IntentFilter();
        intentFliter.addAction("com.dorvovan.com.mpos.bluetooth.le.ACTION_GATT_CONNECTED");    //连接
        intentFliter.addAction("com.dorvovan.com.mpos.bluetooth.le.ACTION_GATT_DISCONNECTED");    //与设备断开
        intentFliter.addAction("com.dorvovan.com.mpos.bluetooth.ACTION_DEVICE_INIT_END");
        intentFliter.addAction("com.dorvovan.com.mpos.bluetooth.ACTION_DEVICE_ING");
        intentFliter.addAction("com.dorvovan.com.mpos.bluetooth.ACTION_DEVICE_INIT_FAIL");
        // Registered before onDone starts the deal so initialisation broadcasts sent after the
        // start are not missed; onDestroy unregisters it.
        registerReceiver(receiver, intentFliter);

        // Starts the deal at once; the receiver calls onDone again when the device finishes
        // initialising.
        onDone(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Paired with registerReceiver in onCreate.
        unregisterReceiver(receiver);

    }

    /**
     * 去操作刷卡，查余额，取卡号
     *
     * @param v
     */
    public void onDone(View v) {
        // Each mode picks the K100 service or the general service by machine type, and both get
        // the same handler so results arrive in handleMessage.
        if (payWay == BusinessDealBean.PAY_BALANCE) {
            if (BluetoothManageService.machineType(AccountManager.getInstance().bInfo.getPOSSN()) == Event.ConnectMachine.K100) {
                BusinessDealK100Service.startActionBalance(getApplicationContext(), longitude, latitude, handler);
            } else {
                BusinessDealService.startActionBalance(getApplicationContext(), longitude, latitude, handler);
            }
        } else if (payWay == BusinessDealBean.PAY_CONSUME) {
            if (BluetoothManageService.machineType(AccountManager.getInstance().bInfo.getPOSSN()) == Event.ConnectMachine.K100) {
                BusinessDealK100Service.startActionConsume(getApplicationContext(), rateId, money, orderId, longitude, latitude, flag, handler);

            } else {
                BusinessDealService.startActionConsume(getApplicationContext(), rateId, money, orderId, longitude, latitude, flag, handler);
            }
        } else if (payWay == BusinessDealBean.PAY_TAKE_CARD_NUM) {
            if (BluetoothManageService.machineType(AccountManager.getInstance().bInfo.getPOSSN()) == Event.ConnectMachine.K100) {
                BusinessDealK100Service.startActionTakeCardNum(getApplicationContext(), handler);
            } else {
                BusinessDealService.startActionTakeCardNum(getApplicationContext(), handler);
            }
        }
    }

    @Override
    public void onBack(View v) {
        // The progress dialog is dismissed here only when dealExit finishes on the first try;
        // otherwise it stays up while the delayed retry runs.
        MyAsyncHttpResponseHandler.showProgress("正在关闭交易", this);
        if (dealExit()) {
            MyAsyncHttpResponseHandler.dismissProgress();
            tLogger.debug("---endAndExit---");
            super.onBack(v);
        }
    }

    private boolean dealExit() {
        // While the status shows the card-reading message, exiting is postponed: dealExit is
        // posted again every 1000 ms until the text changes, and only then does a retry stop the
        // services and remove the activity.
        if ("正在读卡...".equals(device_status.getText().toString())) {
            device_status.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dealExit();
                }
            }, 1000);
            return false;
        }
        // During PIN entry, an error InputPwdResult is posted on the event bus so the PIN step
        // ends, and the thread pauses 30 ms before the services are stopped.
        if ("输入密码中....".equals(device_status.getText().toString())) {
            EventBus.getDefault().post(new InputPwdResult(Status.ERROR));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Both services are stopped whatever the machine type, so it does not matter which one
        // onDone started.
        BusinessDealService.stopActionDeal(getApplicationContext());
        BusinessDealK100Service.stopActionDeal(getApplicationContext());
        RemoveActivity("ReadCardActivity");
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Back goes through the same exit path as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReceiveReset() {
        tLogger.debug("---onReceiveReset---");
    }


    /**
     * Each broadcast first hides the read button with an empty status; the branches then set the
     * message, showing the button again only on disconnect or initialisation failure so the user
     * can retry through onDone.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                closeBtn("");
                String action = intent.getAction();
                if ("com.dorvovan.com.mpos.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                    //连接设备
                    closeBtn("设备已连接,请稍后...");
                } else if ("com.dorvovan.com.mpos.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                    //连接断开
                    openBtn("设备连接断开...");
                } else if ("com.dorvovan.com.mpos.bluetooth.ACTION_DEVICE_ING".equals(action)) {
                    closeBtn("正在初始化刷卡环境...");
                } else if ("com.dorvovan.com.mpos.bluetooth.ACTION_DEVICE_INIT_FAIL".equals(action)) {
                    openBtn("初始化失败，请稍候重试...");
                } else if ("com.dorvovan.com.mpos.bluetooth.ACTION_DEVICE_INIT_END".equals(action)) {
                    // Initialisation finished, so the deal for the current pay way is started
                    // again.
                    onDone(null);
                }
            }
        }
    };

    /**
     * Sends the balance query built from the trade JSON and sign, then shows the result screen
     * with the card number whether the request succeeds or fails.
     */
    private void doQuery(JSONObject trade_json, String sign) throws JSONException {
        closeBtn("查余进行中...");

        // The card number is read from the BIT2 field through Util.stringDeBaseStr before the
        // request, so both callbacks can pass it on.
        final String cardNo = Util.stringDeBaseStr(trade_json.getString("BIT2"));
        JSONObject se = WebJsonHelper.webJson(CommandBean.MPOS_QUERY, trade_json, sign);
        showProgress(this);
        // 60000 is passed as the first argument here, against 30000 for the card authentication
        // request in doQueryCard.
        VolleyHelper.getInstance().addSSLTask(60000, se, new VolleyCallBack() {

            private String body = "";

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                openBtn("查余处理结束...");
                String s = ErrorMsg;
                if (RetCode == "-10") {
                    s = "网络异常，请稍后重试";
                }
                // A failed request still goes to the result screen, with isError true and the
                // error text as the body.
                toResultActivity(true, s, cardNo);
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                this.body = body.toString();
                // On success the whole response JSON is passed as a string for the result screen
                // to read.
                toResultActivity(false, body.toString(), cardNo);
            }
        });
    }

    /**
     * Opens the result screen marked as an inquiry, then removes this activity and the order,
     * confirmation and signature screens by name, so back navigation does not return into the
     * finished flow.
     */
    private void toResultActivity(boolean isError, String resultBody, String cardNo) {
        Intent intent = new Intent(getApplicationContext(), BusinessdealResultActivity.class);
        intent.putExtra("resultBody", resultBody);
        intent.putExtra("isError", isError);
        intent.putExtra("isInquire", true);
        intent.putExtra("cardNo", cardNo);
        startActivity(intent);
        RemoveActivity("OrderActivity");
        RemoveActivity("ReadCardActivity");
        RemoveActivity("OrderConfirmActivity");
        RemoveActivity("SignatureDealActivity");
    }

    /**
     * openBtn and closeBtn both set the status text; only openBtn shows and enables the read
     * button.
     */
    private void openBtn(String toast) {
        device_status.setText(toast);
        readCard.setEnabled(true);
        readCard.setVisibility(View.VISIBLE);
    }

    private void closeBtn(String toast) {
        device_status.setText(toast);
        readCard.setEnabled(false);
        readCard.setVisibility(View.GONE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        Object ob = msg.obj;
        // Only BusinessDealBean messages are handled; any other message object is ignored.
        if (ob != null && ob instanceof BusinessDealBean) {
            BusinessDealBean bdb = (BusinessDealBean) ob;

            // PAY_FAIL re-enables the button for a retry, while PAY_ING keeps it hidden and just
            // shows the progress text.
            if (BusinessDealBean.PayStatus.PAY_FAIL.equals(bdb.getPayStatus())) {
                openBtn(bdb.getDescription());
            } else if (BusinessDealBean.PayStatus.PAY_ING.equals(bdb.getPayStatus())) {
                closeBtn(bdb.getDescription());
            } else if (BusinessDealBean.PayStatus.PAY_SUCCESS.equals(bdb.getPayStatus())) {
                closeBtn(bdb.getDescription());
                // In card-number mode, success skips deal and goes straight to the authentication
                // request with the card number from the bean.
                if (bdb.getPayWay() == BusinessDealBean.PAY_TAKE_CARD_NUM) {
                    doQueryCard(bdb.getCarNum());
                    return false;
                }
                try {
                    // A JSONException from parsing the trade data stops only the general service,
                    // leaving the button hidden with the success text.
                    deal(bdb, bdb.getSign());
                } catch (JSONException e) {
                    Log.e("deal--JSONException", e.toString());
                    BusinessDealService.stopActionDeal(getApplicationContext());
                }
            } else if (BusinessDealBean.PayStatus.OFFLINE.equals(bdb.getPayStatus())) {
                openBtn(bdb.getDescription());
                toastLong(bdb.getDescription());
                // Marks the shared connection session as disconnected before leaving, so later
                // screens see the device as offline.
                ConnSession.getInstance().setIsConnected(false);
                RemoveActivity("ReadCardActivity");
            } else if (BusinessDealBean.PayStatus.PAY_CANCEL.equals(bdb.getPayStatus())) {
                // A cancel reported by the service takes the same exit path as the back button.
                onBack(null);
            }
            Log.e("Status", bdb.getPayStatus() + "");
            Log.e("Description", bdb.getDescription() + "");
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }



    /**
     * 去请求获取卡号
     *
     * @param cardNum
     */
    private void doQueryCard(String cardNum) {
        // Any exception while filling the request is swallowed, so the request is still sent with
        // whichever fields were set; a null cardNum fails at trim and leaves CARDNO out.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("USERMP", AccountManager.getInstance().getUserName());
            jsonObject.put("CARDNO", "" + cardNum.trim());
        } catch (Exception e) {
        }

        showProgress(this);
        JSONObject se = WebJsonHelper.webJson(CommandBean.SWIPE_AUTH, jsonObject);
        // Both callbacks end in takeCardNum: on error the body is still empty and errorMsg holds
        // the message, on success errorMsg is still empty.
        VolleyHelper.getInstance().addSSLTask(30000, se, new VolleyCallBack() {

            private String body = "";
            private String errorMsg = "";

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                errorMsg = ErrorMsg;
                if (RetCode == "-10") errorMsg = "网络繁忙，请稍候重试";
                takeCardNum(body, errorMsg);
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID,
                                        JSONObject body) throws JSONException {
                dismissProgress();
                this.body = body.toString();
                takeCardNum(this.body, errorMsg);
            }
        });
    }

    private void takeCardNum(String bodyJson, String errorMsg) {
        // The target activity is the class given to startReadCardActivityTakeCardNum; it receives
        // the auth response and error as strings, and the "" prefix turns null into the text
        // "null" rather than a missing extra.
        Intent intent = new Intent(this, requestReadCardBean.getaClass());

        intent.putExtra("cardAuthJsonStr", "" + bodyJson);
        intent.putExtra("cardAuthError", "" + errorMsg);

        startActivity(intent);

        RemoveActivity("ReadCardActivity");
    }

    /**
     * The trade JSON string from the service is parsed first, so bad data throws before either
     * branch runs.
     */
    private void deal(BusinessDealBean bdb, String sign) throws JSONException {
        JSONObject trade_json = new JSONObject(bdb.getTradeJsonStr());

        if (bdb.getPayWay() == BusinessDealBean.PAY_BALANCE) {
            try {
                doQuery(trade_json, sign);
            } catch (Exception e) {
                Log.e("doQuery--Exception", e.toString());
                BusinessDealService.stopActionDeal(getApplicationContext());
            }
        } else { //刷卡
            // Only PAY_CONSUME opens OrderConfirmActivity with the sign and trade data; any other
            // non-balance pay way just closes this screen and the signature screen.
            if (bdb.getPayWay() == BusinessDealBean.PAY_CONSUME) {
                Intent intent = new Intent(getApplication(), OrderConfirmActivity.class);
                intent.putExtra("sign", sign);
                intent.putExtra("trade_json", trade_json.toString());
                startActivity(intent);
            }
            RemoveActivity("ReadCardActivity");
            RemoveActivity("SignatureDealActivity");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 启动该Activity
     *
     * @param content
     */
    public static void startReadCardActivityBalance(Context content, String latitude, String longitude) {
        // Balance mode sends money "0" and order id "0000000000" with inquire set; rate id is not
        // set, so onCreate copies whatever the bean holds by default.
        Intent intent = new Intent(content, ReadCardActivity.class);
        RequestReadCardBean cardBean = new RequestReadCardBean();
        cardBean.setMoney("0");
        cardBean.setOrderId("0000000000");
        cardBean.setPayWay(BusinessDealBean.PAY_BALANCE);
        cardBean.setFlag(BusinessDealBean.REMAIN);
        cardBean.setInquire(true);
        cardBean.setLatitude(latitude);
        cardBean.setLongitude(longitude);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", cardBean);
        intent.putExtras(bundle);
        content.startActivity(intent);
    }

    /**
     * 启动该Activity
     *
     * @param content
     */
    public static void startReadCardActivityConsume(Context content, int flag, String money, String orderId, String rateId, String latitude, String longitude) {
        Intent intent = new Intent(content, ReadCardActivity.class);
        RequestReadCardBean cardBean = new RequestReadCardBean();
        cardBean.setMoney(money);
        cardBean.setOrderId(orderId);
        cardBean.setPayWay(BusinessDealBean.PAY_CONSUME);
        cardBean.setRateId(rateId);
        cardBean.setLatitude(latitude);
        cardBean.setLongitude(longitude);
        cardBean.setInquire(false);
        // Consume mode always sets the MICROMER_OWN flag, whatever flag the caller passes, and
        // sets inquire to false.
        cardBean.setFlag(BusinessDealBean.MICROMER_OWN);

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", cardBean);
        intent.putExtras(bundle);
        content.startActivity(intent);
    }

    /**
     * 启动该Activity
     *
     * @param content
     */
    public static void startReadCardActivityTakeCardNum(Context content, Class<?> cls) {
        // Card-number mode sets only money, pay way, inquire and the target class; latitude,
        // longitude, order id and rate id keep the bean defaults.
        Intent intent = new Intent(content, ReadCardActivity.class);
        RequestReadCardBean cardBean = new RequestReadCardBean();
        cardBean.setMoney("0");
        cardBean.setPayWay(BusinessDealBean.PAY_TAKE_CARD_NUM);
        cardBean.setInquire(true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", cardBean);

        // The class is set after the bean is put in the bundle; the bean is not serialised until
        // the intent is delivered, so the class still travels with it.
        cardBean.setaClass(cls);
        intent.putExtras(bundle);
        content.startActivity(intent);
    }

}
