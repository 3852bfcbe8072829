/*
 * Connects the phone to a card reader over Bluetooth, choosing a vendor SDK by the prefix of the
 * device serial: GW, LD, FA, or a default service for anything else. A connect call stores one
 * listener, runs a pairing check that may need the user, starts the vendor connect and arms a
 * 20-second timeout on the main looper. Vendor callbacks report back by sending in-app broadcasts.
 * The receiver registered in the constructor turns these into onConnectSucc or onDisconnect.
 * Whichever of these, or the timeout, runs first notifies the stored listener and clears it, so
 * each listener hears at most one result. Static helpers query and tear down the link with the
 * same prefix dispatch.
 */
package com.renvora.mpos.moduleimpl.pay.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.renvora.mpos.WXApplication;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.moduleimpl.ErrorCode;
import com.renvora.mpos.moduleimpl.pay.PosUtils;
import com.renvora.mpos.moduleimpl.pay.bluetooth.listener.BluetoothConnectListener;
import com.renvora.mpos.moduleimpl.pay.bluetooth.listener.LdBluetoothListener;
import com.renvora.mpos.moduleimpl.pay.bluetooth.listener.SmitBluetoothListener;
import com.renvora.mpos.moduleimpl.pay.bluetooth.listener.TyBluetoothCallback;
import com.renvora.mpos.moduleimpl.pay.bluetooth.xgd.K100QConnectHelper;
import com.renvora.mpos.moduleimpl.pay.bluetooth.xgd.XGDBluetoothManageService;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.util.ToastUtils;
import com.renvora.mpos.view.CustomDialog;
import com.cylalix.tymposapi.IDeviceApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import org.greenrobot.eventbus.EventBus;
import org.scf4a.ConnSession;
import org.scf4a.Event;

import rx_activity_result2.Result;
import rx_activity_result2.RxActivityResult;

import smit.app.lib.Smit;

public class BluetoothHelper {

    /**
     * Created on first getInstance call; building it registers the broadcast receiver, so that
     * receiver stays registered for the life of the process.
     */
    private static BluetoothHelper mInstance;

    /**
     * The listener classes send these actions and the receiver below matches on them, so both
     * sides must keep the same strings.
     */
    public static final String ACTION_GATT_CONNECTED = "com.dorvovan.com.mpos.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.dorvovan.com.mpos.bluetooth.le.ACTION_GATT_DISCONNECTED";

    public static BluetoothHelper getInstance() {
        if (mInstance == null) {
            mInstance = new BluetoothHelper();
        }
        return mInstance;
    }

    /**
     * Listener for the attempt in progress. It is null when nobody is waiting, which makes late
     * broadcasts and timeouts no-ops.
     */
    BluetoothConnectListener mlistener;

    /**
     * Bound to the main looper, so the timeout runs on the same thread as onReceive, which by
     * default is also the main thread.
     */
    private final Handler mTimeoutHandler = new Handler(Looper.getMainLooper());

    /**
     * Reports failure only if the listener is still set. After a success has cleared it, this run
     * does nothing.
     */
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onDisconnect();
        }
    };

    public BluetoothHelper() {
        // Uses the application context, so the registration does not depend on any activity's
        // lifetime.
        registReceiver(WXApplication.getAppContext(), receiver);
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than the two GATT actions falls through both checks and is ignored.
            if (intent == null) return;

            String action = intent.getAction();


            if (ACTION_GATT_CONNECTED.equals(action)) {
                onConnectSucc();
            } else if (ACTION_GATT_DISCONNECTED.equals(action)) {
                onDisconnect();
            }
        }

    };


    public static void openBluetooth(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {

        } else {
            // Reached when the device has no adapter or Bluetooth is off. It asks the system to
            // show its enable prompt.
            context.startActivity(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
        }
    }

    public static boolean enableBuletooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without a Bluetooth adapter counts as not enabled.
        if (adapter == null) {

            return false;
        } else {
            return adapter.isEnabled();
        }
    }


    /**
     * Reads the serial, runs the pairing check (which may show a dialog and open system settings),
     * then connects on the main thread. Pairing errors (2099 cancelled, 6002 failed) are logged
     * and reported to the stored listener as a failure.
     */
    public void startBluetoothManage(Context context, BluetoothConnectListener listener) {
        // The listener is stored before the chain starts, so a pairing error in the chain can
        // still be reported to it.
        mlistener = listener;
        // Clears a timeout left from an earlier attempt so it cannot fail this one during pairing.
        // startConnect arms a fresh one.
        mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
        // Serial lookup, then the pairing check. The connect step runs on the main thread, where
        // the toast and the timeout handler are used.
        Observable.just(0).map(integer -> PosUtils.getPOSSN())   //获取设备号
                .flatMap(posNo -> checkPairBluetoothDevice(context, posNo))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(posNo -> {

                    startConnect(context, posNo);
                }, throwable -> {
                    LogUtil.d(throwable.getMessage());
                    // Any error in the chain, such as a cancelled or failed pairing or a cast
                    // failure, ends as a failure report.
                    onDisconnect();
                });


    }


    private void startConnect(Context context, String posNo) {
        LogUtil.d("开始蓝牙链接..." + posNo);

        // Device is found by matching its name against the serial. GW, LD and FA fail at once
        // when no device is found; only GW also checks for an empty address.
        BluetoothDevice device = XGDBluetoothManageService.matchBtNameDevice(posNo);
        if (device == null && (posNo.startsWith("LD") || posNo.startsWith("FA"))) {
            onDisconnect();
            return;
        }
        // GW readers go through the Smit SDK. SmitBluetoothListener turns its connect events into
        // the broadcasts handled above.
        if(posNo.startsWith("GW")){
            if (device != null && !TextUtils.isEmpty(device.getAddress())) {
                Smit smit = PosUtils.getSmit();
                smit.setOnSmitListener(new SmitBluetoothListener(context));
                smit.connect(device);
            } else {
                // Reports failure at once and returns before the toast and the timeout.
                onDisconnect();
                return;
            }
        } else if (posNo.startsWith("LD")){
            // LD readers connect by address. Results arrive through LdBluetoothListener.
            PosUtils.getJiaLianReader().connectDeviceWithBluetooth(device.getAddress(), new LdBluetoothListener(context));
        } else if (posNo.startsWith("FA")){
            // The FA connect runs on a new thread. TyBluetoothCallback still reports through
            // broadcasts, which arrive on the receiver's thread.
            new Thread() {
                @Override
                public void run() {
                    IDeviceApi deviceApi = PosUtils.getTyDeviceApi();
                    deviceApi.setDelegate(new TyBluetoothCallback(context));
                    deviceApi.connectDevice(device.getAddress());
                }
            }.start();

        } else {
            // Any other serial goes to the XGD service, which is given the serial rather than the
            // looked-up device.
            XGDBluetoothManageService.startBluetoothManageService(context, posNo);
        }

        ToastUtils.showToast("正在搜索连接蓝牙，请稍候...");

        //20秒超时失败
        mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
        // 20 * 1000 ms is 20 seconds. The remove on the line above keeps at most one timeout
        // pending.
        mTimeoutHandler.postDelayed(mTimeoutRunnable, 20 * 1000);

    }


    /**
     * Registers for both GATT actions.
     */
    private void registReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GATT_CONNECTED);
        intentFilter.addAction(ACTION_GATT_DISCONNECTED);
        // Not exported, so only broadcasts from inside the app arrive. The listeners set the
        // package on their intents to match.
        // (androidx.core's ContextCompat.registerReceiver with flags needs core 1.9, which the build can't link)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the receiver is registered as not exported.
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    public static boolean isOnline() {
        String posNo = PosUtils.getPOSSN();
        // With no stored serial the reader counts as offline.
        if (TextUtils.isEmpty(posNo)) {
            return false;
        }
        if (posNo.startsWith("GW")) {
            // Each prefix asks its own SDK. The default case checks the shared ConnSession used by
            // the XGD path.
            return PosUtils.getSmit().getConnect();
        } else if (posNo.startsWith("LD")){
            return PosUtils.getJiaLianReader().isConnect();
        } else if(posNo.startsWith("FA")){
            return PosUtils.getTyDeviceApi().isConnected();
        } else {
            return ConnSession.getInstance().isConnected();
        }
    }

    /**
     * 断开连接
     */
    public static void disconnected() {
        String posNo = PosUtils.getPOSSN();
        // Without a serial nothing is disconnected and no events are posted.
        if (TextUtils.isEmpty(posNo))
            return;
        if (posNo.startsWith("GW")) {
            PosUtils.getSmit().disconnect();
        } else if (posNo.startsWith("LD")){
            PosUtils.getJiaLianReader().disconnectLink();
        } else if (posNo.startsWith("FA")){
            PosUtils.getTyDeviceApi().disconnectDevice();
        } else {
            XGDBluetoothManageService.disConnect();
        }
        //发送关闭蓝牙连接的消息
        disConnectBle();
    }

    /**
     * Posts a BLE disconnect event on API 18 and later and an SPP disconnect event always.
     * Exceptions are swallowed, so disconnected() does not throw from here.
     */
    private static void disConnectBle() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.BLE));
            }

            EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.SPP));
        } catch (Exception ignored) {
        }

    }

    /**
     * Emits the serial unchanged when no pairing is needed. Otherwise it shows a dialog on the
     * main thread. Cancel errors the stream. Confirm opens the system Bluetooth settings and, once
     * the user returns, checks pairing again. The context must be a FragmentActivity for that
     * step.
     */
    private Observable<String> checkPairBluetoothDevice(Context context, String posNo) {

        return Observable.just(posNo).observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) throws Exception {

                        // Runs after observeOn, so the dialog below is built on the main thread.
                        if (!XGDBluetoothManageService.isNeedPair(posNo)) {
                            return Observable.just(posNo);  //不需要配对
                        }

                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                CustomDialog.Builder builder = new CustomDialog.Builder(
                                        context);
                                builder.setTitle("温馨提示");

                                builder.setMessage("设备" + posNo + " 在当前手机使用需要进行配对,配对密码123456,立即去配对？");

                                builder.setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // This error ends the stream, and
                                                // startBluetoothManage reports it as a failure.
                                                emitter.onError(new JLException(ErrorCode.PAY_CANCLE, "取消配对"));
                                            }
                                        });

                                builder.setPositiveButton("确定",
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Emits the serial without completing. The flatMap
                                                // below turns it into the settings round trip.
                                                emitter.onNext(posNo);
                                            }
                                        });


                                builder.create().show();
                            }
                        }).flatMap(new Function<String, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(String posNo) throws Exception {
                                //跳转到系统设置中进行配对
                                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                                // A context that is not a FragmentActivity makes this cast throw,
                                // and the error reaches the subscriber as a failure.
                                return RxActivityResult.on((FragmentActivity) context)
                                        .startIntent(intent).map(new Function<Result<FragmentActivity>, String>() {
                                            @Override
                                            public String apply(Result<FragmentActivity> activityResult) throws Exception {
                                                // A null result is treated as failed pairing.
                                                if (activityResult != null) {
                                                    // Pairing is judged by re-checking after the
                                                    // settings screen closes, not by the activity result
                                                    // code.
                                                    if (!XGDBluetoothManageService.isNeedPair(posNo)) {  //已经配对
                                                        LogUtil.d("配对成功");
                                                        return posNo;
                                                    } else {
                                                        LogUtil.d("配对失败");
                                                        throw new JLException(ErrorCode.ERROR_BLUETOOTH_OTHER, "配对失败");
                                                    }
                                                } else {
                                                    //配对失败
                                                    LogUtil.d("配对失败");
                                                    throw new JLException(ErrorCode.ERROR_BLUETOOTH_OTHER, "配对失败");
                                                }

                                            }
                                        });


                            }
                        });
                    }
                });


    }

    /**
     * Called from the receiver when a connected broadcast arrives.
     */
    private void onConnectSucc() {
        LogUtil.d("连接成功回调...");

        // The listener is notified, then cleared so that a later disconnect broadcast or the
        // pending timeout does nothing. The result is reported to K100QConnectHelper only when
        // someone was waiting.
        if (mlistener != null) {
            mlistener.onBluetoothConnected();
            mlistener = null;
            K100QConnectHelper.getInstance().reportConnectResult(true, PosUtils.getPOSSN());
        }
    }

    /**
     * Shared by timeout, pipeline errors, early lookup failures and disconnect broadcasts. The
     * null check makes repeats harmless.
     */
    private void onDisconnect() {
        if (mlistener != null) {
            LogUtil.d("连接失败回调...");
            mlistener.onBluetoothDisConnected();
            mlistener = null;
            K100QConnectHelper.getInstance().reportConnectResult(false, PosUtils.getPOSSN());
        }
    }

}
