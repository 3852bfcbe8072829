/*
 * Shows the POS device bound to the current account and whether it is connected over Bluetooth. It
 * offers three actions: binding a device, buying one, or contacting customer service over QQ from
 * the unbind row. The connection label follows two broadcast receivers for the GATT connected and
 * disconnected actions, which are registered in onCreate. The label is also set by a state check
 * in onCreate and on every onResume. All label changes go through showOnConnected and
 * showOnDisconnected, which share the isConnected flag and repaint only on a change. Receivers are
 * released in finish or onDestroy, whichever runs first, and the registration flags stop the
 * second call from unregistering again.
 */
package com.renvora.myDevice.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.galvevik.bluetooth.BluetoothManageService;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.deviceOrder.activity.GoodsListActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.view.CustomDialog;

public class ShowDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown in the message of the contact dialog opened from the unbind row.
     */
    private static final String SERVICE_NUMBER = "4000000000";
    /**
     * TAG
     */
    private static final String TAG = ShowDeviceActivity.class.getSimpleName();
    /**
     * Starts as true, so a first showOnConnected call changes nothing and leaves the status from
     * the layout. A first showOnDisconnected call repaints the label as disconnected.
     */
    private boolean isConnected = true;

    /**
     * Device serial read from the account's business info on each resume; empty or null means no
     * device is bound.
     */
    private String possn;

    private TextView tv_machineno;
    private TextView tv_status;
    private LinearLayout ll_content, ll_empty_view, ll_has_device, ll_want_buy, ll_unbound;
    /**
     * Contact dialog, built on the first tap of the unbind row and shown again on later taps.
     */
    private CustomDialog dialog;

    /**
     * Bind prompt; a new one is built on every tap after the previous instance is cancelled.
     */
    private CustomDialog msgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydevice_show);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        ll_empty_view = (LinearLayout) findViewById(R.id.ll_empty_view);
        ll_has_device = (LinearLayout) findViewById(R.id.ll_has_device);
        ll_has_device.setOnClickListener(this);
        ll_want_buy = (LinearLayout) findViewById(R.id.ll_want_buy);
        ll_want_buy.setOnClickListener(this);
        ll_unbound = (LinearLayout) findViewById(R.id.ll_unbound);
        ll_unbound.setOnClickListener(this);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_machineno = (TextView) findViewById(R.id.tv_machineno);
        initTitle();
        // Receivers are registered before the first status check, so a state change that arrives
        // after the check still reaches the label.
        register();
        if (BluetoothManageService.isOnline()) {//已连接
            showOnConnected();
        } else {
            showOnDisconnected();
        }
    }

    //用于接收连接广播的注册表示，防止重复多次注册广播
    private boolean hasRegConn = false;
    //用于接收断开广播的注册标示，防止重复多次注册广播
    private boolean hasRegDis = false;

    //注册广播
    private void register() {
        if(!hasRegConn){//没有注册则注册广播
            IntentFilter connIntentFilter = new IntentFilter();
            connIntentFilter.addAction("com.dorvovan.com.mpos.bluetooth.le.ACTION_GATT_CONNECTED");
            registerReceiver(connectReceiver, connIntentFilter);
            hasRegConn = true;
        }
        if(!hasRegDis){//没有注册则注册广播
            IntentFilter disconnIntentFilter = new IntentFilter();
            disconnIntentFilter.addAction("com.dorvovan.com.mpos.bluetooth.le.ACTION_GATT_DISCONNECTED");
            registerReceiver(disconnectReceiver, disconnIntentFilter);
            hasRegDis = true;
        }

    }

    //接收到连接广播
    private BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG,"接收到蓝牙连接成功广播");
            showOnConnected();
        }
    };
    //接收到断开连接广播
    private BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG,"接收到蓝牙断开连接广播");
            showOnDisconnected();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a device bound or a connection changed in the
        // meantime is picked up.
        checkDevice();
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("我的设备");
        ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
        titleLeft.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void checkDevice() {
        possn = AccountManager.getInstance().bInfo.getPOSSN();
        LogUtil.d(TAG,"检查设备是否连接");
        // TextUtils.isEmpty covers both null and an empty string, so either case hides the device
        // panel and shows the empty view.
        if (!TextUtils.isEmpty(possn)) {
            ll_content.setVisibility(View.VISIBLE);
            ll_empty_view.setVisibility(View.GONE);
            tv_machineno.setText(possn);
            LogUtil.d(TAG,"BluetoothWacthService.CONNECT_STATUS:"+BluetoothManageService.isOnline());
            if (BluetoothManageService.isOnline()) {
                showOnConnected();
            } else {
                showOnDisconnected();
            }
        } else {
            ll_content.setVisibility(View.GONE);
            ll_empty_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        // Receivers are unregistered in finish(), and at destroy if the screen goes without it.
        // The finally block makes sure super.finish() always runs.
        try {
            unregisterReceivers();
        } finally {
            super.finish();
        }

    }

    @Override
    protected void onDestroy() {
        // If finish has already run, both flags are false and this call unregisters nothing.
        unregisterReceivers();
        super.onDestroy();
    }

    /** Unregisters the receivers that are still registered; any exception is only logged. */
    private void unregisterReceivers() {
        // Each flag is cleared only after its unregister call returns; if the first call throws,
        // the second receiver is skipped and keeps its flag.
        try {
            if (hasRegConn) {
                unregisterReceiver(connectReceiver);
                hasRegConn = false;
            }
            if(hasRegDis){
                unregisterReceiver(disconnectReceiver);
                hasRegDis = false;
            }
        } catch (Exception e) {
            AppLogger.e(TAG, e.toString());
        }
    }

    private void showOnConnected() {
        // For example, a connected broadcast while isConnected is already true skips the repaint.
        // Only a false-to-true change updates the text, color and dot icon.
        if(isConnected==false){//只有未连接状态下需要改变UI
            tv_status.setText("已连接");
            tv_status.setTextColor(getResources().getColor(R.color.mydevice_txt_color_on));
            tv_status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mydevice_yuandian_on, 0, 0, 0);
            isConnected = true;
        }
    }

    private void showOnDisconnected() {
        // Mirror of showOnConnected: the label is repainted only on a true-to-false change.
        if(isConnected==true){//只有已连接状态下需要改变UI
            tv_status.setText("未连接");
            tv_status.setTextColor(getResources().getColor(R.color.mydevice_gray));
            tv_status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mydevice_yuandian_off, 0, 0, 0);
            isConnected = false;
        }
    }
    private void msgDialog(String msg){
        // Cancels any earlier bind prompt first, so at most one is open.
        if (msgDialog != null) {
            msgDialog.cancel();
            msgDialog = null;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // Confirming opens ScanningActivity to bind a device; cancelling only closes the
                // prompt.
                startActivity(new Intent(ShowDeviceActivity.this, ScanningActivity.class));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();


            }
        });
        msgDialog = builder.create();
        // Touching outside the prompt does not close it.
        msgDialog.setCanceledOnTouchOutside(false);
        msgDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_unbound:
                // The dialog is built once and kept in the field, so later taps reuse the same
                // instance.
                if (dialog == null) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setMessage("联系企业QQ：" + SERVICE_NUMBER + "？");
                    builder.setTitle("联系企业QQ？");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The chat link is opened only when the QQ client check passes;
                            // otherwise a short toast asks the user to install QQ.
                            if (BaseApp.isQQClientAvailable(ShowDeviceActivity.this)) {
                                String url = "mqqwpa://im/chat?chat_type=crm&uin=100000000&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } else {
                                toastShort("请先安装QQ客户端");
                            }
                        }
                    });
                    dialog = builder.create();
                }
                dialog.show();
                break;
            case R.id.ll_has_device:
                msgDialog("进行设备绑定之前，请确保设备开机并在手机蓝牙搜索范围内！");
                break;
            case R.id.ll_want_buy:
                // The buy row opens the goods list directly, with no prompt.
                startActivity(new Intent(this, GoodsListActivity.class));
                break;
            default:
                break;
        }
    }
}
