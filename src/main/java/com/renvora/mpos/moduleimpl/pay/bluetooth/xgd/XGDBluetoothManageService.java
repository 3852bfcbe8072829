/*
 * Runs as a started Android service that brings a card-reader terminal onto Bluetooth. It picks
 * SPP or BLE from the device name, then looks for an already bonded device. Depending on what it
 * finds, it posts a connect event, asks for a scan, or starts automatic bonding. Work moves
 * through the EventBus: the service posts Connect, StartScanner and StopScanner events and
 * receives scan results, connection and disconnection events back, turning the last two into
 * app-wide broadcasts. Bonding progress is tracked through the static address and name fields,
 * which the pairing receiver reads when bond-state broadcasts arrive.
 */
package com.renvora.mpos.moduleimpl.pay.bluetooth.xgd;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.dorvovan.common.LogUtils;
import com.dorvovan.libble.BleConnectMain;
import com.dorvovan.libbluetooth.SppConnectMain;
import com.dorvovan.oaf.apiv2.APIProxy;
import com.dorvovan.oaf.apiv2.BlueToothOperateListener;
import com.renvora.mpos.WXApplication;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.util.ToastUtils;
import com.renvora.mpos.view.CustomDialog;

import de.greenrobot.event.EventBus;

import java.util.Set;
import java.util.regex.Pattern;

import oaf.datahub.DatahubInit;

import org.scf4a.ConnSession;
import org.scf4a.Event;

public class XGDBluetoothManageService extends Service {
    private final static String TAG = "XGDBluetoothManageService";
    public static final String BTNAME = "BTNAME";
    public static final String BTMAC = "BTMAC";
    /**
     * Address and name of the device being auto-bonded. They are set just before the receiver is
     * registered, and the receiver reads them to filter broadcasts and to build the Connect event
     * once bonding ends. Being static, they are shared across service instances.
     */
    private static String deviceAddress = "";
    private static String deviceName = "";
    /**
     * Name and MAC from the latest start intent. The name also drives scan matching and type
     * checks in later event callbacks.
     */
    private String bluetoothName;
    private String bluetoothMAC;
    private IntentFilter intentFilter = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Only startService is supported; any bindService call gets this exception.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Config must be loaded before lookups. The static starter does the same check because it
        // can run before the service exists.
        if (!BluetoothMapConfig.getInstance().isInit()) {
            BluetoothMapConfig.getInstance().initConfig(getApplicationContext());
        }
        // If setup throws, the EventBus registration is undone and setup is tried once more. A
        // second failure is not caught here.
        try {
            LogUtils.setDebugEnable(false);
            initXGD();
        } catch (Exception e) {
            LogUtils.error(TAG, e.toString());
            uninitXGD();
            initXGD();
        }

    }

    @Override
    public void onDestroy() {
        // The receiver is registered only when auto-bonding started, and it unregisters itself
        // after a bonded or none state, so this call can hit a receiver that is no longer
        // registered.
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
        uninitXGD();
        super.onDestroy();
    }

    private void initXGD() {
        // The listener's callbacks are all empty; connection events are handled instead by the
        // EventBus subscriber methods below.
        APIProxy.getBlueTooth(new BlueToothOperateListener() {


            @Override
            public void onReceiveDiscoveredDevice(BluetoothDevice pDevice) {
            }

            @Override
            public void onReceiveDeviceConnected(Event.BTConnected pBtConnected) {
            }

            @Override
            public void onReceiveDeviceDisConnected(Event.Disconnected pNotify) {

            }
        });
        // greenrobot EventBus rejects a second registration of the same subscriber, so this guard
        // keeps the retry in onCreate from throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Both singletons are fetched only to force their creation.
        ConnSession.getInstance(); // init lib related blue tooth
        DatahubInit.getInstance();
    }

    /**
     * 返回当前蓝牙是否可用。
     *
     * @return 是否可用
     */
    public static boolean enableBuletooth() {
        // Returns false on hardware without a Bluetooth adapter instead of failing.
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        if (bluetooth == null)
            return false;
        return bluetooth.isEnabled();
    }


    /**
     * @param context       上下文
     * @param bluetoothName 蓝牙名称
     */
    public static void startBluetoothManageService(Context context, String bluetoothName) {
        // Nothing is started for an empty name or a null context.
        if (TextUtils.isEmpty(bluetoothName)) {
            return;
        }
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, XGDBluetoothManageService.class);
        if (!BluetoothMapConfig.getInstance().isInit()) {
            BluetoothMapConfig.getInstance().initConfig(context);
        }
        intent.putExtra(BTNAME, bluetoothName);
        // Reuses a MAC stored under the name with the XGD prefix. It is passed on only when it is
        // a well-formed address, so a missing or malformed entry leaves the service to search by
        // name.
        String mac = BluetoothMapConfig.getInstance().getValue("XGD" + bluetoothName);
        LogUtils.error("btName:" + bluetoothName);
        LogUtils.error("mac:" + mac);
        if (!TextUtils.isEmpty(mac) && BluetoothAdapter.checkBluetoothAddress(mac)) {
            intent.putExtra(BTMAC, mac);
        }
        context.startService(intent);
        LogUtils.error(TAG, "XGDBluetoothManageService--startBluetoothManageService-->startService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.error(TAG, "XGDBluetoothManageService-->onStartCommand");
        if (intent != null) {
            // Each start replaces the target; extras missing from the intent become null.
            bluetoothName = intent.getStringExtra(BTNAME);
            bluetoothMAC = intent.getStringExtra(BTMAC);
            // The matching transport library is initialised once; its EventBus registration shows
            // whether init already ran.
            if (checkConnectType(bluetoothName) == Event.ConnectType.BLE) {
                if (!EventBus.getDefault().isRegistered(BleConnectMain.getInstance()))
                    BleConnectMain.getInstance().init(this);
            }
            if (checkConnectType(bluetoothName) == Event.ConnectType.SPP) {
                if (!EventBus.getDefault().isRegistered(SppConnectMain.getInstance()))
                    SppConnectMain.getInstance().init(this);
            }
            // With neither a name nor a MAC there is nothing to connect to, so the service stops
            // itself.
            if (TextUtils.isEmpty(bluetoothName) && TextUtils.isEmpty(bluetoothMAC)) {
                stopSelf();
                return super.onStartCommand(intent, flags, startId);
            }
            if (!checkEnvironment(bluetoothName)) {//检查蓝牙是否开启，是否需要配对
                LogUtil.e("checkEnvironment");
                // A false result means the adapter is off or a pairing prompt was shown, and this
                // start ends without connecting.
                return super.onStartCommand(intent, flags, startId);
            }
            // A known MAC is used directly unless the name starts with GW. Example: XGD-K100T01
            // with a stored MAC is SPP and K100S. If no bonded device's name contains it, bonding
            // starts with the receiver below; otherwise a Connect for that MAC is posted.
            if (!TextUtils.isEmpty(bluetoothMAC) && !bluetoothName.startsWith("GW")) {
                if (checkConnectType(bluetoothName) == Event.ConnectType.SPP
                        && machineType(bluetoothName) == Event.ConnectMachine.K100S
                        && matchBtNameDevice(bluetoothName) == null) {//需要配对
                    deviceAddress = bluetoothMAC;
                    deviceName = bluetoothName;
                    BluetoothDevice btDev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bluetoothMAC);
                    LogUtils.debug("Device:{},need to auto Bond.", btDev.getName());
                    // Bonding is requested before the receiver is registered; its progress then
                    // arrives as bond-state broadcasts.
                    ClsUtils.pair(btDev.getAddress(), "0000");
                    intentFilter = new IntentFilter();
                    intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
                    intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                    intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
                    intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
                    intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                    registerReceiver(receiver, intentFilter);
                } else {
                    EventBus.getDefault().post(new Event.Connect(bluetoothMAC, checkConnectType(bluetoothName), false, machineType(bluetoothName)));
                }
                return super.onStartCommand(intent, flags, startId);
            }
            // Name-only path. An unbonded name triggers a scan whose results return through
            // onEventMainThread(BackScanResult). A bonded one connects straight to the bonded
            // device's address.
            if (!TextUtils.isEmpty(bluetoothName)) {
                BluetoothDevice bluetoothDevice = matchBtNameDevice(bluetoothName);
                if (bluetoothDevice == null) {
                    EventBus.getDefault().post(new Event.StartScanner());
                } else if (checkConnectType(bluetoothName) == Event.ConnectType.SPP
                        && machineType(bluetoothName) == Event.ConnectMachine.K100S
                        && matchBtNameDevice(bluetoothName) == null) {//需要配对
                    deviceAddress = bluetoothMAC;
                    deviceName = bluetoothName;
                    BluetoothDevice btDev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bluetoothMAC);
                    LogUtils.debug("Device:{},need to auto Bond.", btDev.getName());
                    ClsUtils.pair(btDev.getAddress(), "0000");
                    intentFilter = new IntentFilter();
                    intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
                    intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                    intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
                    intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
                    intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                    registerReceiver(receiver, intentFilter);
                } else {
                    EventBus.getDefault().post(new Event.Connect(bluetoothDevice.getAddress(), checkConnectType(bluetoothName), false, machineType(bluetoothName)));
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * @return 设备的类型 k100、k100S、k200等 以蓝牙名称中是否包含K100判断
     */
    public static Event.ConnectMachine machineType(String btName) {
        // K100 must first appear within the first five characters. Example: XGD-K100T01 has it at
        // index 4 and isTypeSpp holds, giving K100S; ABCDEFK100 has it at index 6, giving K200. A
        // null name throws inside the try and also yields K200.
        try {
            if (btName.contains("K100") && btName.indexOf("K100") < 5) { //最多在前面字符串其他的子母后面也有可能包含k100 以免有其他的字节 限制包含k100的开始位置在前5位
                if (isTypeSpp(btName)) {
                    return Event.ConnectMachine.K100S;
                } else {
                    return Event.ConnectMachine.K100;
                }
            } else {
                return Event.ConnectMachine.K200;
            }
        } catch (Exception e) {
            return Event.ConnectMachine.K200;
        }
    }

    private void uninitXGD() {
        // Pairs with the registration made in initXGD.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 检查连接蓝牙类型
     *
     * @return spp ble
     */
    public static Event.ConnectType checkConnectType(String bluetoothName) {
        // Without an adapter the type is UNKNOWN. Names containing K100 are SPP when isTypeSpp
        // says so, and otherwise BLE, which needs API 18. Every other name, empty included, is
        // SPP.
        boolean disableBluetooth = BluetoothAdapter.getDefaultAdapter() == null;
        if (disableBluetooth) {
            Log.d("checkConnectType", "UNKNOWN");
            return Event.ConnectType.UNKNOWN;
        }
        if (!TextUtils.isEmpty(bluetoothName) && bluetoothName.contains("K100")) {
            if (isTypeSpp(bluetoothName)) {
                return Event.ConnectType.SPP;
            } else {
                boolean enableBle = checkEnableBle();
                if (!enableBle) {
                    // Shows a toast as a side effect, so any caller reaching this case surfaces
                    // UI.
                    ToastUtils.showToast("不支持Android 4.3系统以下使用K100");
                    return Event.ConnectType.UNKNOWN;
                } else {
                    Log.d("checkConnectType", "BLE");
                    return Event.ConnectType.BLE;
                }
            }
        } else {
            Log.d("checkConnectType", "SPP");
            return Event.ConnectType.SPP;
        }


    }

    /**
     * @return 判断目前手机系统是否可以支持ble设备
     */
    public static boolean checkEnableBle() {
        // BLE APIs arrived in API level 18, JELLY_BEAN_MR2.
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * @param result 搜索结果
     */
    public void onEventMainThread(Event.BackScanResult result) {
        LogUtils.error("ScanResult", "" + result.getDevice().getName());
        // Unnamed devices, and a service with no target name, are ignored. A result matches when
        // its name contains the target name, so a short target can match more than one device.
        if (TextUtils.isEmpty(result.getDevice().getName())) {
            return;
        }
        if (TextUtils.isEmpty(bluetoothName)) {
            return;
        }
        if (result.getDevice().getName().contains(bluetoothName)) {
            EventBus.getDefault().post(new Event.StopScanner());
            // Scanning is stopped before connecting to the matched address.
            updateDeviceInfo(result.getDevice().getAddress());
        }
    }

    /**
     * @param pBtConnected 连接成功之后结果
     */
    public void onEventMainThread(Event.BTConnected pBtConnected) {
        Log.d("deal", "onReceive service connect and discovered");
        //保存配对信息
        BluetoothMapConfig.getInstance().putKeyValue(pBtConnected.getDevName(), pBtConnected.getDevAddr());
        // 发送连接成功广播
        sendBluetoothBroadcast("com.dorvovan.com.mpos.bluetooth.le.ACTION_GATT_CONNECTED");
        // The address entry and the connected broadcast are written before this check, so they
        // also happen for unnamed devices.
        if (TextUtils.isEmpty(pBtConnected.getDevName())) {
            return;
        }
        // The name, with the XGD text removed, is checked against the K2002 serial ranges. For a
        // match, a card reset is requested, the main thread sleeps 500 ms, and the card callback
        // is then cleared by passing null.
        boolean isMatch = checkPSSN(pBtConnected.getDevName().replace("XGD", ""));
        if (isMatch) {//增加判断K2002模块
            APIProxy.getCard(new XgdCallBackCard()).requestReset();
            try {
                Thread.sleep(500);
                APIProxy.getCard(null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * @param pNotify 中断连接
     */
    public void onEventMainThread(Event.Disconnected pNotify) {
        // 发送连接断开广播
        sendBluetoothBroadcast("com.dorvovan.com.mpos.bluetooth.le.ACTION_GATT_DISCONNECTED");
    }

    private void updateDeviceInfo(String address) {
        // Malformed addresses are ignored, and nothing happens while a session is already
        // connected, so repeated scan hits do not post a second Connect.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return;
        }
        if (ConnSession.getInstance().isConnected()) {
            return;
        }
        // Same auto-bond branch as in onStartCommand, but using the scanned address. The Connect
        // posted otherwise passes true as its third argument, where the other paths pass false.
        if (checkConnectType(bluetoothName) == Event.ConnectType.SPP
                && machineType(bluetoothName) == Event.ConnectMachine.K100S
                && matchBtNameDevice(bluetoothName) == null) {//需要配对
            XGDBluetoothManageService.deviceAddress = address;
            deviceName = bluetoothName;
            BluetoothDevice btDev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            ClsUtils.pair(btDev.getAddress(), "0000");
            intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(receiver, intentFilter);
        } else {
            EventBus.getDefault().post(new Event.Connect(address, checkConnectType(bluetoothName), true, machineType(bluetoothName)));
        }
    }

    //监听蓝牙配对
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only bond-state and pairing-request broadcasts for the device in deviceAddress are
            // acted on; found and other actions are just logged.
            String action = intent.getAction();
            Bundle bd = intent.getExtras();

            // Logs every extra of each broadcast.
            Object[] lstName = bd.keySet().toArray();
            // display all keys
            for (int i = 0; i < lstName.length; i++) {
                String keyName = lstName[i].toString();
                LogUtils.error("keyName:{},keyValue:{}", keyName, String.valueOf(bd.get(keyName)));
            }
            if (BluetoothDevice.ACTION_FOUND.equals(action)) { //找到设备
                LogUtils.debug("搜索到设备.");
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) { //设备状态改变
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Broadcasts about other devices are skipped.
                if (btDevice == null || !btDevice.getAddress().equalsIgnoreCase(deviceAddress)) {
                    return;
                }
                switch (btDevice.getBondState()) {
                    case BluetoothDevice.BOND_BONDING:
                        LogUtils.debug("BOND_BONDING......");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        // Once bonded, the receiver unregisters itself, waits 100 ms, and posts
                        // Connect using the static name and address saved when bonding started.
                        unregisterReceiver(receiver);
                        SystemClock.sleep(100);
                        // 连接
                        LogUtils.debug("BOND_BONDED");
                        EventBus.getDefault().post(new Event.Connect(deviceAddress, checkConnectType(deviceName), false, machineType(deviceName)));
                        break;
                    case BluetoothDevice.BOND_NONE:
                        LogUtils.debug("BOND_NONE.");
                        LogUtils.debug("Device:{},bond failed.", btDevice.getName());
                        // A failed or removed bond also unregisters, so a later attempt must
                        // register again.
                        unregisterReceiver(receiver);
                        break;
                    default:
                        break;
                }
            }
            // Each pairing request for the target is answered by calling pair again.
            if (intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                LogUtils.debug("ACTION_PAIRING_REQUEST.");
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null || !device.getAddress().equalsIgnoreCase(deviceAddress)) {
                    return;
                }
                try {
                    LogUtils.debug("Device:{},need to auto Bond.", device.getName());
                    ClsUtils.pair(device.getAddress(), "0000");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public static void disConnect() {
        try {
            // A BLE disconnect is posted only where BLE exists, then an SPP one always; exceptions
            // from posting are dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.BLE));
            }
            EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.SPP));
        } catch (Exception e) {
        }
    }

    private boolean checkEnvironment(String bluetoothName) {
        // Returns false when Bluetooth is off, and true when no manual pairing is needed.
        // Otherwise it shows a prompt and returns false so the start ends.
        boolean b = enableBuletooth();
        if (!b) {
            return false;
        }
        boolean needPair = isNeedPair(bluetoothName);
        if (!needPair) {
            return true;
        }

        // The dialog is built on the application context because a service has no activity.
        final CustomDialog.Builder builder = new CustomDialog.Builder(WXApplication.getAppContext());
        builder.setTitle("温馨提示");
        builder.setMessage("设备" + bluetoothName + " 在当前手机使用需要进行配对,配对密码123456,立即去配对？");
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    Intent intent2 = new Intent("android.settings.BLUETOOTH_SETTINGS");
                    // NEW_TASK is required to start an activity from a service context.
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                } catch (Exception e) {
                    LogUtils.error(TAG, "XGDBluetoothManageService-->" + e.toString());
                }

            }
        });
        builder.create().show();
        return false;
    }

    /**
     * 判断设备是否需要配对
     *
     * @param bluetoothName 设备蓝牙名称
     * @return 是否需要配对
     */
    public static boolean isNeedPair(String bluetoothName) {
        // Manual pairing is requested only when no bonded device matches, the link is SPP, and the
        // machine is not K100S. K100S devices are bonded automatically in onStartCommand instead.
        // Example: a name without K100 and no bonded match gives true.
        if (matchBtNameDevice(bluetoothName) != null) {
            return false;
        } else if (checkConnectType(bluetoothName) == Event.ConnectType.SPP
                && matchBtNameDevice(bluetoothName) == null
                && machineType(bluetoothName) != Event.ConnectMachine.K100S) {
            return true;
        }
        return false;
    }

    /**
     * @param bluetoothName 设备蓝牙名称
     * @return 查询蓝牙列表是否该设备，匹配名字
     */
    public static BluetoothDevice matchBtNameDevice(String bluetoothName) {
        // Returns the first bonded device whose name contains the given text. The bonded set has
        // no defined order, so with several matches any one may be returned. An empty name, no
        // adapter, or an exception gives null.
        if (TextUtils.isEmpty(bluetoothName)) {
            return null;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return null;
        }
        try {
            Set<BluetoothDevice> btDeviceSet = bluetoothAdapter.getBondedDevices();
            BluetoothDevice btd = null;
            for (BluetoothDevice tmpDevice : btDeviceSet) {
                String name = tmpDevice.getName();
                if (!TextUtils.isEmpty(name) && name.contains(bluetoothName)) {
                    btd = tmpDevice;
                    break;
                }
            }
            return btd;
        } catch (Exception e) {
            LogUtils.error(TAG, e.toString());
            return null;
        }
    }

    private static boolean isTypeSpp(String bluetoothName) {
        if (TextUtils.isEmpty(bluetoothName)) {
            return false;
        }
        // K100T, K100D, K100E and K100F are tested on the upper-cased name, while the K100DS
        // exclusion and the K100Q check use the name as given. Example: xgd-k100t becomes
        // XGD-K100T and is SPP.
        final String btName = bluetoothName.toUpperCase();
        //K100T、K100D、K100E、K100F为SPP（K100DS除外），K100Q需要特殊处理
        boolean is = !bluetoothName.contains("K100DS") && (btName.contains("K100T")||btName.contains("K100D")||btName.contains("K100E")||btName.contains("K100F"));
        // A K100Q name is decided by K100QConnectHelper on the upper-cased name, replacing the
        // result above.
        if (bluetoothName.contains("K100Q")) {
            //Q 需要特殊处理
            is = K100QConnectHelper.getInstance().checkTypeSpp(btName);
        }
        return is;
    }

    private void sendBluetoothBroadcast(String action) {
        Intent mIntent = new Intent();
        mIntent.setAction(action);
        // Sends an action-only broadcast through the application context; receivers get no extras.
        getApplication().sendBroadcast(mIntent);
    }

    /**
     * @param pssn 判断蓝牙是否为k2002机型 此机型涉及到IC卡比较特殊 需要进行单独设置
     */
    public static boolean checkPSSN(String pssn) {
        // Requires K20023, one character from the bracket class, then four digits. The last five
        // characters are then compared as a number with the two ranges. Example: K2002344200 gives
        // 44200, inside 44191 to 44610, so true; K2002360000 gives 60000, outside both, so false.
        Pattern p = Pattern.compile("K20023[4,6,7,8]{1}[0-9]{4}");
        if (p.matcher(pssn).matches()) {
            try {
                //判断规则SN
                Long sn = Long.parseLong(pssn.substring(pssn.length() - 5, pssn.length()));
                //K2002344191 ~ K2002344610
                //K2002369718 ~ K2002388734
                return checkBorder(sn, "K2002344191", "K2002344610")
                        || checkBorder(sn, "K2002369718", "K2002388734");
            } catch (Exception e) {
                LogUtils.error("checkPSSN", "" + e.toString());
                return false;
            }
        }
        return false;
    }

    private static boolean checkBorder(long sn, String start, String end) {
        // Only the last five digits of each bound are compared. Example: K2002369718 and
        // K2002388734 become 69718 and 88734.
        Long s = Long.parseLong(start.substring(start.length() - 5, start.length()));
        Long e = Long.parseLong(end.substring(end.length() - 5, end.length()));
        return sn >= s && sn <= e;
    }
}
