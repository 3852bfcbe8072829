/*
 * Drives a card terminal through an IDeviceApi to read the terminal's certificate request, load
 * master and working keys, read a card and compute a MAC and signature. Each result goes to a
 * listener on the Android main thread. Every public operation except stopReadcard starts with the
 * shared transformer, which reattaches this object's delegate on the main thread and then moves
 * the blocking device calls to a new thread. Signing is asynchronous: calMacAndSign parks an
 * emitter in signEmitter, and the delegate's signature callback completes it. Card data and
 * signature results are kept in reused instance fields, not in fresh objects for each call.
 */
package com.renvora.mpos.trade.impl;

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
import com.renvora.mpos.trade.device.CardReader;
import com.renvora.mpos.trade.device.OnReadCardListener;
import com.renvora.mpos.trade.device.PayListener;
import com.renvora.mpos.util.ByteUtils;
import com.renvora.mpos.util.GsonUtil;
import com.renvora.mpos.util.LogUtil;
import com.cylalix.tymposapi.IDeviceApi;
import com.cylalix.tymposapi.IDeviceDelegate;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CardReaderTianyuImpl implements CardReader {
    /**
     * Reused across reads: each successful read overwrites every field from the device map except
     * the mode, which keeps its previous value when the card type code is not one of the three
     * known ones.
     */
    PayCardInfo payCardInfo = new PayCardInfo();
    /**
     * Shared by the two delegate callbacks: the MAC callback stores the MAC here and the signature
     * callback adds the signature and emits this same instance, so a MAC stored before the
     * signature arrives travels with it.
     */
    SignResult mSignResult = new SignResult();
    /**
     * Assigned once in the constructor; stopReadcard is the only method that checks it for null.
     */
    private IDeviceApi deviceApi = null;

    /**
     * Applied at the head of each device pipeline. Subscription happens on the main thread, and
     * init() runs there for every item so the delegate is set before the device is used.
     * Everything after it runs on a fresh thread, which keeps the blocking device calls off the
     * main thread.
     */
    ObservableTransformer<Integer, Integer> observableTransformer = new ObservableTransformer<Integer, Integer>() {
        @Override
        public ObservableSource<Integer> apply(Observable<Integer> upstream) {
            return upstream.subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            init();
                        }
                    })
                    .observeOn(Schedulers.newThread());
        }
    };

    /**
     * Needed because the signature result only comes back through the delegate; without it
     * calMacAndSign would have nothing to complete its emitter.
     */
    private void init() {
        deviceApi.setDelegate(deviceDelegate);
    }

    public CardReaderTianyuImpl() {
        // Only takes the device handle from PosUtils; the delegate is attached later by init() at
        // the start of each operation.
        deviceApi = PosUtils.getTyDeviceApi();
    }



    @Override
    public void readPosCert(final PayListener<String> listener) {
        LogUtil.d("开始读取公钥证书请求文件");
        // The one-second delay runs after the delegate is set and before the certificate request
        // is fetched; an empty result becomes an error passed to listener.onError with code "-1".
        Observable.just(0)
                .compose(observableTransformer)
                .delay(1, TimeUnit.SECONDS)
                .map(integer -> {
                    LogUtil.d("开始获取公钥证书请求文件");
                    String pubCert = deviceApi.getJLPubSrc();
                    LogUtil.d("" + pubCert);
                    if (TextUtils.isEmpty(pubCert)) {
                        throw new Exception("获取公钥证书失败");
                    }
                    // Strips the PEM header, the footer and every remaining newline, so onSucc
                    // receives only the Base64 body of the certificate request on a single line.
                    return pubCert.replace("-----BEGIN CERTIFICATE REQUEST-----\n", "").replace("\n-----END CERTIFICATE REQUEST-----\n", "").replaceAll("\n","");
                }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (listener != null) {
                        listener.onSucc(s);
                    }
                    LogUtil.d("公钥证书请求文件获取成功" + s);
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (listener != null) {
                            listener.onError("-1", throwable.getMessage());
                        }
                        LogUtil.d(throwable.getMessage());
                    }
                });
    }

    /**
     * 灌入主密钥
     */
    @Override
    public void importMainKey(final String json, final PayListener listener) {
        // Parses the JSON, loads the optional public key, then loads the required terminal master
        // key; any failure is wrapped in a JLException so the listener gets its errorCode and
        // message.
        Observable.just(0)
                .compose(observableTransformer)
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
                .map(new Function<TmkAndPkResponse, Boolean>() {
                    @Override
                    public Boolean apply(TmkAndPkResponse tmkAndPkResponse) throws Exception {
                        String pk = tmkAndPkResponse.getPk();
                        // The public key is optional: when it is absent this write is skipped and
                        // the master key is still loaded.
                        if (!TextUtils.isEmpty(pk)) {
                            deviceApi.updateJLPK(pk);
                        }

                        try {
                            // Pauses 200 ms between the public-key and master-key writes; an
                            // interrupt is only printed and the load continues.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        String tmk = tmkAndPkResponse.getTmk();
                        if (TextUtils.isEmpty(tmk)) {
                            throw new Exception("主密钥为空");
                        }
                        // A false return from the device becomes an error, so onSucc is reached
                        // only when the master key write reports true.
                        boolean b = deviceApi.updateJLTMK(tmk);
                        if (!b) {
                            throw new Exception("主密钥灌装失败");
                        }
                        return b;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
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
     * 灌入工作密钥
     */
    @Override
    public void importWorkKey(final String json, final PayListener listener) {
        // Validates the sign-in response, then writes the three working keys on a new thread;
        // listener callbacks return to the main thread.
        Observable.just(0)
                .compose(observableTransformer)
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
                        // Response code "L0" clears the master-key-loaded flag in BusinessConfig
                        // and fails with error code "L0", so the caller can tell this case apart
                        // from other failures.
                        if ("L0".equals(workKeyResponse.getResp_code())) {
                            BusinessConfig.getInstance().setLoadMainKeySucc(false);
                            throw new JLException("L0","主密钥过期，请重试");
                        }
                        if (TextUtils.isEmpty(workKeyResponse.getWork_key())) {
                            throw new JLException("初始化环境失败...");
                        }
                        return workKeyResponse;
                    }
                }).observeOn(Schedulers.newThread())
                .doOnNext(new Consumer<WorkKeyResponse>() {
                    @Override
                    public void accept(WorkKeyResponse workKeyResponse) throws Exception {
                        onUpdateWorkKey(workKeyResponse);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WorkKeyResponse>() {
                    @Override
                    public void accept(WorkKeyResponse workKeyResponse) throws Exception {
                        if (listener != null) {
                            listener.onSucc(null);
                        }
                        LogUtil.d("灌装工作密钥成功");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        JLException jlException = new JLException(throwable);
                        if (listener != null) {
                            listener.onError(jlException.errorCode, jlException.getMessage());
                        }
                        LogUtil.d("灌装工作密钥失败:" + throwable.getMessage());
                    }
                });
    }

    /**
     * 读卡
     */
    @Override
    public void startReadcard(final OnReadCardListener listener) {
        LogUtil.d("开始读卡");
        // The blocking read runs on the transformer's new thread, and the listener receives the
        // shared payCardInfo instance.
        Observable.just(0).compose(observableTransformer)
                .map(new Function<Integer, PayCardInfo>() {
                    @Override
                    public PayCardInfo apply(Integer integer) throws Exception {
                        return startReadcard();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PayCardInfo>() {
                    @Override
                    public void accept(PayCardInfo payCardInfo) throws Exception {
                        LogUtil.d("读卡成功" + String.valueOf(payCardInfo));
                        if (listener != null) {
                            listener.onSucc(payCardInfo);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.d("读卡失败" + throwable.getMessage());
                        // Wraps the throwable to obtain an error code; startReadcard() itself only
                        // throws plain exceptions carrying the generic message.
                        JLException jlException = new JLException(throwable);
                        if (listener != null) {
                            listener.onError(jlException.errorCode, jlException.message);
                        }
                    }
                });
    }

    /**
     * Holds the emitter of the signing request in flight. calMacAndSign sets it, and the
     * delegate's signature callback completes and clears it, so only one signing request is waited
     * on at a time.
     */
    ObservableEmitter<SignResult> signEmitter;

    /**
     * 计算MAC和签名
     */
    @Override
    public void calMacAndSign(final String data, final PayListener<SignResult> listener) {
        // Validates the data, starts the device MAC computation and waits for the delegate to
        // deliver the signature; errors reach listener.onError with code "-1".
        Observable.just(0).compose(observableTransformer)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        LogUtil.d("开始计算签名,待签名数据:" + data);
                        if (TextUtils.isEmpty(data)) {
                            throw new JLException("待签名数据异常");
                        }
                        return data;
                    }
                }).flatMap(new Function<String, ObservableSource<SignResult>>() {
            @Override
            public ObservableSource<SignResult> apply(final String data) throws Exception {
                // The result arrives later through the delegate, not from calculationSign itself.
                // This source completes once the signature has been delivered.
                return Observable.create(new ObservableOnSubscribe<SignResult>() {
                    @Override
                    public void subscribe(ObservableEmitter<SignResult> emitter) throws Exception {
                        // A new request first fails any request still pending with "计算签名失败", so
                        // the older caller gets an error instead of the newer request's signature.
                        if (signEmitter != null && !signEmitter.isDisposed()) {
                            signEmitter.onError(new Exception("计算签名失败"));
                        }
                        signEmitter = emitter;
                        // Observable.create catches an exception from calculationSign and delivers
                        // it as an error. signEmitter then still points at that finished emitter,
                        // which the isDisposed check above skips on the next call.
                        calculationSign(data);
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SignResult>() {
                    @Override
                    public void accept(SignResult signResult) throws Exception {
                        if (listener != null) {
                            listener.onSucc(signResult);
                        }
                        LogUtil.d("签名计算成功:" + signResult.getSign());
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
     * 停止读卡
     */
    @Override
    public void stopReadcard() {
        // Runs confirmTransaction and then cancel on a new thread without the transformer, so the
        // delegate is not reattached; without a device handle it does nothing.
        if (deviceApi == null) return;
        Observable.just(0)
                .observeOn(Schedulers.newThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        deviceApi.confirmTransaction();
                        deviceApi.cancel();
                    }
                });
    }

    /**
     * Synchronous read used by the listener version; it blocks until the device returns a result
     * map.
     */
    public PayCardInfo startReadcard() throws Exception {
        LogUtil.d("开始寻卡");
        try {
            // substring(2) below drops the two century digits, turning the 14-character
            // yyyyMMddHHmmss string into the 12-character yyMMddHHmmss form passed to the device.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            String now = sdf.format(new Date());
            String amount = JlDeviceEngine.getInstance().getTradeBean().getAmount();
            Map<String, String> mapResult = deviceApi.readCard(amount,//amount
                    now.substring(2),
                    (byte) 0x00,// 电子现金标识
                    (byte) 100, //超时时间
                    (byte) 7 //读卡方式
            );

            // "9000" is the only success code. The card number, expiry, IC data, PIN, encrypted
            // tracks and sequence number are copied from the map by key, and a missing key sets
            // that field to null.
            if (mapResult != null && "9000".equals(mapResult.get("errorCode"))) {
                if (payCardInfo == null) {
                    payCardInfo = new PayCardInfo();
                }
                payCardInfo.setCardno(mapResult.get("cardNumber"));
                payCardInfo.setExpiredate(mapResult.get("expiryDate"));
                payCardInfo.setIc55(mapResult.get("icData"));
                payCardInfo.setPins(mapResult.get("pin"));
                payCardInfo.setTrack2(mapResult.get("encTrack2Ex"));
                payCardInfo.setTrack3(mapResult.get("encTrack3Ex"));
                payCardInfo.setCardSerial(mapResult.get("cardSeqNum"));
                String cardType = mapResult.get("cardType");
                // Codes "01", "02" and "00" select chip, contactless and swipe. Any other code
                // leaves the mode from the previous read, and a missing cardType throws a
                // NullPointerException that the catch below turns into the generic failure.
                if (cardType.equals("01")) {
                    payCardInfo.setMode(PayCardMode.ICC);
                } else if (cardType.equals("02")) {
                    payCardInfo.setMode(PayCardMode.RF);
                } else if (cardType.equals("00")) {
                    payCardInfo.setMode(PayCardMode.SWIPE);
                }
                return payCardInfo;
            } else if (mapResult != null && "8004".equals(mapResult.get("errorCode"))) {
                throw new Exception("读卡超时，请稍候重试...");
            } else if (mapResult != null && "0011".equals(mapResult.get("errorCode"))) {
                throw new Exception("读卡取消");
            } else {
                throw new Exception("读卡失败，请稍候重试...");
            }
        } catch (Exception e) {
            // Every exception is rethrown with the generic "读卡失败" message, including the timeout
            // and cancel ones just above, so callers never see those specific texts.
            throw new Exception("读卡失败，请稍候重试...");
        }
    }

    /**
     * 签到时更新工作密钥
     */
    public void onUpdateWorkKey(WorkKeyResponse workKeyResponse) throws Exception {
        // Decodes the Base64 work key, converts it with bcd2Str and slices the string into three
        // 40-character keys: characters 0–39 are the PIN key, 40–79 the MAC key and 80–119 the
        // second MAC key.
        try {
            byte[] encryWorkKey = Base64.decode(workKeyResponse.getWork_key(), Base64.DEFAULT);
            String workkey = ByteUtils.bcd2Str(encryWorkKey);
            String pinKey = workkey.substring(0, 40);
            String macKey = workkey.substring(40, 80);
            String macKey1 = workkey.substring(80, 120);
            // The device takes the keys in the order second MAC key, PIN key, MAC key and returns
            // one flag per key.
            boolean[] resultes = deviceApi.updateWorkingKey(macKey1, pinKey, macKey);

            boolean flag = true;
            // Any false flag fails the sign-in. An empty array leaves flag true and passes, while
            // a null array throws and is caught below.
            for (boolean result : resultes) {
                if (!result) {
                    flag = false;
                    break;
                }
            }
            if (!flag) {
                throw new Exception("密钥格式不对，签到失败");
            }

        } catch (Exception e) {
            // Every failure is reported with the same key-format message, including a string
            // shorter than 120 characters that makes substring throw.
            throw new Exception("密钥格式不对，签到失败");
        }
    }

    /**
     * Receives the device callbacks; only the MAC and signature callbacks act, and all the others
     * ignore their events.
     */
    public IDeviceDelegate deviceDelegate = new IDeviceDelegate() {

        @Override
        public void onWaitingcard() {

        }

        @Override
        public void onReadCard(HashMap arg0) {

        }

        @Override
        public void onReadCardData(HashMap arg0) {

        }

        @Override
        public void onUpdateWorkingKey(boolean[] arg0) {

        }

        @Override
        public void onGetSignData(byte[] signature) {
            //获取签名
            if (mSignResult == null) {
                mSignResult = new SignResult();
            }
            // NO_WRAP keeps the Base64 signature on one line with no trailing newline.
            String sign = android.util.Base64.encodeToString(signature, android.util.Base64.NO_WRAP);
            mSignResult.setSign(sign);
            // Emits and completes only when a signing request is waiting; otherwise the signature
            // is only stored in mSignResult. Clearing the field afterward lets the next
            // calMacAndSign start without failing a finished request.
            if (signEmitter != null) {
                signEmitter.onNext(mSignResult);
                signEmitter.onComplete();
                signEmitter = null;
            }
        }

        @Override
        public void onGetMacWithMKIndex(byte[] result) {
            // Stores the MAC in the shared result without emitting; it reaches the listener only
            // when onGetSignData later emits the same object.
            if (mSignResult == null) {
                mSignResult = new SignResult();
            }
            String mac = android.util.Base64.encodeToString(result, android.util.Base64.NO_WRAP);
            mSignResult.setMac(mac);
        }

        @Override
        public void onHandleError(HashMap arg0) {

        }

        @Override
        public void onGetPinBlock(HashMap arg0) {

        }

        @Override
        public void onDownGradeTransaction(HashMap arg0) {

        }

        @Override
        public void onDisconnectedDevice(boolean arg0) {

        }

        @Override
        public void onConnectedDevice(boolean arg0) {

        }
    };

    //获取MAC
    private void calculationSign(String data) throws Exception {
        try {
            // Uses master key index 0 and sends the data as ASCII bytes; the results come back
            // through onGetMacWithMKIndex and onGetSignData, not as a return value.
            int keyID = 0;
            deviceApi.getMacWithMKIndex(keyID, ByteUtils.string2ASCIIByteArray(data));
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
            // Logs the device's original message, then replaces it with the generic signing
            // failure that calMacAndSign's error consumer passes on.
            throw new Exception("计算签名失败");
        }
    }
}
