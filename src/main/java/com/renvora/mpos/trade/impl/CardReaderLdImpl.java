/*
 * Wraps a card-reader SDK object behind the CardReader interface. It covers fetching a certificate
 * request, loading a master key from JSON and loading PIN/MAC/TDK work keys from a Base64
 * response. It also reads a card for the current trade amount, computes a MAC plus RSA signature,
 * and cancels a trade. Each operation seeds an RxJava chain with Observable.just(0) and runs one
 * SDK call inside Observable.create, turning SDK callbacks or boolean results into onNext/onError.
 * Results go to a PayListener or OnReadCardListener, and a null listener is tolerated. The
 * operations share the one reader field and the BusinessConfig singleton flags: loadWorkKeySucc is
 * set only after all three work keys load and is cleared on any MAC/sign failure, while
 * loadMainKeySucc is cleared when the work-key response says L0.
 */
package com.renvora.mpos.trade.impl;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.landicorp.android.mpos.newReader.MposCardInfo;
import com.landicorp.android.mpos.newReader.PublicInterface;
import com.landicorp.mpos.jialian.CalcMacListener_JLP;
import com.landicorp.mpos.jialian.GetPkcs10Listener;
import com.landicorp.mpos.jialian.JiaLianReader;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;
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

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Stateless apart from the reader reference, so each public method starts an independent chain,
 * and overlapping calls all drive the same SDK instance.
 */
public class CardReaderLdImpl implements CardReader {

    /**
     * Fetched once at construction; only stopReadcard checks it for null, and the other operations
     * call it directly inside their chains.
     */
    JiaLianReader jiaLianReader;

    public CardReaderLdImpl() {
        jiaLianReader = PosUtils.getJiaLianReader();
    }

    /**
     * The SDK's getPkcs10 runs on a fresh thread, and the result is delivered on the main thread.
     * A non-empty string reaches listener.onSucc. An empty string and the SDK onError path both
     * become the same error message, so the SDK's int code and text are dropped. The listener
     * always receives error code "-1" with that message.
     */
    @Override
    public void readPosCert(final PayListener<String> listener) {
        // subscribeOn(main) only governs emitting the seed value; observeOn(newThread) is what
        // moves the flatMap, and so the blocking SDK call, off the main thread.
        Observable.just(0)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.newThread())
                .flatMap(new Function<Integer, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Integer integer) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                                // The chain never calls onComplete; the subscriber only ever sees
                                // one onNext or one onError from this callback.
                                jiaLianReader.getPkcs10(new GetPkcs10Listener() {
                                    @Override
                                    public void onGetPkcs10Success(String s) {
                                        // Only an empty or null request string is rejected here;
                                        // its content is passed on unchecked.
                                        if (!TextUtils.isEmpty(s)) {
                                            emitter.onNext(s);
                                        } else {
                                            emitter.onError(new Exception("获取证书请求文件失败，请重试"));
                                        }
                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        // The SDK's error code i and text s are discarded, so
                                        // every SDK failure looks the same to the caller.
                                        emitter.onError(new Exception("获取证书请求文件失败，请重试"));
                                    }
                                });
                            }
                        });

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (listener != null) {
                            listener.onSucc(s);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable e) throws Exception {
                        if (listener != null) {
                            // The code is fixed at "-1" here, unlike the key-import methods, which
                            // take the code from a JLException.
                            listener.onError("-1", e.getMessage());
                        }
                    }
                });

    }

    /**
     * Parses the JSON on a new thread, loads the tmk field through the SDK's synchronous
     * loadMasterKey, and reports on the main thread. Failures come in three kinds, each with its
     * own message: empty JSON, JSON that Gson turns into null, and an empty tmk or a false result
     * from the SDK. Success calls onSucc(null), so the listener gets no payload.
     */
    @Override
    public void importMainKey(final String json, final PayListener listener) {

        Observable.just(0)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.newThread())
                .map(new Function<Integer, TmkAndPkResponse>() {
                    @Override
                    public TmkAndPkResponse apply(Integer integer) throws Exception {
                        LogUtil.d("开始灌装主密钥");
                        // Checked before parsing, so an empty or null argument never reaches Gson
                        // and produces its own message rather than a format error.
                        if (TextUtils.isEmpty(json)) {
                            throw new JLException("主密钥不能为空");
                        }
                        TmkAndPkResponse body = GsonUtil.get(json, TmkAndPkResponse.class);
                        if (body == null) {
                            throw new JLException("主密钥格式不正确");
                        }
                        return body;
                    }
                })
                .flatMap(new Function<TmkAndPkResponse, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(final TmkAndPkResponse body) throws Exception {

                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                                // An object that parsed but has no tmk value fails here with the
                                // download-failed message, which is separate from the format error
                                // raised in map.
                                if (body != null && !TextUtils.isEmpty(body.getTmk())) {
                                    String mkkey = body.getTmk();
                                    // The second argument is passed as null; the boolean result is
                                    // the only success signal used.
                                    boolean isLoadMkSuccess = jiaLianReader.loadMasterKey(mkkey, null);
                                    if (isLoadMkSuccess) {
                                        emitter.onNext(true);
                                    } else {
                                        emitter.onError(new Exception("主密钥灌装失败"));
                                    }
                                } else {
                                    emitter.onError(new Exception("主密钥下载失败"));
                                }
                            }
                        });

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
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
                    public void accept(Throwable e) throws Exception {
                        // Every throwable, including the JLException thrown in map, is wrapped
                        // again, so the errorCode handed to the listener is whatever the
                        // JLException(Throwable) constructor derives.
                        JLException exception = new JLException(e);
                        if (listener != null) {
                            listener.onError(exception.errorCode, exception.getMessage());
                        }
                        LogUtil.d("灌装主密钥失败" + e.getMessage());
                    }
                });

    }

    /**
     * No subscribeOn or observeOn is used, so validation, the SDK loadKey calls and the listener
     * callbacks all run synchronously on the calling thread before this method returns. The checks
     * run in this order: empty input, unparseable JSON, response code L0, then an empty work_key.
     * Only after all of them pass is onUpdateWorkKey called.
     */
    @Override
    public void importWorkKey(final String response, final PayListener listener) {

        //订阅观察者
        Observable.just(0)
                .map(new Function<Integer, WorkKeyResponse>() {
                    @Override
                    public WorkKeyResponse apply(Integer integer) throws Exception {
                        LogUtil.d("开始灌装工作密钥");

                        if (TextUtils.isEmpty(response)) {
                            throw new JLException("工作密钥不能为空");
                        }
                        WorkKeyResponse workKeyResp = GsonUtil.get(response, WorkKeyResponse.class);
                        if (workKeyResp == null) {
                            throw new JLException("工作密钥格式不正确");
                        }
                        // L0 is tested before work_key is checked, so an L0 response that carries
                        // no key still reports code "L0" and clears the master-key flag instead of
                        // failing with the generic initialisation message.
                        if ("L0".equals(workKeyResp.getResp_code())) {
                            // Clearing this flag records that the stored master key is no longer
                            // accepted, before the exception ends the chain.
                            BusinessConfig.getInstance().setLoadMainKeySucc(false);
                            throw new JLException("L0", "请更新主密钥");
                        }
                        if (TextUtils.isEmpty(workKeyResp.getWork_key())) {
                            throw new JLException("初始化环境失败...");
                        }
                        return workKeyResp;
                    }
                })
                .flatMap(new Function<WorkKeyResponse, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(final WorkKeyResponse workKeyResponse) throws Exception {

                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {

                                // onUpdateWorkKey catches its own exceptions, so this outer catch
                                // only sees failures thrown outside its try block.
                                try {
                                    onUpdateWorkKey(workKeyResponse, emitter);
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
                        LogUtil.d("灌装工作密钥成功");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        JLException exception = new JLException(e);
                        if (listener != null) {
                            listener.onError(exception.errorCode, exception.getMessage());
                        }
                        LogUtil.d("灌装工作密钥失败:" + e.getMessage());
                    }
                });

    }


    /**
     * Only the flatMap and the final callbacks are shifted to the main thread, so readCard is
     * started there, and the result or error reaches the listener on whatever thread the SDK
     * callback uses. A missing or non-numeric amount makes Double.parseDouble throw inside
     * subscribe, and Observable.create routes that to onError and on to listener.onError.
     */
    @Override
    public void startReadcard(OnReadCardListener listener) {

        Observable.just(0)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Integer, ObservableSource<PayCardInfo>>() {
                    @Override
                    public ObservableSource<PayCardInfo> apply(Integer integer) throws Exception {

                        return Observable.create(new ObservableOnSubscribe<PayCardInfo>() {
                            @Override
                            public void subscribe(final ObservableEmitter<PayCardInfo> emitter) throws Exception {

                                // The amount comes from the shared trade bean, so it has to be set
                                // before a read starts.
                                String amout = JlDeviceEngine.getInstance().getTradeBean().getAmount();

                                // The amount string is parsed as a double and cast to int,
                                // dropping any fraction: "100.9" becomes 100.9, then 100. The
                                // other arguments are passed as fixed values.
                                jiaLianReader.readCard(PublicInterface.TradeType.GOODS_AND_SERVER,
                                        (int) Double.parseDouble(amout),
                                        20,
                                        "GOODS_AND_SERVER",
                                        false,
                                        true,
                                        new PublicInterface.ReadCardListener() {

                                            // Every cancel, failure and timeout callback ends the
                                            // chain with onError, and each kind carries its own
                                            // message.
                                            @Override
                                            public void cancelInputPin() {
                                                emitter.onError(new Exception("读卡取消...."));
                                            }

                                            @Override
                                            public void cancelReadCard() {
                                                emitter.onError(new Exception("读卡已取消，稍后重试...."));
                                            }

                                            @Override
                                            public void failReadCard() {
                                                emitter.onError(new Exception("读卡失败，稍后重试...."));
                                            }

                                            @Override
                                            public void failReadPin() {
                                                emitter.onError(new Exception("读卡失败，稍后重试...."));
                                            }

                                            // The only intermediate event forwarded to the caller;
                                            // the insert, read and low-power notifications below
                                            // are ignored.
                                            @Override
                                            public void notifyInputPin() {
                                                if (listener != null) {
                                                    listener.onInputPin();
                                                }
                                            }

                                            @Override
                                            public void notifyInsertCard() {
                                            }

                                            @Override
                                            public void notifyReadCard() {
                                            }

                                            @Override
                                            public void notifyReadCardAndLowPower() {
                                            }

                                            @Override
                                            public void operaTimeOut() {
                                                emitter.onError(new Exception("读卡失败，稍后重试...."));
                                            }

                                            // Builds a PayCardInfo from the SDK result and emits
                                            // it as the single value of the chain.
                                            @Override
                                            public void readCardSuccess(MposCardInfo mposCardInfo) {

                                                PayCardInfo cardInfo = new PayCardInfo();

                                                // Card types other than IC_CARD and RF_CARD,
                                                // including a null type, are treated as magnetic
                                                // swipe.
                                                if (mposCardInfo.getCardType() == BasicReaderListeners.CardType.IC_CARD) {
                                                    cardInfo.setMode(PayCardMode.ICC);
                                                } else if (mposCardInfo.getCardType() == BasicReaderListeners.CardType.RF_CARD) {
                                                    cardInfo.setMode(PayCardMode.RF);
                                                } else {
                                                    cardInfo.setMode(PayCardMode.SWIPE);
                                                }
                                                //set CardNo
                                                cardInfo.setCardno(mposCardInfo.getAccount());

                                                // Track data, card sequence number, PIN block and
                                                // field 55 are copied only when present and
                                                // non-empty; otherwise those PayCardInfo fields are
                                                // left as the constructor set them.
                                                if (mposCardInfo.getTrack2Data() != null && mposCardInfo.getTrack2Data().length() > 0) {
                                                    cardInfo.setTrack2(mposCardInfo.getTrack2Data());
                                                }
                                                if (mposCardInfo.getTrack3Data() != null && mposCardInfo.getTrack3Data().length() > 0) {
                                                    cardInfo.setTrack3(mposCardInfo.getTrack3Data());
                                                }
                                                //芯片卡序列号
                                                if (mposCardInfo.getIcCardSeqNumber() != null && mposCardInfo.getIcCardSeqNumber().length() > 0) {
                                                    cardInfo.setCardSerial(mposCardInfo.getIcCardSeqNumber());
                                                }
                                                //pin block string
                                                if (mposCardInfo.getEncrypPin() != null && mposCardInfo.getEncrypPin().length > 0) {
                                                    // The encrypted PIN bytes are converted to a hex
                                                    // string with StringUtil.byte2HexStr before being
                                                    // stored.
                                                    cardInfo.setPins(StringUtil.byte2HexStr(mposCardInfo.getEncrypPin()));
                                                }
                                                //55域
                                                if (mposCardInfo.getIcTag55Data() != null && mposCardInfo.getIcTag55Data().length > 0) {
                                                    // The IC field 55 bytes go through the same
                                                    // byte-to-hex conversion as the PIN block.
                                                    cardInfo.setIc55(StringUtil.byte2HexStr(mposCardInfo.getIcTag55Data()));
                                                }

                                                emitter.onNext(cardInfo);
                                            }


                                            // Left empty, so a PIN request carrying card info
                                            // produces no event for the caller.
                                            @Override
                                            public void requestInputPin(MposCardInfo mposCardInfo) {

                                            }

                                            // A reswipe request is only logged; the chain keeps
                                            // waiting for a later success or failure callback.
                                            @Override
                                            public void reswipeCard() {
                                                LogUtil.d("reswipeCard");

                                            }

                                            @Override
                                            public void emvSecondIssuanceFail(MposCardInfo mposCardInfo) {
                                            }

                                            @Override
                                            public void emvSecondIssuanceSuccess(MposCardInfo mposCardInfo) {

                                            }

                                            @Override
                                            public void insertICcard() {
                                                LogUtil.d("insertICcard");
                                            }
                                        });

                            }
                        });
                    }
                })

                .subscribe(new Consumer<PayCardInfo>() {
                    @Override
                    public void accept(PayCardInfo cardInfo) throws Exception {
                        if (listener != null) {
                            listener.onSucc(cardInfo);
                        }
                        LogUtil.d("读卡成功" + cardInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Unlike the other methods, this passes the wrapped exception's message
                        // field, not getMessage().
                        JLException exception = new JLException(e);
                        if (listener != null) {
                            listener.onError(exception.errorCode, exception.message);
                        }
                    }
                });


    }

    /**
     * Validation of the input runs on the main thread, because subscribeOn applies to the whole
     * upstream wherever it is placed. The SDK's rsaCalMac then runs on a new thread, and results
     * come back on the main thread. An empty mac or an empty sign is treated as failure, and so is
     * an SDK error. Every failure clears loadWorkKeySucc.
     */
    @Override
    public void calMacAndSign(final String data, final PayListener<SignResult> listener) {

        Observable.just(0)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        LogUtil.d("开始计算签名,待签名数据:" + data);
                        if (TextUtils.isEmpty(data)) {
                            // This error skips the SDK call but still reaches the error consumer
                            // below, which clears loadWorkKeySucc.
                            throw new JLException("待签名数据一异常");
                        }
                        return data;
                    }
                })
                .observeOn(Schedulers.newThread())
                .flatMap(new Function<String, ObservableSource<SignResult>>() {
                    @Override
                    public ObservableSource<SignResult> apply(final String signData) throws Exception {

                        return Observable.create(new ObservableOnSubscribe<SignResult>() {
                            @Override
                            public void subscribe(final ObservableEmitter<SignResult> emitter) throws Exception {
                                // The string is encoded with the platform default charset, which
                                // on Android is UTF-8, so the bytes that are MACed depend on that
                                // encoding.
                                jiaLianReader.rsaCalMac(signData.getBytes(), new CalcMacListener_JLP() {
                                    @Override
                                    public void onError(int i, String message) {

                                        // A MAC failure marks the work keys as not loaded, so a
                                        // fresh key import is needed before this flag reads true
                                        // again.
                                        BusinessConfig.getInstance().setLoadWorkKeySucc(false);
                                        Log.e("test", "ccccccccccccccc");
                                        emitter.onError(new Exception("MAC计算失败，请重新交易" + message));

                                    }

                                    /**
                                     * 计算MAC成功回调
                                     *
                                     * @param mac  mac计算结果
                                     * @param sign RSA后的签名结果
                                     */
                                    @Override
                                    public void onCalMacSuccess(String mac, String sign) {
                                        // The MAC is checked first; when it is empty the signature
                                        // is never looked at, and the MAC failure message is
                                        // reported.
                                        if (TextUtils.isEmpty(mac)) {
                                            BusinessConfig.getInstance().setLoadWorkKeySucc(false);
                                            emitter.onError(new Exception("MAC计算失败，请重新交易"));
                                        } else {
                                            if (TextUtils.isEmpty(sign)) {
                                                BusinessConfig.getInstance().setLoadWorkKeySucc(false);
                                                emitter.onError(new Exception("签名计算失败，请重试"));
                                            } else {
                                                // Both values are kept together so the caller gets
                                                // the MAC and the RSA signature from the same call.
                                                SignResult result = new SignResult();
                                                result.setMac(mac);
                                                result.setSign(sign);
                                                emitter.onNext(result);
                                            }
                                        }
                                    }

                                });
                            }
                        });


                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SignResult>() {
                    @Override
                    public void accept(SignResult result) throws Exception {
                        if (listener != null) {
                            listener.onSucc(result);
                        }
                        LogUtil.d("签名计算成功:" + result.getSign());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Clears the flag on every error path, including the empty-input check, so
                        // SDK failures clear it twice with the same result.
                        BusinessConfig.getInstance().setLoadWorkKeySucc(false);
                        if (listener != null) {
                            // The empty-string concatenation turns a null message into the text
                            // "null" rather than passing null to the listener.
                            listener.onError("-1", "" + e.getMessage());
                        }
                        LogUtil.d("签名计算失败:" + e.getMessage());
                    }
                });

    }


    /**
     * 停止读卡
     */
    @Override
    public void stopReadcard() {
        // Only asks the SDK to cancel; any chain still waiting on a read ends only if the SDK then
        // calls back.
        if (jiaLianReader != null) {
            jiaLianReader.cancelTrade();
        }
    }

    /**
     * 灌入工作密钥
     */
    private void onUpdateWorkKey(WorkKeyResponse response, ObservableEmitter<Boolean> emitter) {
        try {
            String work_key = response.getWork_key();
            byte[] decode = Base64.decode(work_key, Base64.DEFAULT);
            String wks = ByteUtils.bcd2Str(decode);

            // PIN
            String PIN1_V = wks.substring(0, 40);
            // MAC
            String MAC1_V = wks.substring(40, 80);
            // TDK
            String TDK1_V = wks.substring(80, 120);

            boolean isPINLOAD = false, isMACLOAD = false, isTDKLOAD = false;

            // The three keys are loaded in order (PIN, MAC, TDK), and a failed load does not stop
            // the later ones from being attempted.
            if (!PIN1_V.equals("")) {
                String PIN_V = PIN1_V.substring(0, 32);
                String PIN_C = PIN1_V.substring(32, 40);
                byte[] w1 = ByteUtils.str2Bcd(PIN_V);
                byte[] w2 = ByteUtils.str2Bcd(PIN_C);
                isPINLOAD = jiaLianReader.loadKey(PublicInterface.KeyType.PIN_KEY, w1, w2);
            }


            if (!MAC1_V.equals("")) {
                String MAC_V = MAC1_V.substring(0, 32);

                String MAC_C = MAC1_V.substring(32, 40);


                byte[] w1 = ByteUtils.str2Bcd(MAC_V);
                byte[] w2 = ByteUtils.str2Bcd(MAC_C);

                isMACLOAD = jiaLianReader.loadKey(PublicInterface.KeyType.MAC_KEY, w1, w2);
            }

            if (!TDK1_V.equals("")) {
                String TDK_V = TDK1_V.substring(0, 32);
                String TDK_C = TDK1_V.substring(32, 40);
                byte[] w1 = ByteUtils.str2Bcd(TDK_V);
                byte[] w2 = ByteUtils.str2Bcd(TDK_C);


                isTDKLOAD = jiaLianReader.loadKey(PublicInterface.KeyType.TDK_KEY, w1, w2);
            }
            // loadWorkKeySucc is set only when all three loadKey calls return true. A partial load
            // reports an error and leaves the flag as it was before.
            if (isPINLOAD && isMACLOAD && isTDKLOAD) {
                BusinessConfig.getInstance().setLoadWorkKeySucc(true);
                if (emitter != null) {
                    emitter.onNext(true);
                }
            } else {
                if (emitter != null) {
                    emitter.onError(new Exception("签到失败，请重试"));
                }
            }

        } catch (Exception ex) {
            if (emitter != null) {
                emitter.onError(new Exception("密钥格式不对，签到失败"));
            }
        }
    }


}
