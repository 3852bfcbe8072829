/*
 * Drives a card reader through one shared `smit` object. Each public operation starts an RxJava
 * chain that reinstalls smitListener, stores an ObservableEmitter in a field, and sends a numbered
 * command through smit.exec or smit.updateWorkingKey. smitListener.onResponse dispatches each
 * device reply by message type to a handler, which parses the JSON, then completes or fails the
 * stored emitter; that emitter in turn reaches the caller's PayListener or OnReadCardListener. A
 * card read is a chain of three replies: device info, then card search, then PIN entry, with
 * payCardInfo filled along the way. A disconnect or device error fails every emitter still
 * pending.
 */
package com.renvora.mpos.trade.impl;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Base64;

import com.renvora.mpos.bean.response.TmkAndPkResponse;
import com.renvora.mpos.bean.response.WorkKeyResponse;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.moduleimpl.pay.PosUtils;
import com.renvora.mpos.moduleimpl.pay.payutil.BusinessConfig;
import com.renvora.mpos.trade.JlDeviceEngine;
import com.renvora.mpos.trade.PayCardInfo;
import com.renvora.mpos.trade.PayCardMode;
import com.renvora.mpos.trade.SignResult;
import com.renvora.mpos.trade.TradeBean;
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
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import smit.app.lib.Smit;

/**
 * 基于 Smit SDK 的刷卡盒子实现
 */

public class CardReaderGwImpl implements CardReader {
    /**
     * Pending work key import. handleWorkkeyResult completes or fails it, and onUpdateWorkKey and
     * onKeyOrSignError can also fail it.
     */
    ObservableEmitter<Boolean> workKeyEmitter;
    /**
     * Pending card read, set inside startReadcard's chain. onReadCardError sets it to null once it
     * has failed, so one read fails at most once.
     */
    private ObservableEmitter<PayCardInfo> cardEmitter;
    /**
     * Comes from PosUtils in the constructor, and init fetches it again if it is null.
     */
    private Smit smit;
    /**
     * Pending master key import. handleMainKeyResult completes it; onUpdateTmWithPk and
     * onKeyOrSignError can also fail it.
     */
    ObservableEmitter<Boolean> mainkeyEmitter;
    /**
     * Card data collected from both the card search reply and the PIN reply of one read.
     * startReadcard replaces it with a new object for each read.
     */
    PayCardInfo payCardInfo = new PayCardInfo();
    /**
     * Listener of the current read. handleReadcard calls its onInputPin, and the field is set to
     * null once the read succeeds or fails.
     */
    OnReadCardListener mListener;
    /**
     * Pending certificate request. handlePubCertKey sets it to null after the first reply, so a
     * later 2561 reply reaches no one.
     */
    ObservableEmitter<String> mPubCerEmitter;
    /**
     * Pending sign request, completed or failed in handlerSignResult and failed in
     * onKeyOrSignError.
     */
    ObservableEmitter<SignResult> signEmitter;


    /**
     * smitListener is a field initializer, so it is already set when this body runs and device
     * replies are routed before any operation starts.
     */
    public CardReaderGwImpl() {
        smit = PosUtils.getSmit();
        smit.setOnSmitListener(smitListener);
    }


    /**
     * Asks the reader for its public key certificate. After init and a one second delay, the chain
     * switches to the main thread, stores the emitter in mPubCerEmitter and sends command 2561.
     * handlePubCertKey then emits the certificate as Base64, which reaches listener.onSucc. Any
     * failure is reported with code "-1" and the exception message.
     */
    @Override
    public void readPosCert(PayListener<String> listener) {

        Observable.just(0)
                .doOnNext(integer -> init())
                .observeOn(Schedulers.newThread())
                .delay(1, TimeUnit.SECONDS)

                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Integer, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Integer integer) throws Exception {
                        // The emitter is kept in a field because the result comes later through
                        // smitListener, not from inside this subscribe.
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                mPubCerEmitter = emitter;
                                LogUtil.d("开始获取公钥证书请求文件");

                                sendCertRequest();

                            }
                        });
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String cert) throws Exception {
                        if (listener != null) {
                            listener.onSucc(cert);
                        }
                        LogUtil.d("公钥证书请求文件获取成功" + cert);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        if (listener != null) {
                            listener.onError("-1", e.getMessage());
                        }

                        LogUtil.d("公钥证书请求文件获取失败" + e.getMessage());
                    }
                });
    }


    /**
     * Runs at the start of every operation. It sets smitListener on smit again, so the replies to
     * the command about to be sent reach this instance's handlers.
     */
    private void init() {
        if (smit == null) {
            smit = PosUtils.getSmit();
        }
        smit.setOnSmitListener(smitListener);
    }

    /**
     * The JSON is parsed into TmkAndPkResponse on the main thread; an empty string or a null parse
     * result fails with a JLException before the device is touched. Then the emitter is stored in
     * mainkeyEmitter and onUpdateTmWithPk sends the key with command 8807. Errors are wrapped in
     * JLException, so listener.onError receives its errorCode and message.
     */
    @Override
    public void importMainKey(String json, PayListener listener) {
        Observable.just(0)
                .doOnNext(integer -> init())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Integer, TmkAndPkResponse>() {
                    @Override
                    public TmkAndPkResponse apply(Integer integer) throws Exception {
                        LogUtil.d("开始灌装主密钥");
                        if (TextUtils.isEmpty(json)) {
                            throw new JLException("主密钥为空，请重试");
                        }
                        TmkAndPkResponse tmkAndPkResponse = GsonUtil.get(json, TmkAndPkResponse.class);
                        if (tmkAndPkResponse == null) {
                            throw new JLException("主密钥格式不正确，请重试");
                        }
                        return tmkAndPkResponse;
                    }
                })
                .flatMap(response -> {
                    // The emitter must be stored before onUpdateTmWithPk runs, because both its
                    // own error paths and handleMainKeyResult report through mainkeyEmitter.
                    return Observable.<Boolean>create(emitter -> {
                        mainkeyEmitter = emitter;
                        onUpdateTmWithPk(response);
                    });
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
                        JLException jlException = new JLException(throwable);
                        if (listener != null) {
                            listener.onError(jlException.errorCode, jlException.getMessage());
                        }
                        LogUtil.d("灌装主密钥失败" + throwable.getMessage());
                    }
                });
    }

    /**
     * Checks the work key reply before anything is sent to the device. An empty JSON, a null parse
     * result, resp_code "L0" or an empty work_key each fail the chain with a JLException.
     * Otherwise onUpdateWorkKey splits the keys and loads them, and the import succeeds only when
     * handleWorkkeyResult emits true.
     */
    @Override
    public void importWorkKey(String json, PayListener listener) {
        Observable.just(0)
                .doOnNext(integer -> init())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Integer, WorkKeyResponse>() {
                    @Override
                    public WorkKeyResponse apply(Integer integer) throws Exception {
                        LogUtil.d("开始灌装工作密钥");
                        if (TextUtils.isEmpty(json)) {
                            throw new JLException("工作密钥为空，请重试");
                        }
                        WorkKeyResponse workKeyResponse = GsonUtil.get(json, WorkKeyResponse.class);
                        if (workKeyResponse == null) {
                            throw new JLException("工作密钥格式不正确，请重试");
                        }
                        // Checked before work_key, so an "L0" reply fails with code "L0" even if
                        // it carries keys. It also marks the master key as not loaded in
                        // BusinessConfig.
                        if ("L0".equals(workKeyResponse.getResp_code())) {
                            BusinessConfig.getInstance().setLoadMainKeySucc(false);
                            throw new JLException("L0", "请更新主密钥");

                        }

                        if (TextUtils.isEmpty(workKeyResponse.getWork_key())) {
                            throw new JLException("初始化环境失败...");
                        }

                        return workKeyResponse;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<WorkKeyResponse, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(WorkKeyResponse workKeyResponse) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                                // workKeyEmitter is completed only from handleWorkkeyResult (8760),
                                // from the error paths of onUpdateWorkKey or by a device error.
                                workKeyEmitter = emitter;
                                // onUpdateWorkKey catches exceptions inside its own try block.
                                // This catch reports any exception it throws outside that block.
                                try {
                                    onUpdateWorkKey(workKeyResponse);
                                } catch (Exception e) {
                                    emitter.onError(new JLException("签到失败,密钥格式错误"));
                                }

                            }
                        });
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                               @Override
                               public void accept(Boolean aBoolean) throws Exception {
                                   if (listener != null) {
                                       listener.onSucc(null);
                                   }
                                   LogUtil.d("国徽灌装工作密钥成功");
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                JLException jlException = new JLException(throwable);
                                if (listener != null) {
                                    listener.onError(jlException.errorCode, jlException.getMessage());
                                }
                                LogUtil.d("国徽灌装工作密钥失败:" + throwable.getMessage());
                            }
                        }
                );
    }


    /**
     * Starts a read. After a one second delay, on the main thread, it sends the device info
     * request 8787. handleDeviceInfo then starts the card search 8803, handleReadcard asks for the
     * PIN with 8756, and handlerInputPin ends the read through onReadCardSucc. The flatMap only
     * stores cardEmitter; the result arrives through those handlers.
     */
    @Override
    public void startReadcard(OnReadCardListener listener) {
        mListener = listener;
        // Each read fills fresh card info, so nothing of an earlier card, read or failed, is sent.
        payCardInfo = new PayCardInfo();
        LogUtil.d("开始读卡");
        Observable.just(0)
                .doOnNext(integer -> init())
                .observeOn(Schedulers.newThread())
                .delay(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(integer -> requestDeviceInfo())
                .flatMap(new Function<Integer, ObservableSource<PayCardInfo>>() {
                    @Override
                    public ObservableSource<PayCardInfo> apply(Integer integer) throws Exception {
                        return Observable.create(emitter -> {
                            cardEmitter = emitter;
                        });
                    }
                })
                .subscribe(new Consumer<PayCardInfo>() {
                    @Override
                    public void accept(PayCardInfo payCardInfo) throws Exception {
                        LogUtil.d("读卡成功");
                        if (listener != null) {
                            listener.onSucc(payCardInfo);
                            // mListener is cleared when the read ends, so handleReadcard of a
                            // later, unrelated reply no longer calls onInputPin on this listener.
                            mListener = null;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.d("读卡失败" + throwable.getMessage());
                        JLException jlException = new JLException(throwable);
                        if (listener != null) {
                            listener.onError(jlException.errorCode, jlException.message);
                            mListener = null;
                        }
                    }
                });

    }

    /**
     * Rejects empty data. Then, on the main thread, it stores signEmitter and sends command 8759
     * through calculationSign. handlerSignResult emits a SignResult with the MAC and signature in
     * Base64. Errors go to listener.onError with code "-1".
     */
    @Override
    public void calMacAndSign(String data, PayListener<SignResult> listener) {

        Observable.just(0)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        LogUtil.d("开始计算签名");
                        if (TextUtils.isEmpty(data)) {
                            throw new JLException("待签名数据一异常");
                        }
                        return data;
                    }
                }).doOnNext(string -> init())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<String, ObservableSource<SignResult>>() {
                    @Override
                    public ObservableSource<SignResult> apply(String signdata) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<SignResult>() {
                            @Override
                            public void subscribe(ObservableEmitter<SignResult> emitter) throws Exception {
                                signEmitter = emitter;
                                // An exception thrown by calculationSign inside this subscribe is
                                // passed by Observable.create to the error consumer below.
                                calculationSign(data);
                            }
                        });
                    }
                })
                .subscribe(new Consumer<SignResult>() {
                    @Override
                    public void accept(SignResult signResult) throws Exception {
                        if (listener != null) {
                            listener.onSucc(signResult);
                        }
                        LogUtil.d("签名计算成功");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        if (listener != null) {
                            listener.onError("-1", "" + throwable.getMessage());
                        }
                        LogUtil.d("签名计算失败:" + throwable.getMessage());
                    }
                });
    }


    /**
     * Only sends the reset command. cardEmitter is left as it is, so a pending read ends only
     * through a later reply, error or disconnect routed by smitListener.
     */
    @Override
    public void stopReadcard() {
        onResetMPos();
    }

    private void sendCertRequest() {
        // The reply comes back under 2561 and is handled by handlePubCertKey.
        smit.exec(2561, null);
    }

    private void requestDeviceInfo() {
        LogUtil.d("请求设备信息...");
        // The reply comes back under 8787 and is handled by handleDeviceInfo, which starts the
        // card search only when the status is "00".
        smit.exec(8787, null);
    }

    /**
     * The single entry point for all device replies. Every operation shares it, so each handler
     * finds its pending request only through the emitter fields.
     */
    Smit.OnSmitListener smitListener = new Smit.OnSmitListener() {
        @Override
        public void onFoundDevice(List<BluetoothDevice> list, BluetoothDevice bluetoothDevice) {

        }

        @Override
        public void onScanFinished(List<BluetoothDevice> list) {

        }

        // msgType is the same number the request used in smit.exec, and o is the reply. Read, sign
        // and PIN replies are cast to String; the other replies are turned into strings with
        // toString. Unknown types are only logged.
        @Override
        public void onResponse(int msgType, Object o) {
            /* 业务相关回调 */
            LogUtil.d("msgType: " + msgType);

            switch (msgType) {
                case 2561:  // 获取公钥证书
                    handlePubCertKey(o);
                    break;
                case 8803: // 读卡
                    handleReadcard((String) o);
                    break;
                case 8807: //下载主密钥
                    handleMainKeyResult(o);

                    break;
                case 8760: // 工作密钥
                    handleWorkkeyResult(o);
                    break;
                case 8759: // 签名
                    handlerSignResult((String) o);
                    break;
                case 8756: // 输入密码
                    handlerInputPin((String) o);
                    break;
                case 8787: // 设备信息
                    handleDeviceInfo(o);
                    break;
            }
        }

        @Override
        public void onDeviceConnected(BluetoothDevice bluetoothDevice) {

        }

        // The read and every pending key or sign request fail with the same message.
        @Override
        public void onDeviceDisconnect(BluetoothDevice bluetoothDevice) {
            // 中断读卡流程
            onReadCardError("蓝牙连接断开");
            onKeyOrSignError("蓝牙连接断开");
        }

        @Override
        public void onError(int errorType, String message) {
            // Any device error fails the card read and any pending key or sign request, whatever
            // its errorType.
            onReadCardError("交易终止");
            onKeyOrSignError("交易终止");

        }
    };

    /**
     * On status "00" with a non-empty MAC, the MAC string's bytes are Base64 encoded directly,
     * while sign_MAC is first converted with hexString2ByteArray. A missing MAC or a status other
     * than "00" marks the work key as not loaded in BusinessConfig and fails the request. Parse
     * errors fail it too, but leave that flag unchanged.
     */
    private void handlerSignResult(String response) {
        try {
            SignResult signResult = new SignResult();
            JSONObject result = new JSONObject(response);
            // optString returns an empty string for a missing status, so a reply without a status
            // takes the failure branch.
            if (result.optString("status").equals("00")) {
                String mac = result.optString("MAC");
                String signHex = result.optString("sign_MAC");
                String signBase64 = Base64.encodeToString(ByteUtils.hexString2ByteArray(signHex), Base64.NO_WRAP);

                if (!TextUtils.isEmpty(mac)) {
                    String base64 = Base64.encodeToString(mac.getBytes(), Base64.NO_WRAP);
                    LogUtil.d("签名处理完成");
                    signResult.setMac(base64);
                    signResult.setSign(signBase64);
                    if (signEmitter != null) {
                        signEmitter.onNext(signResult);
                        signEmitter.onComplete();
                    }
                } else {
                    BusinessConfig.getInstance().setLoadWorkKeySucc(false);

                    if (signEmitter != null) {
                        signEmitter.onError(new Exception("MAC计算失败,请重试"));
                    }
                }

            } else {
                BusinessConfig.getInstance().setLoadWorkKeySucc(false);

                if (signEmitter != null) {
                    signEmitter.onError(new Exception("MAC计算失败，请重新交易"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (signEmitter != null) {
                signEmitter.onError(new Exception("数据解析错误，请重新交易"));
            }

        }
    }

    /**
     * On status "00", stores the PIN block in payCardInfo, or an empty string when psw_len is 0,
     * and completes the read. optInt also gives 0 when psw_len is missing or not a number. Any
     * other status, or a parse error, fails the read.
     */
    private void handlerInputPin(String data) {
        LogUtil.d("收到输密结果");
        try {
            JSONObject dataObject = new JSONObject(data);
            if (dataObject.optString("status").equals("00")) {
                String pinBlock = dataObject.optString("pin_block");
                if (dataObject.optInt("psw_len") == 0) {
                    payCardInfo.setPins("");
                } else {
                    payCardInfo.setPins(pinBlock);

                }
                onReadCardSucc(payCardInfo);
            } else {
                onReadCardError("输入密码错误");
            }
        } catch (Exception e) {
            onReadCardError("输入密码错误 ");
        }
    }

    /**
     * On status "00", copies the trimmed PAN, both tracks, field_data and card_seq_No into
     * payCardInfo when present. card_tag "4" maps to RF, "1" to SWIPE and "2" to ICC; any other or
     * missing tag fails the read before PIN entry. Otherwise it calls mListener.onInputPin and
     * sends the PIN request 8756, whose reply goes to handlerInputPin.
     */
    private void handleReadcard(String response) {
        LogUtil.d("收到寻卡结果");

        try {
            // 解析读卡数据
            JSONObject mInfoJson = new JSONObject(response);
            String status = mInfoJson.optString("status");
            String cardId = null;

            if (status.equals("00")) {
                if (mInfoJson.has("PAN")) {
                    cardId = mInfoJson.optString("PAN");
                    cardId = cardId.trim();

                    payCardInfo.setCardno(cardId);
                }
                if (mInfoJson.has("track2")) {
                    String track2 = mInfoJson.optString("track2");
                    payCardInfo.setTrack2(track2);
                }
                if (mInfoJson.has("track3")) {
                    String track3 = mInfoJson.optString("track3");
                    payCardInfo.setTrack3(track3);
                }
                if (mInfoJson.has("card_tag")) {
                    String pos_entry_md = mInfoJson.optString("card_tag");
                    if ("4".equals(pos_entry_md)) {//RF
                        payCardInfo.setMode(PayCardMode.RF);
                    } else if ("1".equals(pos_entry_md)) {//swip_card
                        payCardInfo.setMode(PayCardMode.SWIPE);
                    } else if ("2".equals(pos_entry_md)) {//EMV
                        payCardInfo.setMode(PayCardMode.ICC);
                    } else {
                        onReadCardError("刷卡方式不支持");
                        return;
                    }
                } else {
                    onReadCardError("刷卡方式不支持");
                    return;
                }

                if (mInfoJson.has("field_data")) {
                    String field55 = mInfoJson
                            .optString("field_data");
                    payCardInfo.setIc55(field55);
                }
                if (mInfoJson.has("card_seq_No")) {
                    String cardSeqNo = mInfoJson
                            .optString("card_seq_No");
                    payCardInfo.setCardSerial(cardSeqNo);
                }

                // Failures in this block are printed and do not end the read through
                // onReadCardError.
                try {

                    if (mListener != null) {
                        mListener.onInputPin();
                    }

                    JSONObject data = new JSONObject();
                    // cardId is still null when the reply had no PAN, and JSONObject.put with a
                    // null value leaves "pan" out of the request.
                    data.put("pan", cardId);
                    data.put("timeout", 20);
                    LogUtil.d("开始输密码...");

                    smit.exec(8756, data.toString());


                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else if ("58".equals(status)) {//58表示不允许降级
                onReadCardError("IC卡不允许降级交易");
            } else {
                onReadCardError("读卡失败");

            }

        } catch (Exception e) {
            onReadCardError("读卡失败");
        }
    }


    /**
     * The reply is marked successful by onNext(true) and then completed, so a later 8760 reply
     * reaches no one.
     */
    private void handleWorkkeyResult(Object o) {
        try {
            // A null reply throws here and is caught below, which fails the import.
            JSONObject jsonObject = new JSONObject(o.toString());
            if ("00".equals(jsonObject.optString("status"))) {
                if (workKeyEmitter != null) {
                    workKeyEmitter.onNext(true);
                    workKeyEmitter.onComplete();
                }
            } else {
                if (workKeyEmitter != null) {
                    workKeyEmitter.onError(new Exception("工作密钥灌装失败"));
                }
            }
        } catch (Exception e) {
            if (workKeyEmitter != null) {
                workKeyEmitter.onError(new Exception("工作密钥灌装失败"));
            }
        }
    }

    /**
     * Uses the same rule as the work key reply: status "00" emits true and completes
     * mainkeyEmitter, and any other status, a null reply or unparsable JSON fails it.
     */
    private void handleMainKeyResult(Object response) {
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            if ("00".equals(jsonObject.optString("status"))) {
                if (mainkeyEmitter != null) {
                    mainkeyEmitter.onNext(true);
                    mainkeyEmitter.onComplete();
                }
            } else {
                if (mainkeyEmitter != null) {
                    mainkeyEmitter.onError(new Exception("主密钥下载失败"));

                }
            }
        } catch (Exception e) {
            if (mainkeyEmitter != null) {
                mainkeyEmitter.onError(new Exception("主密钥失败"));
            }
        }
    }

    /**
     * On status "00", the hex pub_cert is converted with hexString2ByteArray and encoded as Base64
     * with NO_WRAP before it is emitted. Every path sets mPubCerEmitter to null, so each request
     * is answered once.
     */
    private void handlePubCertKey(Object response) {
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            if ("00".equals(jsonObject.optString("status"))) {
                String posCertHex = jsonObject.optString("pub_cert");
                byte[] bytesCert = ByteUtils.hexString2ByteArray(posCertHex);
                String base64CertString = Base64.encodeToString(bytesCert, Base64.NO_WRAP);

                if (mPubCerEmitter != null) {
                    mPubCerEmitter.onNext(base64CertString);
                    mPubCerEmitter = null;
                }

            } else {
                if (mPubCerEmitter != null) {
                    mPubCerEmitter.onError(new Exception("获取证书请求文件失败，请重试"));

                    mPubCerEmitter = null;
                }
            }
        } catch (Exception e) {
            if (mPubCerEmitter != null) {
                mPubCerEmitter.onError(new Exception("获取证书请求文件失败，请重试"));
                mPubCerEmitter = null;

            }
        }
    }


    /**
     * Uses getString instead of optString, so a reply without a status throws JSONException and
     * fails the read rather than being treated as a bad status.
     */
    private void handleDeviceInfo(Object response) {
        LogUtil.d("设备信息:" + response);

        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            String status = jsonObject.getString("status");
            if ("00".equals(status)) {
                // The card search starts only after the device info reply arrives, which is what
                // orders the 8787 and 8803 requests.
                startReadcard();
            } else {
                onReadCardError("获取固件信息失败" + response);
            }
        } catch (Exception e) {

            e.printStackTrace();
            onReadCardError("获取固件信息失败");
        }


    }


    /**
     * After onError the field is set to null, so a disconnect or device error that follows another
     * failure does nothing more to this read.
     */
    private void onReadCardError(String error) {
        if (cardEmitter != null) {
            cardEmitter.onError(new Exception(error));
            cardEmitter = null;
        }
    }

    /**
     * Emitters that have already completed or failed report isDisposed as true in RxJava's create,
     * so they are skipped, even though the fields keep their old emitters.
     */
    private void onKeyOrSignError(String error) {
        if (signEmitter != null && !signEmitter.isDisposed()) {
            signEmitter.onError(new Exception(error));
        }
        if (mainkeyEmitter != null && !mainkeyEmitter.isDisposed()) {
            mainkeyEmitter.onError(new Exception(error));
        }
        if (workKeyEmitter != null && !workKeyEmitter.isDisposed()) {
            workKeyEmitter.onError(new Exception(error));
        }
    }

    /**
     * handlerInputPin is its only caller, so a read succeeds only after the PIN reply.
     */
    private void onReadCardSucc(PayCardInfo cardInfo) {
        LogUtil.d("读卡完成");
        // The given object stays the current card info until the next read starts a fresh one.
        this.payCardInfo = cardInfo;

        if (cardEmitter != null) {
            cardEmitter.onNext(cardInfo);
            cardEmitter.onComplete();
        }
    }


    /**
     * pk is only decoded to check that it is Base64; an invalid value throws
     * IllegalArgumentException, which ends in the "主密钥解析失败" error, and the decoded bytes are not
     * used. After a 200 ms sleep on the calling thread (the main thread when called from
     * importMainKey), a non-empty tmk is sent with index 0 and encrypt_type 2 as command 8807. An
     * empty tmk fails at once.
     */
    public void onUpdateTmWithPk(TmkAndPkResponse tmkAndPkResponse) {
        try {
            String pk = tmkAndPkResponse.getPk();

            if (!TextUtils.isEmpty(pk)) {
                // 校验公钥是否为合法的 Base64
                Base64.decode(pk, Base64.DEFAULT);
            }

            // 下面是更新主密钥流程
            String tmk = tmkAndPkResponse.getTmk();

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(tmk)) {

                JSONObject mParam = new JSONObject();
                try {
                    mParam.put("index", 0);
                    mParam.put("encrypt_type", 2);
                    mParam.put("mainKey", tmk);

                    // The reply comes back under 8807, and handleMainKeyResult completes
                    // mainkeyEmitter.
                    smit.exec(8807, mParam.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                if (mainkeyEmitter != null) {
                    mainkeyEmitter.onError(new Exception("主密钥下载失败"));
                }

            }

        } catch (Exception e) {
            if (mainkeyEmitter != null) {
                mainkeyEmitter.onError(new Exception("主密钥解析失败"));
            }
        }
    }


    /**
     * Sends the card search built by getReadCardJson. The reply goes to handleReadcard.
     * handleDeviceInfo calls this once device info reports "00".
     */
    public void startReadcard() {
        LogUtil.d("开始寻卡");

        String swipeJson = getReadCardJson();
        smit.exec(8803, swipeJson);


    }

    /**
     * work_key is Base64 decoded and converted with bcd2Str. The first 40 characters go to mpk,
     * the next 40 to macK and the next 40 to pinK, and they are passed in the order macK, pinK,
     * mpk. A converted string shorter than 120 characters makes substring throw, and the error
     * reaches workKeyEmitter. On success this method emits nothing; the result waits for the 8760
     * reply.
     */
    public void onUpdateWorkKey(WorkKeyResponse workKeyResponse) {
        String workKeys = workKeyResponse.getWork_key();
        try {
            byte[] decodesWorkekeys = Base64.decode(workKeys, Base64.DEFAULT);
            String work_keys = ByteUtils.bcd2Str(decodesWorkekeys);

            String mpk = work_keys.substring(0, 40);
            String macK = work_keys.substring(40, 80);
            String pinK = work_keys.substring(80, 120);


            smit.updateWorkingKey(macK, pinK, mpk);

        } catch (Exception e) {
            if (workKeyEmitter != null) {
                workKeyEmitter.onError(new Exception("密钥格式不对，签到失败"));
            }
        }
    }


    /**
     * The trade amount is treated as cents: it is divided by 100 and formatted with two decimals
     * in Locale.US. For example, 1234 becomes "12.34" and 5 becomes "0.05". trade_time is the
     * current local time as yyyyMMddHHmmss.
     */
    public String getReadCardJson() {
        JSONObject json = new JSONObject();
        try {
            TradeBean tradeBean = JlDeviceEngine.getInstance().getTradeBean();
            Date date = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            String dateString = format.format(date);
            // The trade bean, time and amount are all computed before the first put. If any of
            // them throws, the exception is printed and the method returns "{}".
            String amount = String.format(Locale.US, "%.02f", Double.valueOf(tradeBean.getAmount()) / 100);
            json.put("trade_id", "112233445566778899112233");//trade_id为交易id，用于pos交易日志记录
            json.put("trade_time", dateString);
            json.put("amount", amount);
            json.put("timeout", 60); // 读卡超时时间
            json.put("trade_type", 0x21); // trade_type交易类型
            json.put("is_encrypt", 1);
            json.put("data_format", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }


    /**
     * Sends command 8786 only when smit is set. onResponse has no case for 8786, so no reply to it
     * is handled here.
     */
    public void onResetMPos() {
        LogUtil.d("停止读卡");
        if (smit == null) {
            return;
        }
        smit.exec(8786, null);
    }


    /**
     * Builds the MAC request from block_data and the fixed mac_mode, block_flag, key_index and
     * mac_system values, then sends it as command 8759, whose reply goes to handlerSignResult. A
     * JSONException from put is only printed. An exception from exec is logged and rethrown as
     * "计算签名失败".
     */
    private void calculationSign(String data) throws Exception {

        try {
            JSONObject cmdJSON = new JSONObject();// 创建json对象
            try {
                cmdJSON.put("block_data", data);
                cmdJSON.put("mac_mode", 2);// mac计算模式
                cmdJSON.put("block_flag", 3);//mac数据包标识
                cmdJSON.put("key_index", 0x12);// mac计算密钥索引
                cmdJSON.put("mac_system", 3);//mac计算系统
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String macData = cmdJSON.toString();
            smit.exec(8759, macData);

        } catch (Exception e) {
            LogUtil.d(e.getMessage());

            throw new Exception("计算签名失败");

        }
    }


}
