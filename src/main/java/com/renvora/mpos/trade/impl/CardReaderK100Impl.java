/*
 * Drives a card reader through a callback-based device SDK. It loads keys, reads a magnetic-stripe
 * or IC card with PIN entry, and computes a MAC and certificate signature over transaction data.
 * Each public operation starts an RxJava chain that sends a request to the device and parks that
 * chain's ObservableEmitter in a field. The device answers later through one of the implemented
 * callback methods, which completes or fails the parked emitter. Key material moves between steps
 * through BusinessConfig: importMainKey loads TEK1, importWorkKey unpacks a key blob, loads TEK2
 * and then TDK, and keeps the AES and MAK values that PIN entry and signing later read back.
 */
package com.renvora.mpos.trade.impl;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dorvovan.oaf.apiv2.APIProxy;
import com.dorvovan.oaf.apiv2.CallBackCardInterface;
import com.dorvovan.oaf.apiv2.CallBackDeviceInterface;
import com.dorvovan.oaf.apiv2.CallBackKeyInterface;
import com.dorvovan.oaf.apiv2.CallBackPeripheralInterface;
import com.dorvovan.oaf.apiv2.RequestCardInterface;
import com.dorvovan.oaf.apiv2.RequestDeviceInterface;
import com.dorvovan.oaf.apiv2.RequestKeyInterface;
import com.dorvovan.oaf.card.ApduResult;
import com.dorvovan.oaf.card.MagCardInfo;
import com.dorvovan.oaf.card.PowerOnICCardBean;
import com.dorvovan.oaf.card.ResultCalculationMAC;
import com.dorvovan.oaf.card.StartPbocOptionAttribute;
import com.dorvovan.oaf.device.DateTime;
import com.dorvovan.oaf.device.DeviceInfo;
import com.dorvovan.oaf.device.UpdateProgress;
import com.dorvovan.oaf.key.CheckKeyResult;
import com.dorvovan.oaf.key.DeviceTwentyOne;
import com.dorvovan.oaf.key.Result1LLVar;
import com.dorvovan.oaf.key.WorkingKeys;
import com.dorvovan.oaf.peripheral.ResultInputAmount;
import com.dorvovan.oaf.peripheral.ResultInputPIN;
import com.renvora.mpos.base.BaseActivity;
import com.renvora.mpos.bean.response.K100TmkResponse;
import com.renvora.mpos.bean.response.WorkKeyResponse;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.moduleimpl.pay.cert.CertBean;
import com.renvora.mpos.moduleimpl.pay.cert.PinCaManager;
import com.renvora.mpos.moduleimpl.pay.payutil.BusinessConfig;
import com.renvora.mpos.moduleimpl.pay.payutil.BusinessDealUtil;
import com.renvora.mpos.moduleimpl.pay.payutil.ECBTool;
import com.renvora.mpos.moduleimpl.pay.payutil.TlvUtil;
import com.renvora.mpos.moduleimpl.pay.pindialog.PassGuardPinBoardDialog;
import com.renvora.mpos.trade.JlDeviceEngine;
import com.renvora.mpos.trade.PayCardInfo;
import com.renvora.mpos.trade.PayCardMode;
import com.renvora.mpos.trade.SignResult;
import com.renvora.mpos.trade.device.CardReader;
import com.renvora.mpos.trade.device.OnReadCardListener;
import com.renvora.mpos.trade.device.PayListener;
import com.renvora.mpos.util.ByteUtils;
import com.renvora.mpos.util.GsonUtil;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.util.SpUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements all four device callback interfaces itself, so every device answer arrives on this
 * one object and is matched to the pending operation only through the emitter fields and
 * loadKeyType.
 */
public class CardReaderK100Impl implements CardReader, CallBackDeviceInterface, CallBackCardInterface, CallBackPeripheralInterface, CallBackKeyInterface {

    /**
     * Set by initInfo with this object as callback and cleared by unregisterInfo;
     * requestDeviceInfo checks it for null before use.
     */
    private RequestDeviceInterface requestDeviceInfo;
    /**
     * Result of the last card check; the swipe path and onReceiveAppointInputPIN read the card
     * number and tracks from it.
     */
    private MagCardInfo magCardInfo;
    private RequestCardInterface requestCard;
    /**
     * Pending card read; set inside startReadcard's flatMap and finished by onReadCardSucc or
     * onReadCardError; null means no read is waiting.
     */
    ObservableEmitter<PayCardInfo> cardEmitter;
    /**
     * Certificate serial number, reloaded from the "KEY_CA_NUMBER" preference each time
     * calMacAndSign runs.
     */
    private String SerialNum = "";
    /**
     * Pending main-key load; each key callback nulls it after emitting, so one device answer
     * finishes the load at most once.
     */
    private ObservableEmitter<Boolean> mainkeyEmitter;
    /**
     * Pending work-key load, set in importWorkKey and finished by onReceiveUpdateWorkingKey or a
     * failed master-key callback.
     */
    ObservableEmitter<Boolean> workKeyEmitter;
    private final int LOAD_MIAN_KEY = 1;
    private final int LOAD_WORK_KEY = 2;
    /**
     * Tells the shared master-key callbacks which phase started the request: LOAD_MIAN_KEY from
     * importMainKey, or LOAD_WORK_KEY from signNew, where a success must go on to load the TDK.
     */
    private int loadKeyType = LOAD_MIAN_KEY;
    private RequestKeyInterface keyInterface;
    /**
     * Card data being built for the current read; getPayCardInfo fills this same instance, so the
     * mode set in onReceiveCheckCard is kept.
     */
    PayCardInfo cardInfo;
    OnReadCardListener onReadCardListener;
    PinCaManager pinCa = null;
    /**
     * PIN typed for an IC card in shwoPwdDialog; reset to empty at the start of each read and
     * copied into the result by onReceivePbocStartOption.
     */
    private String icPwd = "";

    /**
     * Registers this object as callback with the device SDK at construction, so key imports work
     * before any card read.
     */
    public CardReaderK100Impl() {
        initInfo();
    }

    /**
     * Makes no device call and always reports success with an empty string.
     */
    @Override
    public void readPosCert(PayListener<String> listener) {
        if (listener != null) {
            listener.onSucc("");
        }
    }

    /**
     * Loads the TEK1 master key into the device; the result arrives asynchronously through
     * onReceiveUpdateMasterKey or onReceiveLoadEncryptMKey.
     */
    @Override
    public void importMainKey(String json, final PayListener listener) {
        // No scheduler is set, so parsing and the device request run on the caller's thread.
        Observable.just(0)
                .map(new Function<Integer, K100TmkResponse>() {
                    //初始bean对象
                    @Override
                    public K100TmkResponse apply(Integer integer) throws Exception {
                        LogUtil.d("开始灌装主密钥");
                        if (TextUtils.isEmpty(json)) {
                            throw new JLException("主密钥不能为空");
                        }
                        K100TmkResponse mKeyBody = GsonUtil.get(json, K100TmkResponse.class);
                        if (mKeyBody == null) {
                            throw new JLException("主密钥格式不正确");
                        }
                        // Keys are stored only when both TEK1 and TEK2 are present; otherwise the
                        // load below uses whatever BusinessConfig already holds.
                        if (!TextUtils.isEmpty(mKeyBody.getTek1()) && !TextUtils.isEmpty(mKeyBody.getTek2())) {
                            BusinessConfig.getInstance().setKeyBody(mKeyBody);
                        }
                        return mKeyBody;
                    }
                }).flatMap(new Function<K100TmkResponse, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(K100TmkResponse mKeyBody) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        // Parked before the request so the device callback can find it; if it
                        // stays set, a later callback finishes this subscription.
                        mainkeyEmitter = emitter;
                        //加载主密钥
                        try {
                            // Must be set before the request so the callback treats success as the
                            // end of the main-key load and not as the TEK2 step.
                            loadKeyType = LOAD_MIAN_KEY;
                            byte[] encMasterKey = Base64.decode(BusinessConfig.getInstance().getTEK1_base(), Base64.DEFAULT);
                            byte[] kenMasterVerfy = Base64.decode(BusinessConfig.getInstance().getTEK1_CV_base(), Base64.DEFAULT);
                            // Any Base64 or device exception becomes a single parse-failure error
                            // instead of escaping the chain.
                            keyInterface.requestUpdateEncMasterKey(1, 0, 0, 0, encMasterKey, kenMasterVerfy);
                        } catch (Exception e) {
                            emitter.onError(new Exception("主密钥解析失败(6007)"));
                        }
                    }
                });
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                LogUtil.d("灌装主密钥成功");
                if (listener != null) {
                    listener.onSucc(null);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // JLException wraps the throwable so the listener gets its error code and message.
                JLException exception = new JLException(throwable);
                if (listener != null) {
                    listener.onError(exception.errorCode, exception.getMessage());
                }
                LogUtil.d("灌装主密钥失败" + throwable.getMessage());

            }
        });

    }

    /**
     * Imports work keys: checks the response JSON, then signNew loads TEK2 and TDK, and the chain
     * completes when onReceiveUpdateWorkingKey reports success.
     */
    @Override
    public void importWorkKey(String json, final PayListener listener) {
        Observable.just(0)
                .map(job -> {
                    LogUtil.d("开始灌装工作密钥");
                    if (TextUtils.isEmpty(json)) {
                        throw new JLException("工作密钥为空,请重试");
                    }
                    WorkKeyResponse workKeyResponse = GsonUtil.get(json, WorkKeyResponse.class);
                    if (workKeyResponse == null) {
                        throw new JLException("工作密钥格式不正确，请重试");
                    }
                    // Response code "L0" clears the main-key-loaded flag and fails with code "L0",
                    // so the caller can load the master key again.
                    if ("L0".equals(workKeyResponse.getResp_code())) {
                        BusinessConfig.getInstance().setLoadMainKeySucc(false);
                        throw new JLException("L0", "主密钥错误，请刷卡重试");
                    }
                    if (TextUtils.isEmpty(workKeyResponse.getWork_key())) {
                        throw new JLException("初始化环境失败...");
                    }
                    return workKeyResponse;
                })
                .flatMap(response -> Observable.create((ObservableOnSubscribe<Boolean>) workKeyEmitter -> {
                    // Stored on the instance because completion comes from
                    // onReceiveUpdateWorkingKey or onReceiveUpdateMasterKey, not from this lambda.
                    this.workKeyEmitter = workKeyEmitter;
                    try {
                        // Any parse or substring error in signNew is reported as a key-format
                        // error; device failures arrive later through the callbacks.
                        signNew(response);
                    } catch (Exception ep) {
                        workKeyEmitter.onError(new JLException("签到失败,密钥格式错误"));
                    }
                }))
                .subscribe(b -> {
                    if (listener != null) {
                        listener.onSucc(null);
                    }
                    LogUtil.d("灌装工作密钥成功");

                }, throwable -> {
                    JLException jex = new JLException(throwable);
                    if (listener != null) {
                        listener.onError(jex.errorCode, jex.getMessage());
                    }
                    LogUtil.d("灌装工作密钥失败:" + throwable.getMessage());
                });

    }

    /**
     * Starts one card read. The chain asks for device info, and from there the callbacks lead to a
     * swipe or IC read that finishes cardEmitter.
     */
    @Override
    public void startReadcard(OnReadCardListener listener) {
        this.onReadCardListener = listener;
        icPwd = "";
        // Re-registers the callbacks, since an earlier read's doFinally unregistered the card and
        // device interfaces.
        initInfo();
        Observable.just(0)
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        LogUtil.d("开始读卡");
                        // Only sends the request; onReceiveDeviceInfo continues the flow by
                        // calling checkCard.
                        requestDeviceInfo();
                    }
                })
                .flatMap(it -> Observable.create((ObservableOnSubscribe<PayCardInfo>) emitter -> {
                    // Only stores the emitter; nothing is emitted here, so the read stays open
                    // until a callback calls onReadCardSucc or onReadCardError.
                    this.cardEmitter = emitter;
                }))
                .doFinally(() -> {
                    onResetMPos();
                    unregisterInfo();
                })
                .subscribe(info -> {
                    if (listener != null) {
                        listener.onSucc(info);
                        // Cleared so that later PIN prompts from the device no longer reach this
                        // caller.
                        onReadCardListener = null;
                    }
                    LogUtil.d("读卡成功" + String.valueOf(info));
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        JLException ex = new JLException(throwable);
                        if (listener != null) {
                            listener.onError(ex.errorCode, ex.message);
                            onReadCardListener = null;

                        }
                    }
                });
    }

    /**
     * Signs transaction data. It makes sure a certificate serial exists, computes a MAC over the
     * data with the MAK, then signs the data plus the MAC through PinCaManager.
     */
    @Override
    public void calMacAndSign(String signData, PayListener<SignResult> listener) {
        Observable.just(0).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                LogUtil.d("开始计算签名,待签名数据:" + signData);
                if (TextUtils.isEmpty(signData)) {
                    throw new JLException("待签名数据一异常");
                }
                return signData;
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String signdata) throws Exception {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        LogUtil.d("开始检查证书");
                        // A stored serial skips the certificate request; an empty one triggers
                        // requestCert, and its listener continues or fails the chain.
                        SerialNum = SpUtils.getPrefString("KEY_CA_NUMBER", "");
                        if (!TextUtils.isEmpty(SerialNum)) {
                            LogUtil.d("证书已经存在");
                            emitter.onNext(signdata);
                            return;
                        }
                        LogUtil.d("开始更新证书...");
                        PinCaManager.getInstance()
                                .listener(new PinCaManager.InitListener() {
                                    @Override
                                    public void onSucc(String s) {
                                        emitter.onNext(signdata);
                                        LogUtil.d("成功更新证书");
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        emitter.onError(new Exception(msg));
                                        LogUtil.d("更新证书失败" + msg);

                                    }
                                }).requestCert();
                    }
                });
            }
        }).observeOn(Schedulers.newThread())
                .map(new Function<String, SignResult>() {
                    @Override
                    public SignResult apply(String data) throws Exception {
                        LogUtil.d("开始计算mac...");

                        SignResult result = new SignResult();

                        //计算mac过程
                        String mac_str = BusinessConfig.getInstance().getMAK();
                        // The MAK is a hex string set by signNew and converted to BCD bytes for
                        // ECBTool.
                        byte[] macKey = ByteUtils.str2Bcd(mac_str);
                        // An empty MAK clears the work-key-loaded flag, so the caller can see that
                        // work keys must be imported again.
                        if (TextUtils.isEmpty(mac_str)) {
                            BusinessConfig.getInstance().setLoadWorkKeySucc(false);
                            throw new Exception("交易参数缺少，请重新交易");
                        }
                        byte[] mac = ECBTool.umMacEcb(data.getBytes(), macKey);
                        if (mac == null) {
                            BusinessConfig.getInstance().setLoadWorkKeySucc(false);
                            throw new Exception("MAC计算失败，请重新交易");
                        }
                        String mac_base = Base64.encodeToString(mac, Base64.NO_WRAP);
                        LogUtil.d("mac计算后base64数据:" + mac_base);

                        //签名
                        result.setMac(mac_base);
                        // The MAC bytes are decoded back from Base64 and turned into a String, and
                        // that text is appended to the data before signing.
                        String mac_str_new = new String(Base64.decode(mac_base, Base64.DEFAULT));
                        LogUtil.d("计算后待签名mac:" + mac_str_new);
                        CertBean certBean;
                        try {
                            SerialNum = SpUtils.getPrefString("KEY_CA_NUMBER", "");
                            // Any signing exception, including a null certBean, becomes one
                            // generic error.
                            certBean = PinCaManager.getInstance().signData(SerialNum, data + mac_str_new);
                            result.setSign(certBean.getSign());
                            result.setCert_no(certBean.getDATA_CERTNO());
                        } catch (Exception e) {
                            throw new Exception("签名处理失败，请重新交易");
                        }
                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SignResult>() {
                    @Override
                    public void accept(SignResult data) throws Exception {
                        if (listener != null) {
                            listener.onSucc(data);
                        }
                        LogUtil.d("签名计算成功:" + data.getSign());

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure clears the stored serial, so the next call requests a new
                        // certificate.
                        SpUtils.setPrefString("KEY_CA_NUMBER", "");
                        if (listener != null) {
                            listener.onError("-1", "" + throwable.getMessage());
                        }
                        LogUtil.d("签名计算失败:" + throwable.getMessage());

                    }
                });
    }

    /**
     * Fails the pending read and clears the field, so repeated error callbacks are dropped.
     */
    private void onReadCardError(String msg) {
        if (cardEmitter != null) {
            cardEmitter.onError(new Exception(msg));
            cardEmitter = null;
        }
    }

    /**
     * The field is not cleared here; after onComplete, RxJava's create emitter ignores any further
     * signals.
     */
    private void onReadCardSucc(PayCardInfo cardInfo) {
        if (cardEmitter != null) {
            cardEmitter.onNext(cardInfo);
            cardEmitter.onComplete();
        }
    }

    /**
     * Releases the callbacks and resets the device; a read still pending in cardEmitter is not
     * finished here.
     */
    @Override
    public void stopReadcard() {
        unregisterInfo();
        onResetMPos();
    }

    /**
     * 初始化实例。
     */
    public void initInfo() {
        // Drops any earlier registration before registering this object for card, device and key
        // callbacks.
        unregisterInfo();
        requestCard = APIProxy.getCard(this);
        requestDeviceInfo = APIProxy.getDevice(this);
        keyInterface = APIProxy.getKey(this);
    }

    /**
     * 释放实例。
     */
    public void unregisterInfo() {
        try {
            // Passing null to APIProxy replaces the stored interfaces; any exception from the SDK
            // is swallowed.
            requestCard = APIProxy.getCard(null);
            requestDeviceInfo = APIProxy.getDevice(null);
        } catch (Exception e) {
        }
    }

    /**
     * 获取设备信息。
     */
    public void requestDeviceInfo() {
        if (requestDeviceInfo != null) {
            requestDeviceInfo.requestDeviceInfo();
        }
    }

    //主动复位设备
    public void onResetMPos() {
        // Waits 200 ms on the calling thread before the reset; a null requestCard or an interrupt
        // is swallowed.
        try {
            Thread.sleep(200);
            requestCard.requestReset();
        } catch (Exception e) {
        }
    }

    /**
     * 寻卡（磁条卡和IC卡）
     */
    public void checkCard() {
        // The order id is cut to its first 16 characters because getRandomData copies into a fixed
        // 16-byte buffer.
        String orderid = JlDeviceEngine.getInstance().getTradeBean().getOrder_id();
        if (!TextUtils.isEmpty(orderid) && orderid.length() > 16) {
            orderid = orderid.substring(0, 16);
        }
        // The device answers through onReceiveCheckCard.
        requestCard.requestCheckCard(3, 30, 0, 1, getRandomData(orderid));
    }

    /**
     * Second step of a read: checks that the device answered and has a serial number, then starts
     * the card check.
     */
    @Override
    public void onReceiveDeviceInfo(DeviceInfo deviceInfo) {
        // A null answer ends the read with a communication error.
        if (deviceInfo == null) {
            onReadCardError("蓝牙通讯失败");
            return;
        }
        try {
            if (!TextUtils.isEmpty(deviceInfo.getAppVersion())) {
                LogUtil.d(deviceInfo.getAppVersion().trim());
            }
            if (!TextUtils.isEmpty(deviceInfo.getFirmwareVersion())) {
                LogUtil.d(deviceInfo.getFirmwareVersion().trim());
            }
            if (!TextUtils.isEmpty(deviceInfo.getBootVersion())) {
                LogUtil.d(deviceInfo.getBootVersion().trim());
            }
            // A missing serial number ends the read; the version fields are only logged.
            if (TextUtils.isEmpty(deviceInfo.getSn())) {
                onReadCardError("读取固件数据失败");
                return;
            } else {
                LogUtil.d(deviceInfo.getSn().trim());
            }
        } catch (Exception e) {
            onReadCardError("读取数据失败");
            return;
        }
        checkCard();
    }

    /**
     * Builds the 16-byte random data for the card check from a string. An empty string gives 0x00
     * bytes. Otherwise the ASCII bytes are copied and padded with spaces, so "ABC123" gives 6
     * bytes followed by 10 spaces. The input must be at most 16 ASCII characters, or arraycopy
     * throws; checkCard enforces this.
     */
    private byte[] getRandomData(String str) {
        byte[] randomData = new byte[16];
        if (TextUtils.isEmpty(str)) {
            for (int i = 0; i < randomData.length; i++) {
                randomData[i] = 0x00;
            }
        } else {
            byte[] useData = ByteUtils.string2ASCIIByteArray(str);
            System.arraycopy(useData, 0, randomData, 0, useData.length);
            //补位" "
            if (useData.length < 16) {
                for (int i = 0; i < 16 - useData.length; i++) {
                    byte[] blocks = ByteUtils.string2ASCIIByteArray(" ");
                    System.arraycopy(blocks, 0, randomData, useData.length + i, blocks.length);
                }
            }
        }
        return randomData;
    }

    /**
     * Branches on the card type from the check: 2 goes the IC route through the battery check, 1
     * goes the swipe route through the PIN dialog, and 33, 65 and any other value end the read
     * with their own messages.
     */
    @Override
    public void onReceiveCheckCard(MagCardInfo mccInfo) {
        if (mccInfo == null) {
            onReadCardError("读卡失败，稍后重试....");
            return;
        }
        // Cleared for each new card so that onReceivePower starts the IC exchange once for this
        // card.
        startFlag = false;
        magCardInfo = mccInfo;
        // The numeric type is stored as a String in BusinessConfig before branching.
        BusinessConfig.getInstance().setCardType("" + mccInfo.getCardType());
        int type = mccInfo.getCardType();
        cardInfo = new PayCardInfo();
        if (2 == type) {
            cardInfo.setMode(PayCardMode.ICC);
            requestDeviceInfo.onRequestBatteryState();
        } else {
            if (1 == type) {
                cardInfo.setMode(PayCardMode.SWIPE);
                shwoPwdDialog(false);
            } else if (33 == type) {
                onReadCardError("密钥不存在");
            } else if (65 == type) {
                onReadCardError("IC卡不允许降级交易");
            } else {
                onReadCardError("刷卡被取消....");
            }
        }

    }


    /**
     * Shows the PIN keyboard using the AES_STR from signNew. For an IC card the PIN is kept in
     * icPwd and the device is told input finished. For a swiped card the read finishes directly
     * with the magnetic data and PIN.
     */
    private void shwoPwdDialog(boolean isIc) {
        if (onReadCardListener != null) {
            onReadCardListener.onInputPin();
        }
        LogUtil.d("开始输密..");
        String key = BusinessConfig.getInstance().getAES_STR();
        // With no AES key from a work-key import, the dialog cannot run; the work-key flag is
        // cleared and the read fails.
        if (TextUtils.isEmpty(key)) {
            BusinessConfig.getInstance().setLoadWorkKeySucc(false);
            onReadCardError("交易故障，请重试");
            return;
        }
        final PassGuardPinBoardDialog pinDialog = new PassGuardPinBoardDialog(BaseActivity.GetTopActivity(), isIc, "", key, null);
        pinDialog.setCallback(new PassGuardPinBoardDialog.Callback() {
            @Override
            public void onCancle() {
                onReadCardError("输密取消");
                LogUtil.d("输密取消");
            }

            @Override
            public void onSucc(String pin) {
                LogUtil.d("输密成功");
                if (isIc) {
                    icPwd = pin;
                    // Tells the device PIN input is done; the IC exchange then goes on and ends in
                    // onReceivePbocStartOption.
                    requestCard.onCardHolderInputPinResult(true, false);//验证成功
                } else {
                    // The swipe path fills no field 55 TLV and no card serial, only the card
                    // number, PIN, track 2 and track 3.
                    cardInfo = getPayCardInfo(magCardInfo.getCardNumber().trim(), pin, magCardInfo.getTrack2(), magCardInfo.getTrack3(), "", "");
                    onReadCardSucc(cardInfo);
                }
            }
        });
        pinDialog.show();
    }

    /**
     * Overwrites the current cardInfo's fields and returns the same instance, so a mode set
     * earlier stays.
     */
    private PayCardInfo getPayCardInfo(String cardNo, String passWord, String Track2, String Track3, String TLV, String cardSerial) {
        if (cardInfo == null) {
            cardInfo = new PayCardInfo();
        }
        cardInfo.setCardno(cardNo);
        cardInfo.setPins(passWord);
        cardInfo.setTrack2(Track2);
        cardInfo.setTrack3(Track3);
        cardInfo.setIc55(TLV);
        cardInfo.setCardSerial(cardSerial);

        return cardInfo;
    }

    //输入完密码的结果
    @Override
    public void onReceiveAppointInputPIN(ResultInputPIN resultPIN) {
        // Handles a device PIN-input result: 0 carries the PIN as hex, -1 still finishes the read
        // with an empty PIN, 4 does nothing and leaves the read pending, and any other code fails
        // it.
        if (resultPIN == null) {
            onReadCardError("交易故障，稍后重试");
            return;
        }
        // A null magCardInfo or a missing card number throws here and ends the read with the
        // generic error.
        try {
            if (resultPIN.getResult() == 0) {
                String pin = ByteUtils.byteArray2HexString(resultPIN.getData());
                cardInfo = getPayCardInfo(magCardInfo.getCardNumber().trim(), pin, magCardInfo.getTrack2(), magCardInfo.getTrack3(), "", "");
                onReadCardSucc(cardInfo);
            } else if (-1 == resultPIN.getResult()) {
                cardInfo = getPayCardInfo(magCardInfo.getCardNumber().trim(), "", magCardInfo.getTrack2(), magCardInfo.getTrack3(), "", "");
                onReadCardSucc(cardInfo);
            } else if (resultPIN.getResult() == 4) {

            } else {
                onReadCardError("交易被取消");
            }
        } catch (Exception e) {
            onReadCardError("交易故障，稍后重试");
        }
    }


    /**
     * Guards onReceivePower so that only the first successful power-on per card check starts the
     * IC exchange.
     */
    boolean startFlag;

    //IC卡
    @Override
    public void onReceivePbocStartOption(byte[] pbocData) {
        // Handles the IC exchange result. The buffer holds two blocks, each made of a two-byte
        // length read by bcdByteArray2Int and then that many bytes. If the first length is 4, its
        // data fills bytes 2 to 5, the second length sits at bytes 6 and 7, and the TLV starts at
        // byte 8.
        if (pbocData == null) {
            onReadCardError("读卡失败，稍后重试");
            return;
        }
        // Fewer than 8 bytes is a read failure; exactly 8 bytes ends the read with the refusal
        // message.
        if (pbocData.length < 8) {
            onReadCardError("读卡失败，稍后重试");
            return;
        }
        if (pbocData.length == 8) {
            onReadCardError("交易拒绝");
            return;
        }
        try {
            int caplength = ByteUtils.bcdByteArray2Int(pbocData[0], pbocData[1]);
            String cap = "";
            if (caplength > 0) {
                byte[] capByte = new byte[caplength];
                System.arraycopy(pbocData, 2, capByte, 0, caplength);
                // The first block is hex-encoded and later passed in the track 2 slot of the card
                // info.
                cap = ByteUtils.byteArray2HexString(capByte);
            }
            int temp = 2 + caplength;
            caplength = ByteUtils.bcdByteArray2Int(pbocData[temp], pbocData[temp + 1]);
            if (caplength > 0) {
                byte[] temptByte = new byte[caplength];
                System.arraycopy(pbocData, temp + 2, temptByte, 0, caplength);
                String reciveStr = ByteUtils.byteArray2HexString(temptByte).toLowerCase();
                // Only DF75 value "03" continues; "02" is a refusal, and any other value,
                // including a missing tag, is a read failure.
                String typeCode = TlvUtil.decodingTLV(reciveStr, "df75");
                if ("02".equals(typeCode)) {//拒绝
                    onReadCardError("交易拒绝");
                    return;
                } else if (!"03".equals(typeCode)) {
                    onReadCardError("读卡失败");
                    return;
                }
                String cardSerail = TlvUtil.decodingTLV(reciveStr, "5f34");//卡序列号
                String pan = TlvUtil.decodingTLV(reciveStr, "5a");
                // Strips every 'f' nibble from the PAN before use.
                if (pan.contains("f")) {
                    pan = pan.replaceAll("f", "");
                }

                // Turns a null icPwd into an empty string so the card info never carries null when
                // no PIN was asked.
                if (TextUtils.isEmpty(icPwd)) {
                    icPwd = "";
                }

                // Decodes all TLVs in the block, maps them by tag and rebuilds them as the field
                // 55 string.
                String temStr = TlvUtil.restructuring55(BusinessDealUtil.TLVListToMap(BusinessDealUtil.decodingTLV(reciveStr)));//55域组装

                cardInfo = getPayCardInfo(pan, icPwd, cap, "", temStr, cardSerail);
                onReadCardSucc(cardInfo);
            } else {
                onReadCardError("读卡失败");
            }
        } catch (Exception e) {
            // Any index or parsing error in the buffer, such as a length past the end, ends the
            // read with the change-card message.
            onReadCardError("读卡异常,建议换卡重试");
        }

    }

    //上电
    @Override
    public void onReceivePower(PowerOnICCardBean powerOnICCardBean) {
        // Power-on result: state 0 starts the IC exchange once per card, 0x02 and 0x03 fail the
        // read, and other states are ignored.
        if (powerOnICCardBean == null) {
            onReadCardError("上电失败");
            return;
        }
        if (powerOnICCardBean.getState() == 0) {//上电打开IC卡成功
            if (!startFlag) {
                startFlag = true;
                final StartPbocOptionAttribute pbocOptionAttribute = new StartPbocOptionAttribute();
                pbocOptionAttribute.setPbocProcess(6);
                pbocOptionAttribute.setCompulsoryOnlineId(0x01);
                // The date and time are the phone's local clock in six-digit yyMMdd and HHmmss
                // form.
                SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd", Locale.getDefault());
                String mDate = sdf.format(new Date());
                pbocOptionAttribute.setTransDate(mDate);
                sdf = new SimpleDateFormat("HHmmss", Locale.getDefault());
                String getmTime = sdf.format(new Date());
                pbocOptionAttribute.setTransTime(getmTime);//本地日期时间
                String tek2 = BusinessConfig.getInstance().getTEK2_TEXT();
                // TEK2_TEXT is the last field parsed in signNew, so a work-key import must come
                // before an IC read.
                pbocOptionAttribute.setTEK2_TEXT(ByteUtils.str2Bcd(tek2));
                // The amount comes from the current trade and is converted by getAmountFen.
                pbocOptionAttribute.setAuthAccount(BusinessDealUtil.getAmountFen(JlDeviceEngine.getInstance().getTradeBean().getAmount()));//授权金额
                pbocOptionAttribute.setTradeType(0x00);  //消费交易类型
                // The request is sent from a separate thread instead of the callback's thread; the
                // answer arrives in onReceivePbocStartOption.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        requestCard.requestPbocStartOption(pbocOptionAttribute);
                    }
                }).start();
            }
        } else if (powerOnICCardBean.getState() == 0x02) {
            onReadCardError("读卡失败");
        } else if (powerOnICCardBean.getState() == 0x03) {
            onReadCardError("上电失败");
        }
    }


    /**
     * Loads the TDK with its check value as the single working key; the MAK is not sent to the
     * device and is used only in software by calMacAndSign.
     */
    private void requestUpdateWorkingKey() {
        WorkingKeys.WorkingKey workingKey[] = new WorkingKeys.WorkingKey[1];

        String tdk = BusinessConfig.getInstance().getTDK();
        String tdkcv = BusinessConfig.getInstance().getTDK_CV();
        byte[] tdkBytes = ByteUtils.str2Bcd(tdk);
        byte[] tdkcvBytes = ByteUtils.str2Bcd(tdkcv);
        workingKey[0] = new WorkingKeys.WorkingKey(3, 0, tdkBytes, tdkcvBytes);

        keyInterface.requestUpdateWorkingKey(0, 1, workingKey);
    }

    /**
     * Shared by both key phases. Failure fails the pending work-key load when in the work phase,
     * and any pending main-key load. Success finishes the main-key load, or in the work phase
     * moves on to the TDK.
     */
    @Override
    public void onReceiveUpdateMasterKey(int arg0) {
        if (arg0 != 0) {
            if (loadKeyType == LOAD_WORK_KEY && workKeyEmitter != null) {
                workKeyEmitter.onError(new JLException("初始化环境签到失败"));
                workKeyEmitter = null;
            }
            if (mainkeyEmitter != null) {
                mainkeyEmitter.onError(new JLException("初始化环境失败"));
                mainkeyEmitter = null;
            }
        } else {
            if (loadKeyType == LOAD_MIAN_KEY) {
                LogUtil.d("主密钥更新成功:" + loadKeyType);
                // A new master key clears the work-key-loaded flag.
                BusinessConfig.getInstance().setLoadWorkKeySucc(false);
                if (mainkeyEmitter != null) {
                    mainkeyEmitter.onNext(true);
                    mainkeyEmitter = null;
                }
            }
            if (loadKeyType == LOAD_WORK_KEY) {
                LogUtil.d("开始更新工作密钥:");
                requestUpdateWorkingKey();
            }
        }
    }

    /**
     * 请求更新工作密钥的结果。
     *
     * @param arg0 （成功或失败）
     */
    @Override
    public void onReceiveUpdateWorkingKey(int arg0) {
        // Final step of importWorkKey: success sets the work-key-loaded flag and finishes
        // workKeyEmitter; failure fails it.
        if (arg0 != 0) {
            if (workKeyEmitter != null) {
                workKeyEmitter.onError(new JLException("初始化环境签到失败"));
                workKeyEmitter = null;
            }

        } else {
            BusinessConfig.getInstance().setLoadWorkKeySucc(true);
            if (workKeyEmitter != null) {
                workKeyEmitter.onNext(true);
                workKeyEmitter = null;
            }

        }
    }

    /**
     * 签到：解析工作密钥并灌装
     */
    private void signNew(WorkKeyResponse bean) throws Exception {
        String input_key = ByteUtils.bcd2Str(Base64.decode(bean.getWork_key(), Base64.DEFAULT));
        int tmp_len;
        int pre;
        int len = 2;

        // Integer.parseInt and substring throw on short or non-hex input; importWorkKey turns that
        // into a key-format error.
        tmp_len = Integer.parseInt("" + input_key.substring(0, len), 16);
        String AES_STR = input_key.substring(len, len + tmp_len * 2);
        BusinessConfig.getInstance().setAES_STR(AES_STR);

        pre = len + tmp_len * 2;
        tmp_len = Integer.parseInt(input_key.substring(pre, pre + len), 16);
        pre = pre + len;
        String MAK = input_key.substring(pre, pre + tmp_len * 2);
        pre = pre + tmp_len * 2;
        String MAK_CV = input_key.substring(pre, pre + 8);

        BusinessConfig.getInstance().setMAK(MAK);
        BusinessConfig.getInstance().setMAK_CV(MAK_CV);

        pre = pre + 8;
        tmp_len = Integer.parseInt(input_key.substring(pre, pre + len), 16);
        pre = pre + len;
        String TDK = input_key.substring(pre, pre + tmp_len * 2);
        pre = pre + tmp_len * 2;
        String TDK_CV = input_key.substring(pre, pre + 8);

        BusinessConfig.getInstance().setTDK(TDK);
        BusinessConfig.getInstance().setTDK_CV(TDK_CV);

        pre = pre + 8;
        tmp_len = Integer.parseInt(input_key.substring(pre, pre + len), 16);
        pre = pre + len;
        String TEK2 = input_key.substring(pre, pre + tmp_len * 2);
        pre = pre + tmp_len * 2;
        String TEK2_CV = input_key.substring(pre, pre + 8);
        pre = pre + 8;
        tmp_len = Integer.parseInt(input_key.substring(pre, pre + len), 16);
        pre = pre + len;
        String temp_rand2 = input_key.substring(pre, pre + tmp_len * 2);

        BusinessConfig.getInstance().setTEK2(TEK2);
        BusinessConfig.getInstance().setTEK2_CV(TEK2_CV);
        BusinessConfig.getInstance().setTEK2_TEXT(temp_rand2);

        // Switches the phase before the request so the master-key callback goes on to the TDK
        // instead of finishing as a main-key load.
        loadKeyType = LOAD_WORK_KEY;
        byte[] encMasterKey2 = ByteUtils.str2Bcd(BusinessConfig.getInstance().getTEK2());
        byte[] kenMasterVerfy2 = ByteUtils.str2Bcd(BusinessConfig.getInstance().getTEK2_CV());
        // Key index 2 loads TEK2 here, while importMainKey uses index 1 for TEK1.
        keyInterface.requestUpdateEncMasterKey(2, 0, 0, 0, encMasterKey2, kenMasterVerfy2);

    }

    /**
     * Confirms the card number to the device without showing it to the user.
     */
    @Override
    public void onConfirmCardNo(String s) {
        requestCard.onSetConfirmCardNoResponse(true);
    }

    /**
     * Called by the device during the IC exchange to ask for a PIN; opens the dialog in IC mode,
     * and any exception fails the read.
     */
    @Override
    public void onCardHolderInputPin(boolean arg0, int arg1) {
        try {
            if (onReadCardListener != null) {
                onReadCardListener.onInputPin();
            }
            shwoPwdDialog(true);
            onReceiveShowMultiLine(true);
        } catch (Exception e) {
            onReadCardError("输密异常");
        }

    }

    /**
     * IC卡上电：检测电池电量。
     *
     * @param iccardState 电池电量状态，0为正常
     */
    @Override
    public void onReceiveBatteryState(int iccardState) {
        // Only state 0 moves the IC flow on to power-on; any other value ends the read with the
        // battery message.
        if (iccardState != 0) {
            onReadCardError("电量不足,请更换电池");
        } else {
            Log.e("cardInfo", "IC卡");
            requestCard.requestPowerOnIcc(0, 0, 1);
        }
    }

    /**
     * 向设备请求灌装密钥的结果。
     *
     * @param arg0 （成功或者失败）
     */
    @Override
    public void onReceiveLoadEncryptMKey(int arg0) {
        // Also handles key-load results. Failure fails only a pending main-key load. Success
        // finishes the main-key load or, in the work phase, loads the TDK.
        if (arg0 != 0) {
            if (mainkeyEmitter != null) {
                mainkeyEmitter.onError(new JLException("初始化环境失败"));
                mainkeyEmitter = null;
            }
        } else {
            if (loadKeyType == LOAD_MIAN_KEY) {
                if (mainkeyEmitter != null) {
                    mainkeyEmitter.onNext(true);
                    mainkeyEmitter = null;
                }
            } else if (loadKeyType == LOAD_WORK_KEY) {
                //灌工作密钥
                requestUpdateWorkingKey();
            }
        }
    }

    /**
     * From here to the end the callbacks have empty bodies, so the device events they carry are
     * ignored.
     */
    @Override
    public void onCertVerify(String cert, String sign) {

    }

    @Override
    public void onInputKey(byte arg0) {

    }

    @Override
    public void onPinPress(byte arg0) {

    }

    @Override
    public void onReceiveAppointInputAmount(ResultInputAmount resultInputAmount) {

    }

    @Override
    public void onReceiveCalculationMAC(ResultCalculationMAC resultCalculationMAC) {

    }

    @Override
    public void onReceiveCardHolderInputPin(boolean arg0, int arg1) {

    }

    @Override
    public void onReceiveCheckKeyResult(CheckKeyResult checkKeyResult) {

    }

    @Override
    public void onReceiveCheckMAC(int arg0) {

    }

    @Override
    public void onReceiveCloseCheckCard(int arg0) {

    }

    @Override
    public void onReceiveDataEncryptionAndDecrypt(Result1LLVar result1LLVar) {

    }

    @Override
    public void onReceiveDesByTmsKey(byte[] bytes) {

    }

    @Override
    public void onReceiveDownLoadFile(int arg0) {

    }

    @Override
    public void onReceiveGetSn(String arg0, String arg1) {

    }

    @Override
    public void onReceiveIccState(byte[] bytes) {

    }

    @Override
    public void onReceivePbocSecondAuthorize(byte[] bytes) {

    }

    @Override
    public void onReceivePbocSetAID(Result1LLVar result1LLVar) {

    }

    @Override
    public void onReceivePbocSetPublicKey(Result1LLVar result1LLVar) {

    }

    @Override
    public void onReceivePbocStartQPBOCOption(byte[] bytes) {

    }

    @Override
    public void onReceivePosDataAndTime(DateTime dateTime) {

    }

    @Override
    public void onReceivePrintMovingPaper() {

    }

    @Override
    public void onReceivePrintSetConcentration(int arg0) {

    }

    @Override
    public void onReceivePrintSetSpacingOfLine(int arg0) {

    }

    @Override
    public void onReceivePrintState(int arg0) {

    }

    @Override
    public void onReceivePrintWriteContent(int arg0) {

    }

    @Override
    public void onReceiveProcess(UpdateProgress updateProgress) {

    }

    /**
     * The reset sent by onResetMPos gets no handling when it completes.
     */
    @Override
    public void onReceiveReset() {

    }

    @Override
    public void onReceiveSendApdu(ApduResult apduResult) {

    }

    @Override
    public void onReceiveSetDefaultDisplay(int arg0) {

    }

    @Override
    public void onReceiveSetMac(byte[] bytes) {

    }

    @Override
    public void onReceiveSetPKCertificate(Result1LLVar result1LLVar) {

    }

    @Override
    public void onReceiveSetPosTerminal(int arg0) {

    }

    @Override
    public void onReceiveSetSn(int arg0) {

    }

    @Override
    public void onReceiveSetWriteBitmapContent(int arg0) {

    }

    @Override
    public void onReceiveSetWriteTextContent(int arg0) {

    }

    /**
     * onCardHolderInputPin calls this directly; with an empty body that call has no effect.
     */
    @Override
    public void onReceiveShowMultiLine(boolean arg0) {

    }

    @Override
    public void onReceiveStartPrint(int arg0) {

    }

    @Override
    public void onReceiveTwentyOneInfo(DeviceTwentyOne deviceTwentyOne) {

    }

    @Override
    public void onReceiveUpdateCore(int arg0) {

    }

    @Override
    public void onReceiveUpdatePosAppAndFirmware(int arg0) {

    }

    @Override
    public void onReceiveUpdatePrivateKey(int arg0) {

    }

    @Override
    public void onReceviePrintInit() {

    }

    /**
     * Any application list the device offers is ignored.
     */
    @Override
    public void onSelApp(List<String> list, boolean arg1) {

    }
}
