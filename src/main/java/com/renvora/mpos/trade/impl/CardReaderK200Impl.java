/*
 * Bridges a callback-driven card reader SDK (reached through APIProxy) to the app's PayListener
 * and OnReadCardListener callbacks using RxJava. Each public request (reading the POS certificate,
 * importing master and working keys, reading a card, computing a MAC signature) sends a command to
 * the device and parks an ObservableEmitter in a field. The matching onReceive callback later
 * emits on, or fails, that emitter. Card reading runs as a chain of callbacks: device info, then
 * card detection, then a PBOC/qPBOC start option for chip and contactless cards or PIN entry for a
 * swipe, ending in onReadCardSucc or onReadCardError. The cardInfo and magCardInfo fields carry
 * data between those callbacks, and initInfo must register this object as the callback before any
 * request is sent.
 */
package com.renvora.mpos.trade.impl;

import android.text.TextUtils;
import android.util.Base64;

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
import com.dorvovan.oaf.card.PbocQPBOCProcessAttribute;
import com.dorvovan.oaf.card.PowerOnICCardBean;
import com.dorvovan.oaf.card.ResultCalculationMAC;
import com.dorvovan.oaf.card.StartPbocOptionAttribute;
import com.dorvovan.oaf.device.DateTime;
import com.dorvovan.oaf.device.DeviceInfo;
import com.dorvovan.oaf.device.MultiLineAttributes;
import com.dorvovan.oaf.device.UpdateProgress;
import com.dorvovan.oaf.key.CheckKeyResult;
import com.dorvovan.oaf.key.DeviceTwentyOne;
import com.dorvovan.oaf.key.Result1LLVar;
import com.dorvovan.oaf.key.WorkingKeys;
import com.dorvovan.oaf.peripheral.ResultInputAmount;
import com.dorvovan.oaf.peripheral.ResultInputPIN;
import com.renvora.mpos.bean.response.TmkAndPkResponse;
import com.renvora.mpos.bean.response.WorkKeyResponse;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.moduleimpl.pay.payutil.BusinessConfig;
import com.renvora.mpos.moduleimpl.pay.payutil.BusinessDealUtil;
import com.renvora.mpos.moduleimpl.pay.payutil.TlvUtil;
import com.renvora.mpos.trade.JlDeviceEngine;
import com.renvora.mpos.trade.PayCardInfo;
import com.renvora.mpos.trade.PayCardMode;
import com.renvora.mpos.trade.SignResult;
import com.renvora.mpos.trade.bean.RequestDealBean;
import com.renvora.mpos.trade.device.CardReader;
import com.renvora.mpos.trade.device.OnReadCardListener;
import com.renvora.mpos.trade.device.PayListener;
import com.renvora.mpos.util.ByteUtils;
import com.renvora.mpos.util.GsonUtil;
import com.renvora.mpos.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**********
 * @description：dorvovan_k200
 *******/
public class CardReaderK200Impl implements CardReader, CallBackDeviceInterface, CallBackCardInterface,
        CallBackPeripheralInterface, CallBackKeyInterface {

    RequestDealBean requestDealBean;


    /**
     * Registers this object with every SDK interface at construction, so key import and signing
     * can send requests without a prior startReadcard.
     */
    public CardReaderK200Impl() {
        initInfo();
    }


    /**
     * Each emitter field is a one-shot slot filled by a request method and consumed by a device
     * callback: a new request overwrites the previous slot, and a callback that finds the slot
     * null does nothing. signEmitter is filled by calMacAndSign and settled by
     * onReceiveCalculationMAC or calculationSign.
     */
    ObservableEmitter<SignResult> signEmitter;
    /**
     * Filled by startReadcard; only onReadCardSucc and onReadCardError touch it, so every step of
     * the read chain reports through those two methods.
     */
    ObservableEmitter<PayCardInfo> cardEmitter;
    /**
     * Filled by importWorkKey; settled by onUpdateWorkKey on a local parsing failure or by
     * onReceiveUpdateWorkingKey with the device's result code.
     */
    ObservableEmitter<Boolean> workKeyEmitter;
    /**
     * Filled by readPosCert and settled only by onReceiveSetPKCertificate.
     */
    ObservableEmitter<String> mPubCerEmitter;
    /**
     * Filled by importMainKey; failed directly by onUpdateTmWithPk when no tmk is present,
     * otherwise settled by onReceiveUpdateMasterKey.
     */
    private ObservableEmitter<Boolean> mainkeyEmitter;

    /**
     * Handles are replaced by initInfo and re-fetched with a null callback by unregisterInfo;
     * keyInterface is set only in initInfo and is not re-fetched by unregisterInfo.
     */
    private RequestCardInterface requestCard;
    private RequestDeviceInterface requestDeviceInfo;  //设备请求
    private RequestPeripheralInterface requestPeripheral;   //其它请求

    private RequestKeyInterface keyInterface;
    /**
     * Kept so onReceiveAppointInputPIN can build the swipe result from the card number and tracks
     * seen at detection time.
     */
    private MagCardInfo magCardInfo;
    /**
     * Shared result object: onReceiveCheckCard sets its mode, getPayCardInfo overwrites its other
     * fields, and initInfo does not recreate it, so successive reads emit the same instance.
     */
    PayCardInfo cardInfo = new PayCardInfo();

    @Override
    public void readPosCert(PayListener<String> listener) {
        // The certificate request goes out in doOnNext; flatMap then parks mPubCerEmitter, and the
        // Base64 certificate arrives later through onReceiveSetPKCertificate. Failures reach the
        // listener with the fixed code "-1".
        Observable.just(0)
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Mode 1 with no payload; the bytes in the reply's variable field become
                        // the certificate string. onUpdateTmWithPk uses the same call with mode 0
                        // and a decoded key.
                        keyInterface.requestSetPKCertificate(1,
                                null);
                    }
                })
                .flatMap(new Function<Integer, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Integer integer) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                mPubCerEmitter = emitter;
                            }
                        });
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (listener != null)
                            listener.onSucc(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (listener != null)
                            listener.onError("-1", throwable.getMessage());
                    }
                });
    }

    @Override
    public void importMainKey(String tmkAndPk, PayListener listener) {
        // The map step rejects an empty string or JSON that GsonUtil cannot turn into a
        // TmkAndPkResponse, before any device call. The emitter only ever gets onNext, so the
        // listener's onSucc runs once per successful import.
        Observable.just(0)
                .map(new Function<Integer, TmkAndPkResponse>() {
                    @Override
                    public TmkAndPkResponse apply(Integer integer) throws Exception {
                        LogUtil.d("开始灌装主密钥");
                        if (TextUtils.isEmpty(tmkAndPk)) {
                            throw new JLException("主密钥不能为空");
                        }
                        TmkAndPkResponse main = GsonUtil.get(tmkAndPk, TmkAndPkResponse.class);
                        if (main == null) {
                            throw new JLException("主密钥格式不正确");
                        }
                        return main;
                    }
                })
                .flatMap(new Function<TmkAndPkResponse, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(TmkAndPkResponse tmkAndPkResponse) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                                // The emitter must be stored before onUpdateTmWithPk runs, because
                                // that method can fail it directly and the device reply looks it
                                // up.
                                mainkeyEmitter = emitter;
                                onUpdateTmWithPk(tmkAndPkResponse);
                            }
                        });
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        LogUtil.d("灌装主密钥成功");
                        if (listener != null)
                            listener.onSucc(null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any throwable, including the JLExceptions thrown above, is wrapped so
                        // the listener always receives an errorCode alongside the message.
                        JLException jlException = new JLException(throwable);
                        if (listener != null)
                            listener.onError(jlException.errorCode, jlException.getMessage());
                        LogUtil.d("灌装主密钥失败" + throwable.getMessage());

                    }
                });
    }

    @Override
    public void importWorkKey(String workKeyAndCheck, PayListener listener) {
        // Checks run in order: empty input, unparsable JSON, a resp_code of "L0", then an empty
        // work_key; only a response that passes all four reaches onUpdateWorkKey and the device.
        Observable.just(0)
                .map(new Function<Integer, WorkKeyResponse>() {
                    @Override
                    public WorkKeyResponse apply(Integer integer) throws Exception {
                        LogUtil.d("开始灌装工作密钥");
                        if (TextUtils.isEmpty(workKeyAndCheck)) {
                            throw new JLException("工作密钥不能为空");
                        }
                        WorkKeyResponse workKeyResponse = GsonUtil.get(workKeyAndCheck, WorkKeyResponse.class);
                        if (workKeyResponse == null) {
                            throw new JLException("工作密钥格式不正确");
                        }
                        if ("L0".equals(workKeyResponse.getResp_code())) {
                            //返回L0时视为主密钥没装成功
                            BusinessConfig.getInstance().setLoadMainKeySucc(false);
                            // "L0" is passed as the error code, so the listener can tell this case
                            // apart from the generic failures thrown by the other checks.
                            throw new JLException("L0", "请更新主密钥");
                        }
                        if (TextUtils.isEmpty(workKeyResponse.getWork_key())) {
                            throw new JLException("初始化环境失败...");
                        }
                        return workKeyResponse;
                    }
                })
                .flatMap(new Function<WorkKeyResponse, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(WorkKeyResponse workKeyResponse) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                                workKeyEmitter = emitter;
                                onUpdateWorkKey(workKeyResponse);
                            }
                        });
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (listener != null)
                            listener.onSucc(null);
                        LogUtil.d("灌装工作密钥成功");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        JLException jlException = new JLException(throwable);
                        if (listener != null)
                            listener.onError(jlException.errorCode, jlException.getMessage());
                        LogUtil.d("灌装工作密钥失败:" + throwable.getMessage());
                    }
                });

    }

    OnReadCardListener onReadCardListener;

    @Override
    public void startReadcard(OnReadCardListener listener) {
        // The listener is stored so onReceiveCheckCard can call onInputPin mid-flow. initInfo
        // re-registers the callbacks that a previous read's doFinally unregistered.
        onReadCardListener = listener;
        initInfo();
        // The request in doOnNext starts the chain: onReceiveDeviceInfo calls checkCard,
        // onReceiveCheckCard branches by card type, and the chip, contactless or PIN reply settles
        // cardEmitter.
        Observable.just(0)
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        LogUtil.d("开始读卡");
                        requestDeviceInfo();
                    }
                })
                .flatMap(new Function<Integer, ObservableSource<PayCardInfo>>() {
                    @Override
                    public ObservableSource<PayCardInfo> apply(Integer integer) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<PayCardInfo>() {
                            @Override
                            public void subscribe(ObservableEmitter<PayCardInfo> emitter) throws Exception {
                                cardEmitter = emitter;
                            }
                        });
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        onResetMPos();
                        unregisterInfo();
                    }
                })
                .subscribe(new Consumer<PayCardInfo>() {
                    @Override
                    public void accept(PayCardInfo cardInfo) throws Exception {
                        if (listener != null) {
                            listener.onSucc(cardInfo);
                            onReadCardListener = null;
                        }
                        LogUtil.d("读卡成功" + cardInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Uses the public message field of the wrapped exception, which carries
                        // the text passed to onReadCardError.
                        JLException jlException = new JLException(throwable);
                        if (listener != null) {
                            listener.onError(jlException.errorCode, jlException.message);
                            onReadCardListener = null;
                        }
                    }
                });
    }

    @Override
    public void calMacAndSign(String tdata, PayListener<SignResult> listener) {
        // Empty data fails in map without contacting the device. The result comes from
        // onReceiveCalculationMAC through signEmitter, which gets onNext but never onComplete.
        Observable.just(0)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        LogUtil.d("开始计算签名,待签名数据:" + tdata);
                        if (TextUtils.isEmpty(tdata)) {
                            throw new JLException("待签名数据一异常");
                        }
                        return tdata;
                    }
                })
                .observeOn(Schedulers.newThread())
                .flatMap(new Function<String, ObservableSource<SignResult>>() {
                    @Override
                    public ObservableSource<SignResult> apply(String s) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<SignResult>() {
                            @Override
                            public void subscribe(ObservableEmitter<SignResult> emitter) throws Exception {
                                signEmitter = emitter;
                                calculationSign(tdata);
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SignResult>() {
                    @Override
                    public void accept(SignResult signResult) throws Exception {
                        if (listener != null)
                            listener.onSucc(signResult);
                        LogUtil.d("签名计算成功:" + signResult.getSign());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (listener != null)
                            listener.onError("-1", "" + throwable.getMessage());
                        LogUtil.d("签名计算失败:" + throwable.getMessage());
                    }
                });
    }

    @Override
    public void stopReadcard() {
        // Does not touch cardEmitter, so a pending startReadcard subscription is neither completed
        // nor failed by this call.
        unregisterInfo();
        onResetMPos();
    }

    private void onReadCardError(String msg) {
        // Clearing the slot makes the first error of a read the only one delivered; later errors
        // in the same chain find it null.
        if (cardEmitter != null) {
            cardEmitter.onError(new Exception(msg));
            cardEmitter = null;
        }
    }

    private void onReadCardSucc(PayCardInfo payCardInfo) {
        // The slot is not cleared here, but once the emitter has completed, RxJava's create
        // emitter ignores further onNext or onError calls.
        if (cardEmitter != null) {
            cardEmitter.onNext(payCardInfo);
            cardEmitter.onComplete();
        }
    }

    /**
     * The firmware update and reset callbacks are required by CallBackDeviceInterface and do
     * nothing here.
     */
    @Override
    public void onReceiveReset() {

    }

    @Override
    public void onReceiveUpdateCore(int i) {

    }

    @Override
    public void onReceiveUpdatePosAppAndFirmware(int i) {

    }

    @Override
    public void onReceiveProcess(UpdateProgress updateProgress) {

    }

    @Override
    public void onReceiveDeviceInfo(DeviceInfo deviceInfo) {
        // A null reply or an empty serial number fails the read; apart from that, none of the
        // version fields read here affect the flow.
        if (deviceInfo == null) {
            onReadCardError("读卡失败");
            return;
        }
        try {
            String appVersion = deviceInfo.getAppVersion();
            String firmwareVersion = deviceInfo.getFirmwareVersion();
            String bootloaderVersion = deviceInfo.getBootVersion();
            String sn = deviceInfo.getSn();
            if (TextUtils.isEmpty(sn)) {
                onReadCardError("读取固件数据失败");
                return;
            }
        } catch (Exception e) {
            onReadCardError("读取数据失败");
            return;
        }
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            LogUtil.d(e.getMessage());
        }
        try {
            // Card detection starts only after device info has arrived, and any exception thrown
            // while sending it fails the read.
            checkCard();
        } catch (Exception e) {
            onReadCardError("读卡失败");
        }
    }

    @Override
    public void onSelApp(List<String> list, boolean b) {

    }

    @Override
    public void onReceiveIccState(byte[] bytes) {
        // Any ICC state report, whatever its bytes, triggers a power-on request; the reply arrives
        // in onReceivePower.
        requestCard.requestPowerOnIcc(4, 0, 1);
    }   //电源上电


    @Override
    public void onReceivePower(PowerOnICCardBean powerOnICCardBean) {
        // Sends a fixed APDU 300 ms after power-on, and its reply goes to onReceiveSendApdu. The
        // finally block closes card checking after 500 ms even when sending threw, and the
        // exception itself is dropped.
        try {
            String apduStr = "805C000204";
            byte[] apdu = ByteUtils.hexStr2Bytes(apduStr);
            Thread.sleep(300);
            requestCard.requestSendApdu(5, apdu, apdu.length);
        } catch (Exception e) {
        } finally {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            requestCard.requestCloseCheckCard(4);
        }
    }
    public void onResetMPos() {
        // Waits 200 ms before resetting. Any exception, including one from a null handle, is
        // swallowed, because this is called from cleanup and failure paths that must not throw.
        try {
            Thread.sleep(200);
            requestCard.requestReset();
        } catch (Exception e) {
        }
    }
    /**
     * Loads the public key, pauses for 200 ms, then loads the master key. An empty pk or tmk skips
     * that step. With an empty tmk the import fails at once.
     */
    public void onUpdateTmWithPk(TmkAndPkResponse tmkAndPkResponse) {

        String pk = tmkAndPkResponse.getPk();
        if (!TextUtils.isEmpty(pk)) {
            // Base64.decode throws IllegalArgumentException on bad input; since this runs inside
            // Observable.create's subscribe, RxJava turns that into onError and the import fails.
            byte[] pks = Base64.decode(pk, Base64.DEFAULT);
            keyInterface.requestSetPKCertificate(0, pks);
        }

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        String tmk = tmkAndPkResponse.getTmk();
        if (!TextUtils.isEmpty(tmk)) {
            byte[] tmks = Base64.decode(tmk, Base64.DEFAULT);
            // The outcome arrives in onReceiveUpdateMasterKey, which settles mainkeyEmitter.
            keyInterface.requestUpdateMasterKey(0,
                    0, tmks);
        } else if (mainkeyEmitter != null) {
            mainkeyEmitter.onError(new JLException("主密钥不能为空"));
            mainkeyEmitter = null;
        }


    }

    /**
     * The Base64 work key is turned into a string by bcd2Str and cut into three fixed 40-character
     * groups. Example: group 2 is characters 40 to 79, with its key part at 40 to 71 and its check
     * part at 72 to 79. A string shorter than 120 characters makes substring throw, which lands in
     * the catch below.
     */
    public void onUpdateWorkKey(WorkKeyResponse workKeyResponse) {
        String workKey = workKeyResponse.getWork_key();
        try {
            String keyStr = ByteUtils.bcd2Str(Base64.decode(workKey, Base64.DEFAULT));
            // 三组密钥，每组40位：前32位和后8位分别转为BCD
            String key1 = keyStr.substring(0, 40);
            String key2 = keyStr.substring(40, 80);
            String key3 = keyStr.substring(80, 120);
            // Slots 0, 1 and 2 carry key indices 1, 2 and 3; the second constructor argument is 0
            // for all of them.
            WorkingKeys.WorkingKey[] workingKeys = new WorkingKeys.WorkingKey[3];
            if (!key1.equals("")) {
                String keyData = key1.substring(0, 32);
                String checkData = key1.substring(32, 40);
                byte[] keyBytes = ByteUtils.str2Bcd(keyData);
                byte[] checkBytes = ByteUtils.str2Bcd(checkData);
                workingKeys[0] = new WorkingKeys.WorkingKey(1, 0, keyBytes, checkBytes);
            }
            if (!key2.equals("")) {
                String keyData = key2.substring(0, 32);
                String checkData = key2.substring(32, 40);
                byte[] keyBytes = ByteUtils.str2Bcd(keyData);
                byte[] checkBytes = ByteUtils.str2Bcd(checkData);
                workingKeys[1] = new WorkingKeys.WorkingKey(2, 0, keyBytes, checkBytes);
            }
            if (!key3.equals("")) {
                String keyData = key3.substring(0, 32);
                String checkData = key3.substring(32, 40);
                byte[] keyBytes = ByteUtils.str2Bcd(keyData);
                byte[] checkBytes = ByteUtils.str2Bcd(checkData);
                workingKeys[2] = new WorkingKeys.WorkingKey(3, 0, keyBytes, checkBytes);
            }
            // All three keys go out in one request with count 3; the device's result code comes
            // back through onReceiveUpdateWorkingKey.
            keyInterface.requestUpdateWorkingKey(0, 3, workingKeys);
        } catch (Exception e) {
            // Only local parsing failures reach this catch; a device-side failure comes back as a
            // nonzero code in onReceiveUpdateWorkingKey instead.
            if (workKeyEmitter != null) {
                workKeyEmitter.onError(new Exception("密钥格式不对，签到失败"));
                workKeyEmitter = null;
            }
        }
    }

    @Override
    public void onReceiveSetMac(byte[] bytes) {

    }

    @Override
    public void onReceiveCalculationMAC(ResultCalculationMAC macResult) {

        // A null result or a nonzero state fails the signing request. With state 0, sign is the
        // Base64 of the returned text and mac is the Base64 of the MAC bytes. When getMac is null,
        // neither field is set and the empty SignResult is still emitted below.
        SignResult signResult = new SignResult();
        if (macResult == null) {
            if (signEmitter != null) {
                signEmitter.onError(new Exception("计算签名失败，稍后重试"));
                signEmitter = null;
            }

            return;
        }
        try {
            if (macResult.getState() == 0) {
                String mac_2 = Base64.encodeToString(macResult.getText(), Base64.NO_WRAP);
                LogUtil.d("mac_2:" + mac_2);
                if (macResult.getMac() != null) {
                    String mac_string = Base64.encodeToString(macResult.getMac(), Base64.NO_WRAP);
                    LogUtil.d("MAC_STR" + mac_string);
                    LogUtil.d("mac_3:" + mac_string);
                    signResult.setMac(mac_string);
                    signResult.setSign(mac_2);
                }
            } else {
                if (signEmitter != null) {
                    signEmitter.onError(new Exception("计算签名失败，稍后重试"));
                    signEmitter = null;
                }

                return;
            }
        } catch (Exception e) {
            if (signEmitter != null) {
                signEmitter.onError(new Exception("计算签名失败，稍后重试"));
                signEmitter = null;
            }
            onResetMPos();
            return;
        }

        try {
            // The card type is the decimal string stored by onReceiveCheckCard. For type 4
            // (contactless, per onReceiveCheckCard) the PBOC flow is ended before the result goes
            // out, and a non-numeric value throws into the catch.
            long cardType = Long.parseLong(BusinessConfig.getInstance().getCardType());
            if (cardType == 4) {
                requestCard.requestPbocEndOption(0);
            }
            if (signEmitter != null) {
                signEmitter.onNext(signResult);
                signEmitter = null;
            }
        } catch (Exception e) {
            // A parse or device failure resets the reader and fails the signing request.
            if (signEmitter != null) {
                signEmitter.onError(new Exception("计算签名失败，稍后重试"));
                signEmitter = null;
            }
            onResetMPos();
            return;
        }
    }

    @Override
    public void onInputKey(byte data) {

    }

    @Override
    public void onReceiveLoadEncryptMKey(int i) {

    }

    @Override
    public void onReceiveUpdatePrivateKey(int i) {

    }

    @Override
    public void onReceiveGetSn(String s, String s1) {

    }

    @Override
    public void onReceiveSetSn(int i) {

    }

    @Override
    public void onReceivePosDataAndTime(DateTime dateTime) {

    }

    @Override
    public void onReceiveSetPosTerminal(int i) {

    }

    @Override
    public void onReceiveBatteryState(int i) {

    }

    @Override
    public void onReceiveDownLoadFile(int i) {

    }

    @Override
    public void onReceivePbocStartOption(byte[] bytes) {

        // Replies shorter than 8 bytes fail the read. A reply of exactly 8 bytes is treated as a
        // refusal: one fixed code gets the message asking for an inserted card instead of a tap,
        // and any other code gets a plain refusal.
        if (bytes == null) {
            onReadCardError("读卡失败，稍后重试");
            return;
        }
        if (bytes.length < 8) {
            onReadCardError("读卡失败，稍后重试");
            return;
        }
        if (bytes.length == 8) {
            try {
                String code55 = ByteUtils.byteArray2HexString(bytes);
                if ("00000004df750106".equals(code55)) {
                    onReadCardError("挥卡金额受限，请尝试插卡交易");
                } else {
                    onReadCardError("交易拒绝");
                }
            } catch (Exception e) {
                onReadCardError("读卡交易失败");
            }
            return;
        }
        try {
            // Layout: two length bytes, the track 2 bytes, two more length bytes, then the TLV
            // bytes. Example: if lenTk2 is 19, the track occupies bytes 2 to 20, c is 21, the TLV
            // length comes from bytes 21 and 22, and the TLV is copied from byte 23.
            byte aTk2 = bytes[0];
            byte bTk2 = bytes[1];
            int lenTk2 = ByteUtils.bcdByteArray2Int(aTk2, bTk2);
            String tk2 = "";
            if (lenTk2 > 0) {
                byte[] tk2_bt = new byte[lenTk2];
                System.arraycopy(bytes, 2, tk2_bt, 0, lenTk2);
                tk2 = ByteUtils.byteArray2HexString(tk2_bt);
            }


            int c = lenTk2 + 2;
            byte aTlv = bytes[c];
            byte bTlv = bytes[c + 1];
            int lenTlv = ByteUtils.bcdByteArray2Int(aTlv, bTlv);
            // A zero TLV length fails the read.
            if (lenTlv > 0) {
                byte[] tlv_bt = new byte[lenTlv];
                System.arraycopy(bytes, c + 2, tlv_bt, 0, lenTlv);
                String tlv = ByteUtils.byteArray2HexString(tlv_bt);


                // Tag 5a supplies the card number and tag 5f34 the card serial; the df36 value is
                // passed on in the pin position of getPayCardInfo.
                String pvvcvc = TlvUtil.decodingTLV(tlv, "df36");

                String ic_num = TlvUtil.decodingTLV(tlv, "5f34");


                String cardno = TlvUtil.decodingTLV(tlv, "5a");
                // Without tag 5a, the card number is track 2 up to the first 'd'. For example
                // "1234567890123456d25..." gives "1234567890123456". A track with no 'd' makes
                // substring throw, which fails the read in the catch.
                if (TextUtils.isEmpty(cardno)) {
                    cardno = tk2.substring(0, tk2.indexOf("d"));
                }
                if (cardno.contains("f")) {
                    // Removes every 'f' from the number, so for example "123456789012345f" becomes
                    // "123456789012345".
                    cardno = cardno.replaceAll("f", "");
                }
                // Field 55 is rebuilt from the whole TLV, not only from the tags read above.
                String ic55 = TlvUtil.restructuring55(BusinessDealUtil.TLVListToMap(BusinessDealUtil.decodingTLV(tlv)));

                if (TextUtils.isEmpty(pvvcvc)) pvvcvc = "";
                // An empty df36 value, an all-'f' value or "-1" all become an empty string before
                // being stored.
                if (pvvcvc.equals("ffffffffffffffff") || pvvcvc.equals("-1"))
                    pvvcvc = "";
                // Chip and contactless results carry no track 3, so an empty string is passed.
                cardInfo = getPayCardInfo(cardno, pvvcvc, tk2,
                        "", ic55, ic_num);
                onReadCardSucc(cardInfo);
            } else {
                onReadCardError("读卡异常,建议换卡重试");
            }
        } catch (Exception e) {
            onReadCardError("读卡异常,建议换卡重试");
            return;
        }
    }


    @Override
    public void onReceivePbocStartQPBOCOption(byte[] bytes) {
        // Contactless replies use the same layout, so they share one parser and one set of error
        // messages.
        onReceivePbocStartOption(bytes);
    }

    @Override
    public void onReceivePbocSetAID(Result1LLVar result1LLVar) {

    }

    @Override
    public void onReceivePbocSetPublicKey(Result1LLVar result1LLVar) {

    }

    @Override
    public void onCardHolderInputPin(boolean b, int i) {

    }

    @Override
    public void onCertVerify(String s, String s1) {

    }

    @Override
    public void onReceivePbocSecondAuthorize(byte[] bytes) {

    }

    @Override
    public void onConfirmCardNo(String pan) {
        // The card number is confirmed without looking at pan.
        requestCard.onSetConfirmCardNoResponse(true);
    }

    @Override
    public void onReceiveSetDefaultDisplay(int i) {

    }

    @Override
    public void onReceiveSendApdu(ApduResult apduResult) {
        // Only a non-empty APDU response lets the read continue; an empty one fails it, and a null
        // result is ignored.
        if (apduResult != null) {
            byte byteArrayRecvApdu[] = apduResult.getRespondData();
            if (byteArrayRecvApdu.length > 0) {
            } else {
                onReadCardError("读卡失败onReceiveSendApdu");

            }
        }
    }

    @Override
    public void onReceiveDesByTmsKey(byte[] bytes) {

    }

    @Override
    public void onReceiveCheckKeyResult(CheckKeyResult checkKeyResult) {

    }

    @Override
    public void onReceiveTwentyOneInfo(DeviceTwentyOne deviceTwentyOne) {

    }

    @Override
    public void onReceiveSetPKCertificate(Result1LLVar result1LLVar) {
        // A null reply fails the pending certificate request.
        if (result1LLVar == null) {
            if (mPubCerEmitter != null) {
                mPubCerEmitter.onError(new Exception("证书为空.."));
                mPubCerEmitter = null;
            }
            return;
        }
        // On success the emitter is completed and cleared. Empty certificate data emits nothing
        // and leaves the request pending.
        if (result1LLVar.getState() == 0) {
            byte[] publicData = result1LLVar.getVar();
            if (publicData != null && publicData.length > 0) {
                String pubCer = Base64.encodeToString(publicData, Base64.NO_WRAP);
                if (mPubCerEmitter != null) {
                    mPubCerEmitter.onNext(pubCer);
                    mPubCerEmitter.onComplete();
                    mPubCerEmitter = null;
                }
            }
        } else {
            if (mPubCerEmitter != null) {
                // The device's state code is appended to the error message.
                mPubCerEmitter.onError(new Exception("证书请求失败.." + result1LLVar.getState()));
                mPubCerEmitter = null;
            }
        }

    }

    @Override
    public void onReceiveUpdateMasterKey(int i) {
        // A code of 0 emits true, and any other code fails the import with that code in the
        // message.
        if (i == 0) {
            if (mainkeyEmitter != null) {
                mainkeyEmitter.onNext(true);
                mainkeyEmitter = null;
            }
        } else {
            if (mainkeyEmitter != null) {
                mainkeyEmitter.onError(new Exception("主密钥更新失败，错误代码：" + i));
                mainkeyEmitter = null;
            }
        }
    }

    @Override
    public void onReceiveDataEncryptionAndDecrypt(Result1LLVar result1LLVar) {

    }

    @Override
    public void onReceiveUpdateWorkingKey(int i) {
        // A nonzero code fails the request. Zero records success in BusinessConfig before
        // emitting, so the flag is set even when no request is waiting.
        if (i != 0) {
            if (workKeyEmitter != null) {
                workKeyEmitter.onError(new JLException("初始化环境签到失败" + i));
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

    @Override
    public void onReceiveCheckMAC(int i) {

    }


    public void initInfo() {
        // Unregisters first, then registers this object as the callback for the card, device,
        // peripheral and key interfaces.
        unregisterInfo();
        requestCard = APIProxy.getCard(this);
        requestDeviceInfo = APIProxy.getDevice(this);
        requestPeripheral = APIProxy.getPeripheral(this);

        keyInterface = APIProxy.getKey(this);


    }     //注册所有交易所必需的功能


    public void unregisterInfo() {
        try {

            // getKey is not called here, so keyInterface keeps the handle that was obtained with
            // this object as its callback.
            requestCard = APIProxy.getCard(null);
            requestDeviceInfo = APIProxy.getDevice(null);
            requestPeripheral = APIProxy.getPeripheral(null);
        } catch (Exception e) {

        }
    }


    public void requestDeviceInfo() {
        // The reply is delivered to onReceiveDeviceInfo, which continues the read chain.
        if (requestDeviceInfo != null) {
            requestDeviceInfo.requestDeviceInfo();
        }
    }

    public void checkCard() {
        // Shows the two-line prompt, waits 500 ms, then starts card detection with fixed
        // arguments; the result is delivered to onReceiveCheckCard.
        MultiLineAttributes multiLineAttributes = showString("欢迎使用示例收款", "请刷（插）卡:");
        requestDeviceInfo.onShowMultiLine(multiLineAttributes);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            LogUtil.e(e.getMessage());
        }
        requestCard.requestCheckCard(7, 30, 0, 1);

    }

    @Override
    public void onReceiveCloseCheckCard(int i) {

    }

    @Override
    public void onReceiveCheckCard(MagCardInfo magCardInfo) {
        // A null result fails the read. The card type is saved in BusinessConfig so
        // onReceiveCalculationMAC can read it back later. The amount from the trade bean goes to
        // the chip and contactless flows through getAmountFen and to the swipe prompt through
        // formatAmunt.
        if (magCardInfo == null) {
            onReadCardError("读卡失败，稍后重试....");
            return;
        }
        if (cardInfo == null) {
            cardInfo = new PayCardInfo();
        }
        this.magCardInfo = magCardInfo;
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            LogUtil.e(e.getMessage());
        }
        int cardType = magCardInfo.getCardType();

        String amount = JlDeviceEngine.getInstance().getTradeBean().getAmount();

        BusinessConfig.getInstance().setCardType("" + cardType);
        // Type 2 runs the chip flow with mode ICC and tells the listener to expect PIN input. Type
        // 4 runs the contactless flow with mode RF. Both flows reply in onReceivePbocStartOption.
        if (2 == magCardInfo.getCardType()) {
            StartPbocOptionAttribute pboc_StartOption = new StartPbocOptionAttribute();
            pboc_StartOption.setPbocProcess(6);
            pboc_StartOption.setCompulsoryOnlineId(1);
            pboc_StartOption.setAuthAccount(BusinessDealUtil.getAmountFen(amount));
            pboc_StartOption.setTradeType(0);
            cardInfo.setMode(PayCardMode.ICC);
            requestCard.requestPbocStartOption(pboc_StartOption);
            if (onReadCardListener != null)
                onReadCardListener.onInputPin();

        } else if (4 == magCardInfo.getCardType()) {//RF
            PbocQPBOCProcessAttribute pbocQPBOCProcessAttribute = new PbocQPBOCProcessAttribute();
            pbocQPBOCProcessAttribute.setPbocProcess(6);
            pbocQPBOCProcessAttribute.setCompulsoryOnlineId(1);
            pbocQPBOCProcessAttribute.setAuthAccount(BusinessDealUtil.getAmountFen(amount));
            pbocQPBOCProcessAttribute.setTradeType(0);
            cardInfo.setMode(PayCardMode.RF);
            requestCard.requestPbocStartQPBOCOption(pbocQPBOCProcessAttribute);

        } else if (1 == magCardInfo.getCardType()) {
            cardInfo.setMode(PayCardMode.SWIPE);
            MultiLineAttributes multiLineAttributes = show3String("消费金额：", BusinessDealUtil.formatAmunt(amount) + "元", "请输入密码:");

            requestDeviceInfo.onShowMultiLine(multiLineAttributes);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                LogUtil.e(e.getMessage());
            }
            requestPeripheral.requestAppointInputPIN(20, 3, 0, 1, 2,
                    magCardInfo.getCardNumber().trim().getBytes());
        } else if (33 == magCardInfo.getCardType()) {
            onReadCardError("密钥不存在");
        } else {
            onReadCardError("刷卡被取消....");
        }

    }


    /**
     * Builds the welcome prompt for checkCard; show3String builds the three-entry variant used for
     * the swipe PIN prompt.
     */
    public MultiLineAttributes showString(String name, String content) {
        MultiLineAttributes.MultiLineAttribute[] multiLineAttributes = new MultiLineAttributes.MultiLineAttribute[2];
        MultiLineAttributes.MultiLineAttribute multiLineAttribute1 = new MultiLineAttributes.MultiLineAttribute(1, 1, 2, name);
        MultiLineAttributes.MultiLineAttribute multiLineAttribute2 = new MultiLineAttributes.MultiLineAttribute(2, 1, 2, content);
        multiLineAttributes[0] = multiLineAttribute1;
        multiLineAttributes[1] = multiLineAttribute2;

        return new MultiLineAttributes(30, multiLineAttributes);

    }

    public MultiLineAttributes show3String(String name, String amount, String content) {
        MultiLineAttributes.MultiLineAttribute[] multiLineAttributes = new MultiLineAttributes.MultiLineAttribute[3];
        MultiLineAttributes.MultiLineAttribute multiLineAttribute1 = new MultiLineAttributes.MultiLineAttribute(1, 1, 3, name);
        MultiLineAttributes.MultiLineAttribute multiLineAttribute2 = new MultiLineAttributes.MultiLineAttribute(2, 1, 2, amount);
        MultiLineAttributes.MultiLineAttribute multiLineAttribute3 = new MultiLineAttributes.MultiLineAttribute(3, 1, 3, content);

        multiLineAttributes[0] = multiLineAttribute1;
        multiLineAttributes[1] = multiLineAttribute2;
        multiLineAttributes[2] = multiLineAttribute3;

        return new MultiLineAttributes(30, multiLineAttributes);

    }

    /**
     * Re-fetches the card handle with this object as the callback, since a finished read's
     * doFinally leaves requestCard registered with null, and the MAC reply must reach
     * onReceiveCalculationMAC. Any exception fails signEmitter at once.
     */
    private void calculationSign(String data) {
        try {
            requestCard = APIProxy.getCard(this);
            requestCard.requestCalculationMAC(0, 3, 1, data.getBytes());
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            if (signEmitter != null) {
                signEmitter.onError(new Exception("签名失败"));
                signEmitter = null;
            }
        }
    }


    @Override
    public void onReceiveAppointInputPIN(ResultInputPIN resultInputPIN) {
        // A result of 0 stores the hex of the returned PIN data. A result of -1 yields a card with
        // an empty PIN, and any other result is reported as cancelled. All three rely on
        // magCardInfo saved in onReceiveCheckCard, and field 55 and the serial are left empty.
        if (resultInputPIN == null) {
            onReadCardError("交易故障，稍后重试");
            return;
        }

        try {
            if (resultInputPIN.getResult() == 0) {
                String pin = ByteUtils.byteArray2HexString(resultInputPIN.getData());
                cardInfo = getPayCardInfo(magCardInfo.getCardNumber().trim(), pin,
                        magCardInfo.getTrack2(), magCardInfo.getTrack3(), "", "");
                onReadCardSucc(cardInfo);
            } else if (-1 == resultInputPIN.getResult()) {
                // 提供免密操作
                cardInfo = getPayCardInfo(magCardInfo.getCardNumber().trim(), "",
                        magCardInfo.getTrack2(), magCardInfo.getTrack3(), "", "");
                onReadCardSucc(cardInfo);
            } else {
                onReadCardError("交易被取消");
            }
        } catch (Exception e) {
            onReadCardError("交易故障，稍后重试");
            return;
        }

    }

    private PayCardInfo getPayCardInfo(String cardno, String pin,
                                       String track2, String track3,
                                       String ic55, String ic_num) {

        // Overwrites the shared cardInfo and returns that same instance; the mode set earlier in
        // onReceiveCheckCard is kept.
        if (cardInfo == null) {
            cardInfo = new PayCardInfo();
        }
        cardInfo.setCardno(cardno);
        cardInfo.setPins(pin);
        cardInfo.setTrack2(track2);
        cardInfo.setTrack3(track3);
        cardInfo.setIc55(ic55);
        cardInfo.setCardSerial(ic_num);
        return cardInfo;
    }

    /**
     * The amount entry, display, key press and printer callbacks from here to the end of the class
     * are required by the interfaces and do nothing.
     */
    @Override
    public void onReceiveCardHolderInputPin(boolean b, int i) {

    }

    @Override
    public void onReceiveAppointInputAmount(ResultInputAmount resultInputAmount) {

    }

    @Override
    public void onReceiveShowMultiLine(boolean b) {

    }

    @Override
    public void onPinPress(byte b) {

    }

    @Override
    public void onReceiveSetWriteTextContent(int i) {

    }

    @Override
    public void onReceiveSetWriteBitmapContent(int i) {

    }

    @Override
    public void onReceivePrintWriteContent(int i) {

    }

    @Override
    public void onReceivePrintSetSpacingOfLine(int i) {

    }

    @Override
    public void onReceviePrintInit() {

    }

    @Override
    public void onReceivePrintMovingPaper() {

    }

    @Override
    public void onReceivePrintState(int i) {

    }

    @Override
    public void onReceivePrintSetConcentration(int i) {

    }

    @Override
    public void onReceiveStartPrint(int i) {

    }
}
