/*
 * Runs one card transaction on a Bluetooth card reader and reports the outcome to the caller. The
 * static start helpers put the mode, amount and order data plus a reply Messenger into an intent,
 * and onStartCommand validates those extras and binds this instance as the callback target of the
 * four APIProxy request interfaces. From there control passes from callback to callback: device
 * info leads, if needed, to a server sign-in and key loading on the reader, then to card
 * detection. A magnetic card goes through the PIN dialog; a chip card goes through battery check,
 * power-on, the card option flow and TLV parsing. Either path builds a trade JSON that
 * calculationSign MACs and certificate-signs before a success message carries it back. Fields such
 * as payWay, money, magCardInfo, icPwd, item_tek, startFlag and trade_json are shared between
 * these callbacks, so each new start command overwrites them.
 */
package com.renvora.businessdeal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.ByteUtils;
import com.renvora.mpos.moduleimpl.pay.payutil.ECBTool;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.galvevik.bluetooth.BluetoothManageService;
import com.mposinstrct.util.XGDByteUtils;
import com.dorvovan.libpboc.Status;
import com.dorvovan.libpboc.callback.InputPwdResult;
import com.dorvovan.oaf.apiv2.APIProxy;
import com.dorvovan.oaf.apiv2.CallBackCardInterface;
import com.dorvovan.oaf.apiv2.CallBackDeviceInterface;
import com.dorvovan.oaf.apiv2.CallBackKeyInterface;
import com.dorvovan.oaf.apiv2.CallBackPeripheralInterface;
import com.dorvovan.oaf.apiv2.RequestCardInterface;
import com.dorvovan.oaf.apiv2.RequestDeviceInterface;
import com.dorvovan.oaf.apiv2.RequestKeyInterface;
import com.dorvovan.oaf.apiv2.RequestPeripheralInterface;
import com.dorvovan.oaf.card.ApduResult;
import com.dorvovan.oaf.card.MagCardInfo;
import com.dorvovan.oaf.card.PowerOnICCardBean;
import com.dorvovan.oaf.card.ResultCalculationMAC;
import com.dorvovan.oaf.card.StartPbocOptionAttribute;
import com.dorvovan.oaf.device.DateTime;
import com.dorvovan.oaf.device.DeviceInfo;
import com.dorvovan.oaf.device.UpdateProgress;
import com.dorvovan.oaf.key.CheckKeyResult;
import com.dorvovan.oaf.key.Result1LLVar;
import com.dorvovan.oaf.key.WorkingKeys;
import com.dorvovan.oaf.peripheral.ResultInputAmount;
import com.dorvovan.oaf.peripheral.ResultInputPIN;
import com.renvora.base.BaseActivity;
import com.renvora.cert.CertBean;
import com.renvora.cert.PinCaManager;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the reader's device, card, peripheral and key callback interfaces so that initInfo
 * can hand `this` to APIProxy and receive every reader response here; only the callbacks the
 * transaction flow needs have bodies.
 */
public class BusinessDealK100Service extends Service implements CallBackDeviceInterface,
        CallBackCardInterface,
        CallBackPeripheralInterface, CallBackKeyInterface {

    private static final String TAG = "BusinessDealService";
    private static final String ACTION_BUSINESSDEAL = "com.renvora.businessdeal.action.deal";
    public static final String PBOCTAG = "正在读卡...";
    public static final String PBOCTAG_INPUTPWD = "输入密码中....";
    private String USERMP = "", POSSN = "";

    /**
     * Set only after onReceiveDeviceInfo has confirmed the device reported a non-empty serial
     * number.
     */
    private DeviceInfo deviceInfo = null;

    /**
     * Reply channel unpacked from the start intent's bundle; every status message goes to it, and
     * each accepted start command replaces it.
     */
    private Messenger mgr = null;
    /**
     * Amount string from the caller; onReceivePower overwrites it with "0" in balance and
     * take-card-number modes, so later packing sees a zero amount.
     */
    private String money = "";
    private String orderId = "";//订单号
    private String rateId = "";//费率id，后台给
    /**
     * Defaults are replaced by whatever the intent carries, possibly null; tradeBody falls back to
     * "0.0" whenever either value is empty.
     */
    private String longitude = "0.0";
    private String latitude = "0.0";
    /**
     * Intent default is 1 rather than this initializer; tradeBody maps it onto the MICROMER field.
     */
    private Integer payPeople = BusinessDealBean.MICROMER_OWN;
    /**
     * Selects the flow in handleActionDeal, checkParameters, onReceivePower and the PIN callbacks,
     * and is copied into every outgoing BusinessDealBean.
     */
    private Integer payWay = BusinessDealBean.PAY_BALANCE;

    /**
     * Filled by initInfo with proxies bound to this service, and re-fetched with null by
     * unregisterInfo.
     */
    private RequestCardInterface requestCard;
    private RequestPeripheralInterface requestPeripheral;
    private RequestDeviceInterface requestDeviceInfo;
    private RequestKeyInterface keyInterface;
    private boolean card = false;
    /**
     * Last card reported by onReceiveCheckCard; the magnetic-stripe PIN paths read its card number
     * and tracks when building the trade body.
     */
    private MagCardInfo magCardInfo;
    /**
     * Holds the latest trade body, written by handler case 22 and by calculationSign, so that
     * handler case 1 can sign it again.
     */
    private JSONObject trade_json;
    /**
     * The Messenger travels inside a Bundle stored under EXTRA_BUNDLE and is keyed there by
     * EXTRA_MESSENGER.
     */
    public static final String EXTRA_MESSENGER =
            "com.renvora.businessdeal.extra.messenger";
    public static final String EXTRA_BUNDLE =
            "com.renvora.businessdeal.extra.bundle";

    /**
     * Obtained in calculationSign with this service's handler, so its messages come back through
     * that handler.
     */
    PinCaManager pinCa = null;
    /**
     * Chip-card PIN taken from the dialog through handler case 23; cleared at each check-card
     * result and used as BIT52 in the chip trade body.
     */
    private String icPwd = "";
    /**
     * Created while the service is constructed, so it runs on the main looper.
     * PassGuardPinBoardDialog and PinCaManager are both given this handler, and their messages
     * arrive here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Signs the stored trade_json again, which is the body saved by the last
                // calculationSign call.
                case 1:
                    calculationSign(trade_json);
                    break;
                case 2:
                    sendFailMsg("刷卡环境检测失败");
                    break;
                // Magnetic path: the PIN string in msg.obj is packed with the card number and
                // tracks 2 and 3 from magCardInfo; field 55 and the card validity are left empty.
                case 22:
                    String pin = (String) msg.obj;
                    trade_json = tradeBody(orderId, rateId, magCardInfo.getCardNumber(), money, pin, magCardInfo.getTrack2(), magCardInfo.getTrack3(), "", "");
                    sendShowMsg("正在处理中...");
                    calculationSign(trade_json);
                    break;
                // Chip path: the PIN is kept for onReceivePbocStartOption, and an OK, non-bypass
                // InputPwdResult is posted on EventBus, the same event onCardHolderInputPin posts
                // directly in take-card-number mode.
                case 23:
                    icPwd = (String) msg.obj;
                    InputPwdResult inputPwdResult = new InputPwdResult(Status.OK);
                    inputPwdResult.setIsBypass(false);
                    EventBus.getDefault().post(inputPwdResult);
                    break;
                case 25:
                    sendCancelMsg("交易取消");
                    break;
                // Opens the PIN dialog again through PwdDialog, which first checks that an AES
                // string is stored.
                case 99:
                    PwdDialog();
                    break;
            }
        }
    };
    /**
     * Records which master-key load is in flight: setMasterKey sets 1 and signNew sets 2, and
     * onReceiveUpdateMasterKey branches on it to decide the next step.
     */
    private int item_tek = 1;

    /**
     * A null intent (service restart) or a missing bundle or Messenger does nothing, because
     * without a reply channel no status could be reported; every path returns the superclass
     * result.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
            if (bundle == null) {
                return super.onStartCommand(intent, flags, startId);
            }
            mgr = (Messenger) bundle.get(EXTRA_MESSENGER);
            if (mgr == null) {
                return super.onStartCommand(intent, flags, startId);
            }
            // Proxies are dropped before they are fetched again, so a new command replaces any
            // binding left from an earlier start before the flow begins.
            if (ACTION_BUSINESSDEAL.equals(action)) {
                if (checkParameters(intent)) {
                    unregisterInfo();
                    initInfo();
                    handleActionDeal();
                }

            }
        }


        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Copies every extra into the fields, even in modes that do not use them; payWay defaults to
     * balance when the extra is absent. Only consume mode is checked: money, orderId and rateId
     * must be non-empty, and the first empty one triggers sendFailMsg, which also stops the
     * service.
     */
    private boolean checkParameters(Intent intent) {
        boolean flag = true;
        money = intent.getStringExtra("money");
        orderId = intent.getStringExtra("orderId");
        payWay = intent.getIntExtra("payway", BusinessDealBean.PAY_BALANCE);
        rateId = intent.getStringExtra("rateId");
        longitude = intent.getStringExtra("longitude");
        latitude = intent.getStringExtra("latitude");
        payPeople = intent.getIntExtra("payPeople", 1);
        // Take-card-number, SGIN and INIT need no caller data; any other mode, balance included,
        // passes because only the consume branch tests anything.
        if (payWay == BusinessDealBean.PAY_TAKE_CARD_NUM
                || payWay == BusinessDealBean.SGIN
                || payWay == BusinessDealBean.INIT) {
        } else if (payWay == BusinessDealBean.PAY_CONSUME) {
            if (TextUtils.isEmpty(money)) {
                flag = false;
                sendFailMsg("消费模式中，金额单位为分，不能为空");
                return flag;
            }

            if (TextUtils.isEmpty(orderId)) {
                flag = false;
                sendFailMsg("消费模式中，订单号不能为空");
                return flag;
            }

            if (TextUtils.isEmpty(rateId)) {
                flag = false;
                sendFailMsg("消费模式中，费率不能为空");
                return flag;
            }

            if (TextUtils.isEmpty(rateId)) {
                flag = false;
                sendFailMsg("消费模式中，费率不能为空");
                return flag;
            }


        }


        return flag;
    }

    /**
     * Wraps the caller's handler in a Messenger, so replies arrive on that handler's thread; empty
     * coordinates are sent as "" and become "0.0" in tradeBody.
     */
    public static void startActionConsume(Context context, String rateid, String money, String orderId, String longitude, String latitude, Integer payPeople, Handler handler) {
        Intent intent = new Intent(context, BusinessDealK100Service.class);
        intent.setAction(ACTION_BUSINESSDEAL);
        intent.putExtra("money", money);
        intent.putExtra("orderId", orderId);
        intent.putExtra("rateId", rateid);
        intent.putExtra("payway", BusinessDealBean.PAY_CONSUME);
        intent.putExtra("payPeople", payPeople);
        if (TextUtils.isEmpty(longitude)) {
            longitude = "";
        }
        if (TextUtils.isEmpty(latitude)) {
            latitude = "";
        }
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_MESSENGER, new Messenger(handler));
        intent.putExtra(EXTRA_BUNDLE, bundle);
        context.startService(intent);

    }

    /**
     * Sends no amount or order id, so tradeBody later uses sixteen zeros as ORDERID and
     * onReceivePower forces the amount to "0".
     */
    public static void startActionBalance(Context context, String longitude, String latitude, Handler handler) {
        Intent intent = new Intent(context, BusinessDealK100Service.class);

        intent.putExtra("payway", BusinessDealBean.PAY_BALANCE);
        if (TextUtils.isEmpty(longitude)) {
            longitude = "";
        }
        if (TextUtils.isEmpty(latitude)) {
            latitude = "";
        }
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        intent.setAction(ACTION_BUSINESSDEAL);
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_MESSENGER, new Messenger(handler));
        intent.putExtra(EXTRA_BUNDLE, bundle);
        context.startService(intent);

    }

    /**
     * Carries only the mode; the flow ends as soon as a card number is known, returning it in the
     * bean's card-number field and stopping the service.
     */
    public static void startActionTakeCardNum(Context context, Handler handler) {
        Intent intent = new Intent(context, BusinessDealK100Service.class);
        intent.putExtra("payway", BusinessDealBean.PAY_TAKE_CARD_NUM);
        intent.setAction(ACTION_BUSINESSDEAL);
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_MESSENGER, new Messenger(handler));
        intent.putExtra(EXTRA_BUNDLE, bundle);
        context.startService(intent);

    }

    /**
     * INIT mode skips device info and loads the master key first (see handleActionDeal).
     */
    public static void startActionInit(Context context, Handler handler) {
        Intent intent = new Intent(context, BusinessDealK100Service.class);
        intent.putExtra("payway", BusinessDealBean.INIT);
        intent.setAction(ACTION_BUSINESSDEAL);
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_MESSENGER, new Messenger(handler));
        intent.putExtra(EXTRA_BUNDLE, bundle);
        context.startService(intent);

    }


    private static boolean checkStr2Double(String str) {
        boolean flag = false;
        if (TextUtils.isEmpty(str)) {
            return flag;
        }
        try {
            Double.parseDouble(str);
            return true;
        } catch (Exception e) {
            return flag;

        }

    }


    /**
     * Stopping the service leads to onDestroy, which resets the reader and drops the proxies.
     */
    public static void stopActionDeal(Context context) {
        context.stopService(new Intent(context, BusinessDealK100Service.class));

    }

    /**
     * Terminal like the fail and cancel senders: it stops the service right after reporting.
     */
    private void sendOfflineMsg() {
        sendMsg(BusinessDealBean.PayStatus.OFFLINE, "蓝牙通讯失败", "", "", mgr);
        stopActionDeal(this.getApplicationContext());
    }


    private void sendFailMsg(String showMsg) {
        sendMsg(BusinessDealBean.PayStatus.PAY_FAIL, showMsg, "", "", mgr);
        stopActionDeal(this.getApplicationContext());
    }

    private void sendCancelMsg(String showMsg) {
        sendMsg(BusinessDealBean.PayStatus.PAY_CANCEL, showMsg, "", "", mgr);
        stopActionDeal(this.getApplicationContext());
    }

    /**
     * Progress only; the service keeps running.
     */
    private void sendShowMsg(String showMsg) {
        sendMsg(BusinessDealBean.PayStatus.PAY_ING, showMsg, "", "", mgr);
    }

    /**
     * Reports the signed trade body without stopping the service.
     */
    private void sendOkMsg(String trade_json, String sign) {
        sendMsg(BusinessDealBean.PayStatus.PAY_SUCCESS, "", trade_json, sign, mgr);
    }

    /**
     * Variant used for card-number results; stop=true ends the service with stopSelf.
     */
    private void sendOkMsg(String cardNum, boolean stop) {
        sendMsg(BusinessDealBean.PayStatus.PAY_SUCCESS, "", cardNum, mgr);
        if (stop) {
            stopSelf();
        }
    }


    private void sendFailMsg(String showMsg, Messenger mgr) {
        sendMsg(BusinessDealBean.PayStatus.PAY_FAIL, showMsg, "", "", mgr);
    }

    private void sendShowMsg(String showMsg, Messenger mgr) {
        sendMsg(BusinessDealBean.PayStatus.PAY_ING, showMsg, "", "", mgr);
    }

    private void sendOkMsg(String trade_json, String sign, Messenger mgr) {
        sendMsg(BusinessDealBean.PayStatus.PAY_SUCCESS, "", trade_json, sign, mgr);
    }


    private void sendMsg(BusinessDealBean.PayStatus payStatus, String description, String trade_json, String sign, Messenger mgr) {
        BusinessDealBean dealBean = new BusinessDealBean();
        dealBean.setPayStatus(payStatus);
        dealBean.setPayWay(payWay);
        dealBean.setDescription(description);
        dealBean.setTradeJsonStr(trade_json);
        dealBean.setSign(sign);
        sendMsg(dealBean, mgr);
    }

    private void sendMsg(BusinessDealBean.PayStatus payStatus, String description, String cardNum, Messenger mgr) {
        BusinessDealBean dealBean = new BusinessDealBean();
        dealBean.setPayStatus(payStatus);
        dealBean.setPayWay(payWay);
        dealBean.setDescription(description);
        dealBean.setCarNum(cardNum);
        sendMsg(dealBean, mgr);
    }

    /**
     * The Message's what stays 0, so the receiver must tell messages apart by the BusinessDealBean
     * in obj; a RemoteException is only logged and that status never reaches the caller.
     */
    private void sendMsg(Object object, Messenger mgr) {
        Message msg = new Message();
        msg.obj = object;
        try {
            mgr.send(msg);
        } catch (RemoteException e) {
            Log.e("RemoteException", e.toString());
        }
    }


    private void handleActionDeal() {
        // INIT loads the master key; every other mode starts by asking the reader for its device
        // info.
        if (payWay == BusinessDealBean.INIT) {
            setMasterKey();
        } else {
            onRequestDeviceInfo();
        }
    }

    /**
     * Waits 300 ms on the calling thread before the reset request; when called from onDestroy that
     * thread is the main one. Any exception, including one from a null requestCard, is only
     * logged.
     */
    private void onResetMPos() {
        try {
            Thread.sleep(300);
            requestCard.requestReset();
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }

    }

    /**
     * Returns true when the stored sign time is at least MAX_SIGN_TIME in the past. A terminal
     * serial number different from the last signed one resets the time to "0", which forces a
     * sign-in. Example: a stored time of "0" or "00" parses to 0, so the difference is the current
     * epoch milliseconds and a sign-in is required.
     */
    private boolean isNeedSign(String sn) {
        if (TextUtils.isEmpty(sn)) {
            sn = "";
        }
        //如果上个终端不一样
        if (!sn.equals(BusinessConfig.getInstance().getLastPos())) {
            BusinessConfig.getInstance().setSignTime("0");
        }
        if (System.currentTimeMillis() - Long.parseLong(BusinessConfig.getInstance().getSignTime()) >= BusinessConfig.MAX_SIGN_TIME) {
            return true;
        }
        return false;
    }

    /**
     * Only reports offline when BluetoothManageService says the link is down or the request
     * throws. onReceiveUpdateWorkingKey also calls this to restart the flow once fresh keys are
     * loaded.
     */
    public void onRequestDeviceInfo() {
        try {
            if (BluetoothManageService.isOnline()) {
                sendShowMsg("交易启动中...");
                requestDeviceInfo.requestDeviceInfo();
                Log.e(TAG, "--->onRequestDeviceInfo");
            } else {
                offlineDeal();
            }
        } catch (Exception e) {
            offlineDeal();
        }
    }

    private void offlineDeal() {
        sendOfflineMsg();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The reader is reset before the proxies are dropped, because the reset request still
        // needs requestCard.
        onResetMPos();
        unregisterInfo();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Every proxy is bound to this instance, so each reader response from now on lands in this
     * service's callbacks.
     */
    private void initInfo() {
        requestCard = APIProxy.getCard(this);
        requestPeripheral = APIProxy.getPeripheral(this);
        requestDeviceInfo = APIProxy.getDevice(this);
        keyInterface = APIProxy.getKey(this);
        Log.e(TAG, "BusinessDealServiceonStartCommand-->initInfo");

    }

    /**
     * Only the card, peripheral and device proxies are re-fetched with null; keyInterface keeps
     * its value, and any exception is ignored.
     */
    private void unregisterInfo() {
        Log.e(TAG, "BusinessDealService-->onDestroy");
        try {
            requestCard = APIProxy.getCard(null);
            requestPeripheral = APIProxy.getPeripheral(null);
            requestDeviceInfo = APIProxy.getDevice(null);
        } catch (Exception e) {
        }
    }

    /**
     * 回调 获取设备当前信息
     *
     * @param deviceInfo
     */
    @Override
    public void onReceiveDeviceInfo(DeviceInfo deviceInfo) {
        // A null result is treated as a lost link. The versions are only logged, while an empty
        // serial number ends the deal; after that come the firmware-update check, then either
        // sign-in or card detection.
        if (deviceInfo == null) {
            offlineDeal();
            return;
        } else {
            try {
                if (!TextUtils.isEmpty(deviceInfo.getAppVersion())) {
                    AppLogger.e(deviceInfo.getAppVersion().trim());
                }
                if (!TextUtils.isEmpty(deviceInfo.getFirmwareVersion())) {
                    AppLogger.e(deviceInfo.getFirmwareVersion().trim());
                }
                if (!TextUtils.isEmpty(deviceInfo.getBootVersion())) {
                    AppLogger.e(deviceInfo.getBootVersion().trim());
                }
                if (TextUtils.isEmpty(deviceInfo.getSn())) {
                    sendFailMsg("读取固件数据失败");
                    return;
                }
                AppLogger.e(deviceInfo.getSn().trim());
            } catch (Exception e) {
                sendFailMsg("读取数据失败");
                return;
            }
            this.deviceInfo = deviceInfo;

            try {

                // When an update screen is launched the service stops, except in take-card-number
                // mode; an exception inside isUpdate, such as a null firmware version, is logged
                // and the flow continues.
                if (isUpdate(deviceInfo) && payWay != BusinessDealBean.PAY_TAKE_CARD_NUM) {
                    stopSelf();
                    return;
                }
            } catch (Exception e) {
                Log.e("isUpdate", e.toString());
            }

            // The sign-in decision uses the account's bound POSSN, not the serial number the
            // device just reported.
            if (isNeedSign(AccountManager.getInstance().bInfo.getPOSSN())) {
                mposSign();
            } else {
                //开始寻卡
                sendShowMsg("POS机正在等待刷（或插）卡中....");
                // The last argument is 16 bytes derived from the order id by getRandomData; the
                // other arguments are fixed values passed unchanged.
                requestCard.requestCheckCard(3, 30, 0, 1, getRandomData(orderId));
            }

        }

    }

    /**
     * Builds a 16-byte block from the order id's ASCII bytes, truncated to 16 or padded with space
     * bytes. Example: "12345678901" (11 chars) fills bytes 0–10 and spaces fill bytes 11–15; an
     * empty id leaves all 16 bytes 0 as Java initialised them.
     */
    private byte[] getRandomData(String orderId) {
        byte[] RANDOM_DATA = new byte[16];
        if (TextUtils.isEmpty(orderId)) {
            for (int i = 0; i < RANDOM_DATA.length; i++) {
                RANDOM_DATA[i] = 0;
            }
        } else {
            byte[] AE = ByteUtils.string2ASCIIByteArray(orderId);
            System.arraycopy(AE, 0, RANDOM_DATA, 0, Math.min(AE.length, RANDOM_DATA.length));
            if (AE.length < 16) {
                for (int i = 0; i < 16 - AE.length; i++) {
                    byte[] AE2 = ByteUtils.string2ASCIIByteArray(" ");
                    System.arraycopy(AE2, 0, RANDOM_DATA, AE.length + i, AE2.length);
                }
            }
        }
        return RANDOM_DATA;
    }

    /**
     * Only firmware versions starting with "V6" are checked, by passing a fixed reference string
     * and the version to ConfigVersion.isNeedUpdate. NEW_TASK is required because the activity is
     * started from a Service context, and true is returned only when the update screen was
     * launched.
     */
    private boolean isUpdate(DeviceInfo deviceInfo) {
        String Minter = "";
        Minter = Minter + deviceInfo.getFirmwareVersion().trim();
        boolean isupdate = false;
        if (Minter.startsWith("V6")) {

            if (ConfigVersion.isNeedUpdate("V600000160129106", Minter)) {
                Intent intent = new Intent(getApplicationContext(), MposUpdateActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("UPDATE_TYPE", "K100P_BIN_UPDATE");
                startActivity(intent);
                isupdate = true;
            }

        }
        return isupdate;
    }

    /**
     * 回调 获取芯片信息
     *
     * @param magCardInfo
     */
    @Override
    public void onReceiveCheckCard(MagCardInfo magCardInfo) {


        // Card type 2 continues as a chip card through the battery check; type 1 is a magnetic
        // stripe. Type 33 stops silently, type 65 is refused with the no-fallback message, and any
        // other value reports cancellation.
        if (magCardInfo == null) {
            sendFailMsg("读卡失败，稍后重试....");
            return;
        } else {
            // Clearing startFlag lets the next successful power-on start the card option flow, and
            // clearing icPwd keeps a PIN from an earlier card out of this transaction.
            startFlag = false; //初始化上电标识
            icPwd = "";
            this.magCardInfo = magCardInfo;
            BusinessConfig.getInstance().setCardType(magCardInfo.getCardType() + "");
            if (2 == magCardInfo.getCardType()) {
                requestDeviceInfo.onRequestBatteryState();

            } else if (1 == magCardInfo.getCardType()) {
                // A magnetic card goes to the PIN dialog in every mode except take-card-number
                // with a known card number, which returns that number at once and stops.
                if (TextUtils.isEmpty(magCardInfo.getCardNumber()) || payWay != BusinessDealBean.PAY_TAKE_CARD_NUM) {
                    PwdDialog();
                } else {
                    sendOkMsg("" + magCardInfo.getCardNumber(), true);
                }
            } else {
                if (33 == magCardInfo.getCardType()) {
                    stopSelf();
                } else if (65 == magCardInfo.getCardType()) {
                    sendFailMsg("IC卡不允许降级交易");
                } else {
                    sendFailMsg("刷卡被取消....");
                }
            }
        }

    }


    /**
     * Needs the AES string that signNew stored during sign-in; without it the deal fails. The
     * dialog is shown over the top activity with flag false (the chip path passes true), and its
     * results come back through handler.
     */
    private void PwdDialog() {
        String AES_STR = BusinessConfig.getInstance().getAES_STR();
        if (TextUtils.isEmpty(AES_STR)) {
            sendFailMsg("交易故障，请重试");

        } else {
            PassGuardPinBoardDialog passGuardPinBoardDialog = new PassGuardPinBoardDialog(BaseActivity.GetTopActivity(), false, "", AES_STR, handler);
            passGuardPinBoardDialog.show();
            sendShowMsg("输入密码中....");
        }
    }

    /**
     * 回调 输入密码结果
     *
     * @param resultInputPIN
     */
    @Override
    public void onReceiveAppointInputPIN(ResultInputPIN resultInputPIN) {


        // Result 0 carries the PIN ciphertext, turned into hex for BIT52, and -1 means no PIN, so
        // BIT52 is empty. Result 4 stops silently and any other value reports cancellation.
        // Signing is posted through the handler, so it runs on the main looper whatever thread
        // delivered this callback.
        if (resultInputPIN == null) {
            sendFailMsg("交易故障，稍后重试");
            return;
        }
        try {
            sendShowMsg("交易处理中....");
            if (resultInputPIN.getResult() == 0) {//输入密码完毕   0
                String strPin = XGDByteUtils.byteArray2HexString(resultInputPIN.getData()); //密码密文
                JSONObject tradeJson = tradeBody(orderId, rateId, magCardInfo.getCardNumber(), money, strPin, magCardInfo.getTrack2(), magCardInfo.getTrack3(), "", "");
                runMainThreadCalculationSign(tradeJson);

            } else if (-1 == resultInputPIN.getResult()) {//无密码
                JSONObject tradeJson = tradeBody(orderId, rateId, magCardInfo.getCardNumber(), money, "", magCardInfo.getTrack2(), magCardInfo.getTrack3(), "", "");
                runMainThreadCalculationSign(tradeJson);

            } else if (resultInputPIN.getResult() == 4) {
                stopSelf();
            } else {//取消交易
                sendFailMsg("交易被取消");
            }
        } catch (Exception e) {
            sendFailMsg("交易故障，稍后重试");

        }
    }

    /**
     * 回调 计算mac
     *
     * @param resultCalculationMAC
     */
    @Override
    public void onReceiveCalculationMAC(ResultCalculationMAC resultCalculationMAC) {

    }


    /**
     * 回调 emv流程开始
     *
     * @param data
     */
    @Override
    public void onReceivePbocStartOption(byte[] data) {
        // Data holds a 2-byte length, track-2 bytes, a second 2-byte length and then the tag data;
        // 8 bytes or fewer is a failure or refusal. Example: if length1 is 19, track 2 is
        // data[2..20] and the second length is read from data[21] and data[22].
        LogUtil.e("currentThread:" + Thread.currentThread().getName());
        if (data == null) {
            sendFailMsg("读卡失败，稍后重试");
            return;
        } else if (data.length < 8) {
            sendFailMsg("读卡失败，稍后重试");
            return;
        } else if (data.length == 8) {
            sendFailMsg("交易拒绝");
            return;
        }
        sendShowMsg("正在读卡...");
        try {
            String track2Str = "";
            String mainAccountStr = "";
            String cardValid = "";
            int length1 = XGDByteUtils.bcdByteArray2Int(data[0], data[1]);
            if (length1 > 0) {
                byte[] track2Byte = new byte[length1];
                System.arraycopy(data, 2, track2Byte, 0, length1);
                track2Str = XGDByteUtils.byteArray2HexString(track2Byte);
            }

            // 两字节长度 + 二磁道数据之后为 pboc 数据长度
            int i = length1 + 2;
            int length2 = XGDByteUtils.bcdByteArray2Int(data[i], data[i + 1]);
            if (length2 > 0) {
                byte[] pbocData = new byte[length2];
                System.arraycopy(data, i + 2, pbocData, 0, length2);

                String pbocString = XGDByteUtils.byteArray2HexString(pbocData);
                // Lower-cased because restructuring55 looks up its keys in lowercase hex.
                pbocString = pbocString.toLowerCase();
                String J_TAG = decodingTLV(pbocString, "df75");
                // Tag df75 decides the outcome: "02" is refused, "03" continues with expiry and
                // card number, and anything else fails with the value shown.
                if ("02".equals(J_TAG)) {
                    sendFailMsg("交易拒绝");
                    return;
                } else if ("03".equals(J_TAG)) {//正常卡
                    //读卡有效期
                    cardValid = decodingTLV(pbocString, "5f34");
                    //卡号
                    mainAccountStr = decodingTLV(pbocString, "5a");
                    // Removes every 'f' nibble from the hex card number, e.g.
                    // "6222021234567890123f" becomes "6222021234567890123".
                    if (mainAccountStr.contains("f")) {
                        mainAccountStr = mainAccountStr.replaceAll("f", "");
                    }
                } else {
                    sendFailMsg("读卡失败:" + J_TAG);
                    return;
                }
                // Take-card-number mode returns here, before any PIN or field-55 work.
                if (payWay == BusinessDealBean.PAY_TAKE_CARD_NUM) {
                    sendOkMsg("" + mainAccountStr, true);
                    return;
                }
                if (TextUtils.isEmpty(icPwd)) {
                    icPwd = "";
                }
                Map maptlv = BusinessDealUtil.TLVListToMap(BusinessDealUtil.decodingTLV(pbocString));
                String field55Str = restructuring55(maptlv);
                // Chip body: card number from tag 5a, track 2 from the data header, no track 3,
                // the rebuilt field 55 and the tag 5f34 value as field23.
                JSONObject trade_json = tradeBody(orderId, rateId, mainAccountStr, money, icPwd, track2Str, "", field55Str, cardValid);
                runMainThreadCalculationSign(trade_json);
            }
        } catch (Exception e) {
            sendFailMsg("读卡异常,建议换卡重试");

        }
    }

    /**
     * Posts the work to handler, so calculationSign, and the PinCaManager and top-activity access
     * inside it, always run on the main looper.
     */
    private void runMainThreadCalculationSign(final JSONObject trade_json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                calculationSign(trade_json);
            }
        });
    }

    @Override
    public void onReceiveIccState(byte[] bytes) {

    }

    /**
     * Set on the first successful power-on so a repeated success does not start the card option
     * flow twice; onReceiveCheckCard resets it.
     */
    boolean startFlag;

    /**
     * 回调 上电操作
     *
     * @param powerOnICCardBean
     */
    @Override
    public void onReceivePower(PowerOnICCardBean powerOnICCardBean) {


        // Only state 0 proceeds; states 2 and 3 fail and any other state is ignored. The option
        // carries process 6, compulsory-online 1 and the TEK2 text stored at sign-in converted
        // with str2Bcd.
        if (powerOnICCardBean == null) {
            sendFailMsg("上电失败");
            return;
        } else if (powerOnICCardBean.getState() == 0) {  //上电成功

            if (!startFlag) {
                sendShowMsg("正在读卡...");
                startFlag = true;
                final StartPbocOptionAttribute pbocOptionAttribute = new StartPbocOptionAttribute();
                pbocOptionAttribute.setPbocProcess(6);
                pbocOptionAttribute.setCompulsoryOnlineId(1);
                byte[] TEK2_TEXT = com.dorvovan.common.ByteUtils.str2Bcd(BusinessConfig.getInstance().getTEK2_TEXT());
                pbocOptionAttribute.setTEK2_TEXT(TEK2_TEXT);
                // Balance and take-card-number use trade type 0x31 with a zero amount and force
                // money to "0"; consume uses type 0x00 with the caller's amount.
                if (payWay == BusinessDealBean.PAY_BALANCE || payWay == BusinessDealBean.PAY_TAKE_CARD_NUM) {
                    pbocOptionAttribute.setTradeType(0x31);
                    pbocOptionAttribute.setAuthAccount(BusinessDealUtil.getAmountFen("0"));
                    money = "0";
                } else if (payWay == BusinessDealBean.PAY_CONSUME) {
                    pbocOptionAttribute.setAuthAccount(BusinessDealUtil.getAmountFen(money));
                    pbocOptionAttribute.setTradeType(0x00);
                }
                // The request runs on a new thread, so this callback returns before
                // requestPbocStartOption is sent.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        requestCard.requestPbocStartOption(pbocOptionAttribute);
                    }
                }).start();
            }
        } else if (powerOnICCardBean.getState() == 2) {  //second time not get ATR
            sendFailMsg("读卡失败");
            return;
        } else if (powerOnICCardBean.getState() == 3) //uppwer failure
        {
            sendFailMsg("上电失败");
        }
    }

    /**
     * 回调 吸卡成功，可以交互
     *
     * @param apduResult
     */
    @Override
    public void onReceiveSendApdu(ApduResult apduResult) {

    }

    /**
     * 回调 关闭检测
     *
     * @param status
     */
    @Override
    public void onReceiveCloseCheckCard(int status) {

    }

    /**
     * 回调  pboc二次授权
     *
     * @param data
     */
    @Override
    public void onReceivePbocSecondAuthorize(byte[] data) {

    }


    /**
     * 回调 读取qpboc
     *
     * @param data
     */
    @Override
    public void onReceivePbocStartQPBOCOption(byte[] data) {

    }

    /**
     * 回调 设备重启
     */
    @Override
    public void onReceiveReset() {

    }

    /**
     * 回调 设置终端信息
     *
     * @param result
     */
    @Override
    public void onReceiveSetPosTerminal(int result) {

    }

    /**
     * 确认卡号结果
     *
     * @param cardNo
     */
    @Override
    public void onConfirmCardNo(String cardNo) {
        // Every card number the reader asks about is confirmed without showing it to the user.
        requestCard.onSetConfirmCardNoResponse(true);
    }

    /**
     * 持卡人输入密码
     */
    @Override
    public void onCardHolderInputPin(boolean onlinePin, int retryTimes) {
        // Take-card-number mode skips PIN entry by posting an OK result at once. Otherwise a
        // missing AES string fails the deal and sets the sign time to "00", which parses to 0 so
        // the next isNeedSign forces a sign-in.
        if (payWay == BusinessDealBean.PAY_TAKE_CARD_NUM) {
            InputPwdResult inputPwdResult = new InputPwdResult(Status.OK);
            inputPwdResult.setIsBypass(false);
            EventBus.getDefault().post(inputPwdResult);
            return;
        }

        String AES_STR = BusinessConfig.getInstance().getAES_STR();
        if (TextUtils.isEmpty(AES_STR)) {
            sendFailMsg("交易故障，请重试");
            BusinessConfig.getInstance().setSignTime("00");

        } else {
            sendShowMsg("输入密码中....");
            PassGuardPinBoardDialog passGuardPinBoardDialog = new PassGuardPinBoardDialog(BaseActivity.GetTopActivity(), true, "", AES_STR, handler);
            passGuardPinBoardDialog.show();
        }
    }

    /**
     * 回调 证书验证结果
     *
     * @param cerStandard
     * @param cerChange
     */
    @Override
    public void onCertVerify(String cerStandard, String cerChange) {


    }

    /**
     * 回调 选择应用
     *
     * @param appList
     * @param success
     */
    @Override
    public void onSelApp(List<String> appList, boolean success) {

    }

    /**
     * 回调 输入按键值
     *
     * @param key
     */
    @Override
    public void onInputKey(byte key) {

    }

    /**
     * 回调 获取请求时间与日期
     *
     * @param dateTime
     */
    @Override
    public void onReceivePosDataAndTime(DateTime dateTime) {

    }

    /**
     * 回调 是否显示两行
     *
     * @param isOK
     */
    @Override
    public void onReceiveShowMultiLine(boolean isOK) {

    }

    /**
     * 回调 固件升级
     *
     * @param status
     */
    @Override
    public void onReceiveUpdatePosAppAndFirmware(int status) {

    }

    /**
     * 回调 内核升级
     *
     * @param status
     */
    @Override
    public void onReceiveUpdateCore(int status) {

    }

    /**
     * 回调 设置默认显示信息
     *
     * @param status
     */
    @Override
    public void onReceiveSetDefaultDisplay(int status) {

    }

    /**
     * 回调 升级进度条
     *
     * @param updateProgress
     */
    @Override
    public void onReceiveProcess(UpdateProgress updateProgress) {

    }

    /**
     * 回调 返回密码按键的值
     *
     * @param key
     */
    @Override
    public void onPinPress(byte key) {

    }

    /**
     * 回调 持卡人输入密码
     *
     * @param onlinePin
     * @param status
     */
    @Override
    public void onReceiveCardHolderInputPin(boolean onlinePin, int status) {

    }

    /**
     * 回响 打印初始化
     */
    @Override
    public void onReceviePrintInit() {

    }

    /**
     * 回调 打印状态
     *
     * @param status 状态
     */
    @Override
    public void onReceivePrintState(int status) {

    }

    /**
     * 回调 打印行走纸
     */
    @Override
    public void onReceivePrintMovingPaper() {

    }

    /**
     * 回调 写入打印内容
     *
     * @param status 状态
     */
    @Override
    public void onReceivePrintWriteContent(int status) {

    }

    /**
     * 回调设置行间距
     */
    @Override
    public void onReceivePrintSetSpacingOfLine(int status) {

    }

    /**
     * 回调 设置打印浓度
     */
    @Override
    public void onReceivePrintSetConcentration(int status) {

    }

    /**
     * 回调 开始打印
     *
     * @param status 状态
     */
    @Override
    public void onReceiveStartPrint(int status) {

    }

    /**
     * 回响 打印下载文件
     *
     * @param status 状态
     */
    @Override
    public void onReceiveDownLoadFile(int status) {

    }

    /**
     * 回调 设置打印图片
     *
     * @param status 状态
     */
    @Override
    public void onReceiveSetWriteBitmapContent(int status) {

    }

    /**
     * 回调 设置打印内容
     *
     * @param status 状态
     */
    @Override
    public void onReceiveSetWriteTextContent(int status) {

    }

    /**
     * 回调 电量返回
     *
     * @param batteryState 0 电量充足
     */
    @Override
    public void onReceiveBatteryState(int batteryState) {
        // Only state 0 counts as enough battery; the chip card is then powered on, and the result
        // arrives in onReceivePower.
        if (batteryState != 0) {
            sendFailMsg("电量不足,请更换电池");
            return;
        } else {
            Log.e("cardInfo", "IC卡");
            requestCard.requestPowerOnIcc(0, 0, 1);
        }
    }

    /**
     * 回调 序列号保存
     *
     * @param status 状态
     */
    @Override
    public void onReceiveSetSn(int status) {

    }

    /**
     * 回调 获取SN号
     *
     * @param sn
     * @param status
     */
    @Override
    public void onReceiveGetSn(String sn, String status) {

    }

    /**
     * 回调 输入金额
     *
     * @param resultInputAmount
     */
    @Override
    public void onReceiveAppointInputAmount(ResultInputAmount resultInputAmount) {

    }

    /**
     * 回调 设置emv公钥
     *
     * @param result1LLVar
     */
    @Override
    public void onReceivePbocSetPublicKey(Result1LLVar result1LLVar) {

    }

    /**
     * 回调 设置emv AID
     *
     * @param result1LLVar
     */
    @Override
    public void onReceivePbocSetAID(Result1LLVar result1LLVar) {

    }

    /**
     * 回调 数据加密与解密
     *
     * @param result1LLVar
     */
    @Override
    public void onReceiveDataEncryptionAndDecrypt(Result1LLVar result1LLVar) {

    }

    /**
     * 回调 校验MAC
     *
     * @param status
     */
    @Override
    public void onReceiveCheckMAC(int status) {

    }

    /**
     * 回调 设置公钥证书
     *
     * @param result1LLVar
     */
    @Override
    public void onReceiveSetPKCertificate(Result1LLVar result1LLVar) {

    }

    /**
     * 回调 设置私钥
     *
     * @param result
     */
    @Override
    public void onReceiveUpdatePrivateKey(int result) {

    }

    /**
     * 回调 更新终端主密钥
     */
    @Override
    public void onReceiveLoadEncryptMKey(int result) {

    }

    /**
     * 回调 DES加密后结果
     *
     * @param result
     */
    @Override
    public void onReceiveDesByTmsKey(byte[] result) {

    }

    /**
     * 回调 检测key
     *
     * @param checkKeyResult
     */
    @Override
    public void onReceiveCheckKeyResult(CheckKeyResult checkKeyResult) {

    }

    /**
     * 回调 设置MAC
     *
     * @param result
     */
    @Override
    public void onReceiveSetMac(byte[] result) {

    }

    /**
     * 更新主密钥回调
     *
     * @param result 0时成功
     */
    @Override
    public void onReceiveUpdateMasterKey(int result) {
        // With item_tek 1 (master key from setMasterKey) the next step is sign-in. With item_tek 2
        // (the TEK2 load from signNew) the encrypted TDK and its check value stored at sign-in are
        // loaded as a working key, whose result arrives in onReceiveUpdateWorkingKey.
        if (result == 0) {
            if (item_tek == 1) {
                mposSign();
            } else {
                if (item_tek == 2) {
                    WorkingKeys.WorkingKey[] workingKey = new WorkingKeys.WorkingKey[1];
                    String ENC_TDK = BusinessConfig.getInstance().getTDK();
                    String TDK_CV = BusinessConfig.getInstance().getTDK_CV();
                    byte[] key = ByteUtils.str2Bcd(ENC_TDK);
                    byte[] CV = ByteUtils.str2Bcd(TDK_CV);

                    workingKey[0] = new WorkingKeys.WorkingKey(3, 0, key, CV);
                    keyInterface.requestUpdateWorkingKey(0x00, 1, workingKey);
                }

                Log.e(TAG, "主密钥更新成功:" + item_tek);
            }
        } else {
            // After reporting failure, fresh key material is requested from the server through
            // updateKey.
            sendFailMsg("初始化环境失败:" + result);
            updateKey(AccountManager.getInstance().bInfo.getPOSSN());
        }
    }

    /**
     * 更新工作密钥回调
     *
     * @param result
     */
    @Override
    public void onReceiveUpdateWorkingKey(int result) {
        // Storing the current time and terminal makes isNeedSign return false until MAX_SIGN_TIME
        // passes; restarting with onRequestDeviceInfo then goes straight to card detection.
        if (result == 0) {
            BusinessConfig.getInstance().setSignTime(System.currentTimeMillis() + "");
            BusinessConfig.getInstance().setLastPos(AccountManager.getInstance().bInfo.getPOSSN());
            onRequestDeviceInfo();
        } else {
            sendFailMsg("初始化环境失败");
        }

    }

    /**
     * Builds the sign-in request body; mposSign passes "0.0" coordinates and an empty CERTNO, and
     * a JSONException is only logged, so a partly filled object may be returned.
     */
    public static JSONObject MPOS_SIGN(String POSSN, String LONGITUDE, String LATITUDE, String CERTNO) {
        JSONObject json = new JSONObject();
        try {
            json.put("POSSN", POSSN);
            json.put("LONGITUDE", LONGITUDE);
            json.put("LATITUDE", LATITUDE);
            json.put("USERMP", AccountManager.getInstance().getUserName());
            json.put("CERTNO", CERTNO);

        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return json;
    }

    /**
     * Asks the server to bind the terminal; the returned body is saved as the key body and then
     * loaded through setMasterKey, while an error fails the deal and shows the server message as a
     * toast.
     */
    private void updateKey(String POSSN) {
        sendShowMsg("正在初始化刷卡环境...");
        final JSONObject entity = WebJsonHelper.webJson(CommandBean.K100, WebJsonHelper.BIND_MPOS(POSSN));
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                sendFailMsg("初始化刷卡环境失败");
                Toast.makeText(getApplicationContext(), ErrorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                BusinessConfig.getInstance().setKeyBody(body.toString());
                setMasterKey();
            }
        });
    }

    /**
     * item_tek is set before the request so onReceiveUpdateMasterKey continues with sign-in. Bad
     * Base64 or a missing stored value throws, which shows a toast and fails the deal.
     */
    private void setMasterKey() {
        try {
            item_tek = 1;
            byte[] TEK1 = Base64.decode(BusinessConfig.getInstance().getTEK1_base(), Base64.DEFAULT);
            byte[] TEK1_CV = Base64.decode(BusinessConfig.getInstance().getTEK1_CV_base(), Base64.DEFAULT);
            keyInterface.requestUpdateEncMasterKey(0x01, 0x00, 0x00, 0x00, TEK1, TEK1_CV);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "主密钥解析失败", Toast.LENGTH_LONG).show();
            sendFailMsg("初始化刷卡环境失败");
        }
    }

    /**
     * The server's sign-in answer goes to signNew; an error response fails the deal.
     */
    private void mposSign() {
        sendShowMsg("正在初始化刷卡环境...");
        String POSSN = AccountManager.getInstance().bInfo.getPOSSN();
        JSONObject entity = WebJsonHelper.webJson(CommandBean.MPOS_SIGN, MPOS_SIGN(POSSN, "0.0", "0.0", ""));
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                sendFailMsg("初始化环境失败...");
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {

                signNew(body);

            }
        });
    }

    /**
     * WORKKEY is Base64; its bytes are turned into a digit string and read field by field. Each
     * variable field starts with a 2-character hex byte count, so it spans count×2 characters, and
     * each check value is a fixed 8 characters. Example: ll "10" is 16 bytes, i.e. 32 characters.
     * Order: AES string, MAK, MAK check, TDK, TDK check, TEK2, TEK2 check, TEK2 text.
     */
    private void signNew(JSONObject body) {
        if (body.has("WORKKEY")) {
            String wBase = body.optString("WORKKEY");
            try {
                // An empty WORKKEY fails the deal only when BIT39 is present; otherwise it returns
                // without sending any message.
                if (TextUtils.isEmpty(wBase)) {
                    if (body.has("BIT39")) {
                        sendFailMsg("签到失败,错误代码：" + body.getString("BIT39"));
                    }
                    return;
                }
                byte[] bts = Base64.decode(wBase, Base64.DEFAULT);
                String str62 = ByteUtils.bcd2Str(bts);
                int index = 0;
                // Inside each substring call the second argument assigns index before the next
                // read, because Java evaluates arguments left to right, so index always points
                // just past the field read.
                String ll = str62.substring(index, index = index + 2);
                String ENC_AES = str62.substring(index, index = index + Integer.parseInt("" + ll, 16) * 2);
                BusinessConfig.getInstance().setAES_STR(ENC_AES);
                ll = str62.substring(index, index = index + 2);
                String MAK = str62.substring(index, index = index + Integer.parseInt("" + ll, 16) * 2);
                String MAK_CV = str62.substring(index, index = index + 8);
                BusinessConfig.getInstance().setMAK(MAK);
                BusinessConfig.getInstance().setMAK_CV(MAK_CV);

                ll = str62.substring(index, index = index + 2);
                String ENC_TDK = str62.substring(index, index = index + Integer.parseInt("" + ll, 16) * 2);
                String TDK_CV = str62.substring(index, index = index + 8);
                BusinessConfig.getInstance().setTDK(ENC_TDK);
                BusinessConfig.getInstance().setTDK_CV(TDK_CV);

                ll = str62.substring(index, index = index + 2);
                String ENC_TEK2 = str62.substring(index, index = index + Integer.parseInt("" + ll, 16) * 2);
                String CV_TEK2 = str62.substring(index, index = index + 8);
                ll = str62.substring(index, index = index + 2);
                String TEXT_TEK2 = str62.substring(index, index = index + Integer.parseInt("" + ll, 16) * 2);
                BusinessConfig.getInstance().setTEK2(ENC_TEK2);
                BusinessConfig.getInstance().setTEK2_CV(CV_TEK2);
                BusinessConfig.getInstance().setTEK2_TEXT(TEXT_TEK2);
                // TEK2 is loaded as master key slot 0x02; onReceiveUpdateMasterKey sees item_tek 2
                // and goes on to load the TDK working key.
                item_tek = 2;
                byte[] TEK2 = com.dorvovan.common.ByteUtils.str2Bcd(BusinessConfig.getInstance().getTEK2());
                byte[] TEK2_CV = com.dorvovan.common.ByteUtils.str2Bcd(BusinessConfig.getInstance().getTEK2_CV());
                keyInterface.requestUpdateEncMasterKey(0x02, 0x00, 0x00, 0x00, TEK2, TEK2_CV);


            } catch (Exception e) {
                sendFailMsg("密钥格式不对，签到失败");
            }


        } else if (body.has("BIT39")) {
            try {
                if (TextUtils.equals("L0", body.getString("BIT39"))) {
                    sendShowMsg("签到失败,错误代码：" + body.getString("BIT39"));
                    updateKey(AccountManager.getInstance().bInfo.getPOSSN());
                } else {
                    sendFailMsg("签到失败,错误代码：" + body.getString("BIT39"));
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Packs the trade request: BIT2 card number, BIT4 amount, BIT35/BIT36 tracks 2 and 3, BIT52
     * PIN, BIT55 field 55 and BIT23 from field23, most passed through Util.strToBaseString. On any
     * exception the failure is reported, which stops the service, and the partly built object is
     * still returned.
     */
    public JSONObject tradeBody(String ORDERID, String RATEID, String BIT2, String BIT4, String BIT52,
                                String BIT35, String BIT36, String field55, String field23) {
        JSONObject json = new JSONObject();
        try {

            json.put("USERMP", AccountManager.getInstance().getUserName());
            json.put("POSSN", AccountManager.getInstance().bInfo.getPOSSN());
            // A missing order id, as in balance mode, is sent as sixteen zeros.
            json.put("ORDERID", TextUtils.isEmpty(ORDERID) ? "0000000000000000" : ORDERID);
            if (TextUtils.isEmpty(longitude)) {
                json.put("LONGITUDE", "0.0");
            } else {
                json.put("LONGITUDE", longitude);
            }
            if (TextUtils.isEmpty(latitude)) {
                json.put("LATITUDE", "0.0");
            } else {
                json.put("LATITUDE", latitude);
            }
            if (TextUtils.isEmpty(RATEID)) {
                json.put("RATEID", "");
            } else {
                json.put("RATEID", RATEID);
            }
            json.put("BIT2", Util.strToBaseString(BIT2.trim()));
            // When getAmountFen yields twelve zeros, BIT4 is sent empty instead of encoded.
            if ("000000000000".equals(BusinessDealUtil.getAmountFen(BIT4))) {
                json.put("BIT4", "");
            } else {
                json.put("BIT4", Util.strToBaseString(BusinessDealUtil.getAmountFen(BIT4)));
            }
            json.put("BIT14", "");
            if (TextUtils.isEmpty(field23)) {
                json.put("BIT23", "");
            } else {
                // field23 is read as hex, written in decimal and left-padded to four digits, e.g.
                // "0a" gives "10", then "0010"; "01" gives "0001".
                String valid = "" + Integer.parseInt(field23, 16);
                while (valid.length() < "0000".length()) {
                    valid = "0" + valid;
                }
                json.put("BIT23", "" + valid);
            }
            // BIT35 is written only when track 2 is non-empty, while BIT36 and BIT52 are always
            // written.
            if (!TextUtils.isEmpty(BIT35)) {
                json.put("BIT35", Util.strToBaseString(BIT35));
            }
            json.put("BIT36", Util.strToBaseString(BIT36));
            json.put("BIT52", Util.strToBaseString(BIT52));
            json.put("BIT53", "2610000000000000");
            json.put("BIT55", Util.strToBaseString(field55));
            json.put("BIT62", "");
            json.put("BIT64", "");
            json.put("SIGNPIC", "");
            json.put("MOBILENUM", "");
            // Only MICROMER_OWN and MICROMER_XW pass through; any other payPeople is sent as "0".
            if (payPeople == BusinessDealBean.MICROMER_OWN) {
                json.put("MICROMER", "" + BusinessDealBean.MICROMER_OWN);
            } else if (payPeople == BusinessDealBean.MICROMER_XW) {
                json.put("MICROMER", "" + BusinessDealBean.MICROMER_XW);
            } else {
                json.put("MICROMER", "0");
            }
            json.put("CERTNO", "");

        } catch (Exception e) {
            AppLogger.d(e.toString());
            sendFailMsg("组包失败");
        }
        return json;
    }


    /**
     * Appends the stored value of each listed tag in a fixed order, skipping absent tags, then
     * adds six fixed strings whatever the map contains; the order of the appends is the order of
     * the result.
     */
    public String restructuring55(Map mapTLV) {

        StringBuffer sb55 = new StringBuffer();
        if (mapTLV.get("9f26") != null) {
            sb55.append(mapTLV.get("9f26"));
        }
        if (mapTLV.get("9f27") != null) {
            sb55.append(mapTLV.get("9f27"));
        }
        if (mapTLV.get("9f10") != null) {
            sb55.append(mapTLV.get("9f10"));
        }
        if (mapTLV.get("9f37") != null) {
            sb55.append(mapTLV.get("9f37"));
        }
        if (mapTLV.get("9f36") != null) {
            sb55.append(mapTLV.get("9f36"));
        }
        if (mapTLV.get("95") != null) {
            sb55.append(mapTLV.get("95"));
        }
        if (mapTLV.get("9a") != null) {
            sb55.append(mapTLV.get("9a"));
        }
        if (mapTLV.get("9c") != null) {
            sb55.append(mapTLV.get("9c"));
        }
        if (mapTLV.get("9f02") != null) {
            sb55.append(mapTLV.get("9f02"));
        }
        if (mapTLV.get("5f2a") != null) {
            sb55.append(mapTLV.get("5f2a"));
        }
        if (mapTLV.get("82") != null) {
            sb55.append(mapTLV.get("82"));
        }
        if (mapTLV.get("9f1a") != null) {
            sb55.append(mapTLV.get("9f1a"));
        }
        if (mapTLV.get("9f03") != null) {
            sb55.append(mapTLV.get("9f03"));
        }
        if (mapTLV.get("9f33") != null) {
            sb55.append(mapTLV.get("9f33"));
        }
        if (mapTLV.get("9f34") != null) {
            sb55.append(mapTLV.get("9f34"));
        }
        if (mapTLV.get("9f35") != null) {
            sb55.append(mapTLV.get("9f35"));
        }
        if (mapTLV.get("9f1e") != null) {
            sb55.append(mapTLV.get("9f1e"));
        }
        if (mapTLV.get("84") != null) {
            sb55.append(mapTLV.get("84"));
        }
        if (mapTLV.get("9f09") != null) {
            sb55.append(mapTLV.get("9f09"));
        }
        if (mapTLV.get("9f41") != null) {
            sb55.append(mapTLV.get("9f41"));
        }
        if (mapTLV.get("9f63") != null) {
            sb55.append(mapTLV.get("9f63"));
        }
        sb55.append("9100");
        sb55.append("7100");
        sb55.append("7200");
        sb55.append("DF3200");
        sb55.append("DF3300");
        sb55.append("DF3400");
        return sb55.toString();
    }


    private Intent intent = null;
    private String SerialNum = "";
    /**
     * Read once when the service object is constructed, so a later change of account is not seen
     * by this instance.
     */
    private String USER_NAME = AccountManager.getInstance().getUserName();
    private String USER_EMAIL = "" + USER_NAME + "@mail.example";
    String title = "CN=" + USER_NAME + ",E=" + USER_EMAIL + ",OU=PIN,O=Example Org";

    /**
     * Needs a stored MAK; without it the sign time is set to "00", forcing sign-in on the next
     * deal, and the deal fails. The body is saved to trade_json so handler case 1 can sign it
     * again.
     */
    private void calculationSign(JSONObject trade_json) {
        if (trade_json == null) {
            sendFailMsg("交易故障，稍后重试");
            return;
        }
        try {
            String mak = BusinessConfig.getInstance().getMAK();
            byte[] key = com.dorvovan.common.ByteUtils.str2Bcd(mak);
            if (TextUtils.isEmpty(mak)) {
                BusinessConfig.getInstance().setSignTime("00");
                sendFailMsg("交易参数缺少，请重新交易");
                return;
            }
            this.trade_json = trade_json;
            // Decoded BIT2, BIT4, BIT35, BIT36 and BIT52 are joined with a trailing bar each, e.g.
            // "a|b|c|d|e|"; this string is both the MAC input and, with the MAC appended, the
            // certificate-signing input.
            String signData = Util.stringDeBaseStr(trade_json.getString("BIT2")) + "|" + Util.stringDeBaseStr(trade_json.getString("BIT4")) + "|" + Util.stringDeBaseStr(trade_json.getString("BIT35")) + "|" + Util.stringDeBaseStr(trade_json.getString("BIT36")) + "|" + Util.stringDeBaseStr(trade_json.getString("BIT52")) + "|";
            byte[] mac = ECBTool.umMacEcb(signData.getBytes(), key);
            String macStr = "";
            if (mac != null) {
                String macBaseStr = Base64.encodeToString(mac, Base64.NO_WRAP);
                trade_json.put("BIT64", macBaseStr);
                // Base64 round trip, so macStr is built from the raw MAC bytes; it stays empty,
                // and BIT64 stays "", when the MAC is null, which also sets the sign time to "00".
                macStr = new String(Base64.decode(macBaseStr, Base64.DEFAULT));
            } else {
                BusinessConfig.getInstance().setSignTime("00");
            }


            pinCa = PinCaManager.getInstance(BaseActivity.GetTopActivity(), AsyncHttpClientHelper.getInstance(getApplicationContext()), handler);
            SerialNum = AccountManager.getInstance().bInfo.getPIN_DATA_CERTNO();
            // Without a certificate number, a certificate is requested and only a progress message
            // is sent; no success message leaves from this path.
            if (TextUtils.isEmpty(SerialNum)) {
                pinCa.requestCert();
                sendShowMsg("正在处理中，请稍候...");
            } else {
                CertBean cb;
                cb = pinCa.signData(SerialNum, signData + macStr);
                try {
                    trade_json.put("CERTNO", cb.getDATA_CERTNO());
                    if (payWay == BusinessDealBean.PAY_BALANCE) {

                    }
                    sendOkMsg(trade_json.toString(), cb.getSign());

                } catch (Exception e) {
                    // A signing or packing error here only resets the reader; no status message is
                    // sent to the caller.
                    onResetMPos();
                }
            }

        } catch (Exception e) {
            LogUtil.e(e.toString());
            sendFailMsg("签名处理失败，请重新交易");

        }
    }




    /**
     * Scans a hex TLV string and returns the value of the first tag equal to tTag, ignoring case,
     * or "" when none matches. A first byte whose low five bits are all 1 takes a second byte,
     * e.g. "9f" & 0x1F = 0x1F gives "9f26", while "5a" stays one byte. Values of constructed tags
     * are skipped whole. A null or odd-length string, or a malformed field, throws
     * RuntimeException.
     */
    public static String decodingTLV(String tlvStr, String tTag) {
        if (tlvStr == null || tlvStr.length() % 2 != 0) throw new RuntimeException("Invalid tlv, null or odd length");
        String val = "";
        for (int start = 0; start < tlvStr.length(); ) {
            int newStart = start + 2;
            String tag;
            try {
                tag = tlvStr.substring(start, newStart);
                // 低5位全为1时标签占两个字节
                if ((Integer.parseInt(tag, 16) & 0x1F) == 0x1F) {
                    tag += tlvStr.substring(newStart, newStart + 2);
                    newStart += 2;
                }
                String sLength;
                int iLength = Integer.parseInt(tlvStr.substring(newStart, newStart + 2), 16);
                newStart += 2;
                // 长度大于0x80时，后续 (长度-0x80) 个字节才是真正的长度
                if (iLength > 0x80) {
                    int bytesLength = iLength - 0x80;
                    sLength = tlvStr.substring(newStart, newStart + bytesLength * 2);
                    iLength = Integer.parseInt(sLength, 16);
                    newStart += bytesLength * 2;
                }
                int length = newStart + iLength * 2;
                String value = tlvStr.substring(newStart, length);
                start = length;
                if (tTag.equalsIgnoreCase(tag)) {
                    val = value;
                    break;
                }
            } catch (NumberFormatException e) {
                throw new RuntimeException("Error parsing number", e);
            } catch (IndexOutOfBoundsException e) {
                throw new RuntimeException("Error processing field", e);
            }
        }

        return val;
    }



    private String getAsciiRadom(String RANDOM_DATA) {
        if (TextUtils.isEmpty(RANDOM_DATA)) {
            RANDOM_DATA = "";
            for (int i = 0; i < 16; i++) {
                RANDOM_DATA += "0";
            }
        } else if (RANDOM_DATA.length() > 16) {
            RANDOM_DATA = RANDOM_DATA.substring(RANDOM_DATA.length() - 16, RANDOM_DATA.length());
        } else if (RANDOM_DATA.length() < 16) {
            int len = RANDOM_DATA.length();
            for (int i = 0; i < len; i++) {
                RANDOM_DATA += "32";
            }
        }
        return RANDOM_DATA;
    }
}
