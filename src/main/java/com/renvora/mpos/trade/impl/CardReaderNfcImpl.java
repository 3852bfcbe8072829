/*
 * Bridges an NFC card-reader SDK to the app's CardReader interface: it loads session keys from a
 * server work-key response, reads a contactless bank card with a PIN prompt, and computes a MAC
 * plus a certificate signature over transaction data. importWorkKey parses the packed work key
 * into BusinessConfig, which later supplies the AES key for the PIN dialog and the MAC key for
 * calMacAndSign. startReadcard registers nfcCardListener with the SDK and keeps the Rx emitter in
 * a field, so the SDK callbacks can push a PayCardInfo or an error into that stream. The two
 * fields onReadCardListener and onReadCardEmitter are shared between the read call and the
 * asynchronous callbacks, so at most one read is tracked at a time.
 */
package com.renvora.mpos.trade.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.dorvovan.common.Des;
import com.symedex.card.bean.Card;
import com.symedex.framework.core.NFCSDKInitializer;
import com.symedex.framework.core.NFCSwipeControllerListener;
import com.renvora.mpos.base.BaseActivity;
import com.renvora.mpos.bean.response.WorkKeyResponse;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.moduleimpl.pay.cert.CertBean;
import com.renvora.mpos.moduleimpl.pay.cert.PinCaManager;
import com.renvora.mpos.moduleimpl.pay.payutil.BusinessConfig;
import com.renvora.mpos.moduleimpl.pay.payutil.ECBTool;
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

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class CardReaderNfcImpl implements CardReader {

    /**
     * Listener of the read in progress, used by the PIN and error paths; it is cleared after the
     * first result or error, so later callbacks on it do nothing.
     */
    OnReadCardListener onReadCardListener;

    /**
     * Mode value passed to the SDK's setCurrentType before every card read.
     */
    private final int TYPE_READCARD = 1;

    public CardReaderNfcImpl() {

    }

    /**
     * No certificate is read from this reader: the listener gets success with an empty string
     * right away.
     */
    @Override
    public void readPosCert(PayListener<String> listener) {
        if (listener != null) {
            listener.onSucc("");
        }
    }

    /**
     * The master key is not loaded into this reader; the call only reports success with an empty
     * string.
     */
    @Override
    public void importMainKey(String secretkey, PayListener listener) {
        if (listener != null) {
            listener.onSucc("");
        }
    }

    /**
     * No schedulers are set on this chain, so parsing and key loading run synchronously on the
     * caller's thread before this method returns.
     */
    @Override
    public void importWorkKey(String json, PayListener listener) {
        //工作密钥
        Observable.just(0).map(new Function<Integer, WorkKeyResponse>() {
            @Override
            public WorkKeyResponse apply(Integer integer) throws Exception {
                LogUtil.d("开始灌装工作密钥");
                // Each check throws a JLException, which skips the later steps and goes straight
                // to the error consumer below with that message.
                if (TextUtils.isEmpty(json)) {
                    throw new JLException("工作密钥为空,请重试");
                }
                WorkKeyResponse workKeyResponse = GsonUtil.get(json, WorkKeyResponse.class);
                if (workKeyResponse == null) {
                    throw new JLException("工作密钥格式不正确，请重试");
                }
                // Response code L0 means the master key is bad; marking it not loaded in
                // BusinessConfig makes the app redo the master-key step.
                if ("L0".equals(workKeyResponse.getResp_code())) {
                    BusinessConfig.getInstance().setLoadMainKeySucc(false);
                    throw new JLException("L0", "主密钥错误，请刷卡重试");
                }
                if (TextUtils.isEmpty(workKeyResponse.getWork_key())) {
                    throw new JLException("初始化环境失败...");
                }
                return workKeyResponse;
            }
        }).flatMap(new Function<WorkKeyResponse, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(WorkKeyResponse workKeyResponse) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        // Any parse failure in signNew, such as a bad substring range or a hex
                        // length that won't parse, becomes the one generic key-format error.
                        try {
                            signNew(workKeyResponse);
                            emitter.onNext(true);
                        } catch (Exception e) {
                            emitter.onError(new JLException("签到失败,密钥格式错误"));
                        }
                    }
                });
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (listener != null) {
                    listener.onSucc(null);
                }
                LogUtil.d("灌装工作密钥成功");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Wrapping in JLException gives a uniform errorCode and message for the listener,
                // whatever type the throwable had.
                JLException exception = new JLException(throwable);
                if (listener != null) {
                    listener.onError(exception.errorCode, exception.getMessage());
                }
                LogUtil.d("灌装工作密钥失败:" + throwable.getMessage());
            }
        });

    }

    /**
     * Emitter of the current read stream; the NFC callbacks push the card result or error into it,
     * and each new startReadcard replaces it.
     */
    ObservableEmitter<PayCardInfo> onReadCardEmitter;

    /**
     * The Observable does not emit right away: its subscribe step only hooks nfcCardListener into
     * the SDK and stores the emitter, and the result arrives later when the SDK calls back.
     */
    @Override
    public void startReadcard(final OnReadCardListener listener) {
        this.onReadCardListener = listener;
        Observable.just(0).flatMap(new Function<Integer, ObservableSource<PayCardInfo>>() {
            @Override
            public ObservableSource<PayCardInfo> apply(Integer integer) throws Exception {
                return Observable.create(new ObservableOnSubscribe<PayCardInfo>() {
                    @Override
                    public void subscribe(ObservableEmitter<PayCardInfo> emitter) throws Exception {
                        // The mode must be set and the listener registered before the emitter is
                        // stored; a callback that comes before the assignment finds a null emitter
                        // and is dropped.
                        NFCSDKInitializer.GetInstance().setCurrentType(TYPE_READCARD);
                        NFCSDKInitializer.GetInstance().setNFCSwipeControllerListener(nfcCardListener);
                        onReadCardEmitter = emitter;
                    }
                });
            }
        }).subscribe(new Consumer<PayCardInfo>() {
            @Override
            public void accept(PayCardInfo payCardInfo) throws Exception {
                // The success path calls the listener passed in, not the field, and then clears
                // the field so the PIN and error paths stop reporting to this read.
                if (listener != null) {
                    listener.onSucc(payCardInfo);
                    onReadCardListener = null;
                }
                LogUtil.d("读卡成功" + payCardInfo);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                JLException exception = new JLException(throwable);
                if (listener != null) {
                    listener.onError(exception.errorCode, exception.message);
                    onReadCardListener = null;
                }
            }
        });

    }

    @Override
    public void stopReadcard() {

    }

    /**
     * SDK callbacks for one tap: errors go straight to the listener, a bank card without a PIN yet
     * opens the PIN pad, a bank card with data is turned into PayCardInfo and sent to the emitter,
     * and a transit card is rejected.
     */
    NFCSwipeControllerListener nfcCardListener = new NFCSwipeControllerListener() {
        @Override
        public void getReturnErrorMessage(String s) {
            // The error goes to onReadCardListener directly, not through onReadCardEmitter, so the
            // Rx stream stays open while the caller still gets onError.
            onReadCardError(s);
        }

        @Override
        public void onResultBankNoInputPwd(Card card) {
            // The SDK may call back on a worker thread, so the PIN dialog is posted to the main
            // looper where UI work must run.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    shwoPwdDialog(true);
                }
            });
        }

        @Override
        public void onResultBankWithInputPwd(Object rev) {
            // The SDK hands back a Hashtable of string fields; each field that is missing keeps
            // its empty-string default below.
            Hashtable<String, String> dataContent = (Hashtable<String, String>) rev;
            StringBuffer sb = new StringBuffer();
            Iterator iter = dataContent.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                sb.append(entry.getKey() + "=" + entry.getValue());
                sb.append("\n");
            }
            String cardNo = "";
            String track2 = "";
            String dcdata = "";
            String icnumber = "";
            String pin = "";

            if (dataContent.containsKey("account"))
                cardNo = dataContent.get("account");
            if (dataContent.containsKey("track2"))
                track2 = dataContent.get("track2");
            if (dataContent.containsKey("dcdata"))
                dcdata = dataContent.get("dcdata");
            if (dataContent.containsKey("icnumber"))
                icnumber = dataContent.get("icnumber");
            if (dataContent.containsKey("pin"))
                pin = dataContent.get("pin");
            PayCardInfo payCardInfo = new PayCardInfo();
            payCardInfo.setMode(PayCardMode.NFC);
            payCardInfo.setCardno(cardNo);
            payCardInfo.setPins(pin);
            payCardInfo.setCardSerial(icnumber);
            payCardInfo.setIc55(dcdata);
            // The trade's order id seeds the track key; this needs a current trade bean in
            // JlDeviceEngine, or the call throws.
            String tradeseq = JlDeviceEngine.getInstance().getTradeBean().getOrder_id();
            payCardInfo.setTrack2(encryptTrack(track2, tradeseq));
            // An empty string makes encryptTrack return "" at once, so track 3 is always empty for
            // NFC cards.
            payCardInfo.setTrack3(encryptTrack("", tradeseq));
            // A null emitter means no read has been started, and the card data is dropped.
            if (onReadCardEmitter != null) {
                onReadCardEmitter.onNext(payCardInfo);
            }

        }

        @Override
        public void onResultTraficInfo(Card card) {
            if (onReadCardEmitter != null) {
                // Transit cards fail the stream with an error that the error consumer in
                // startReadcard wraps in JLException and passes on.
                onReadCardEmitter.onError(new Exception("不支持的卡类型"));
            }
        }
    };

    /**
     * Tells the caller that PIN entry has begun, then opens the secure PIN pad keyed with the AES
     * key saved by signNew; a missing key marks the work key as not loaded and ends the read with
     * an error.
     */
    private void shwoPwdDialog(boolean status) {
        if (onReadCardListener != null) {
            onReadCardListener.onInputPin();
        }
        LogUtil.d("开始输密..");
        String KEY = BusinessConfig.getInstance().getAES_STR();
        if (TextUtils.isEmpty(KEY)) {
            BusinessConfig.getInstance().setLoadWorkKeySucc(false);
            onReadCardError("交易故障，请重试");
        } else {
            PassGuardPinBoardDialog pinBoardDialog = new PassGuardPinBoardDialog(BaseActivity.GetTopActivity(), status, "", KEY, null);
            pinBoardDialog.setCallback(new PassGuardPinBoardDialog.Callback() {
                @Override
                public void onCancle() {
                    onReadCardError("输密取消");
                    LogUtil.d("输密取消");
                }

                @Override
                public void onSucc(String pin) {
                    // An empty or null PIN is sent to the SDK as "", so the SDK still gets a reply
                    // when nothing was typed.
                    if (TextUtils.isEmpty(pin))
                        pin = "";
                    NFCSDKInitializer.GetInstance().inputpwd(pin);
                }
            });
            pinBoardDialog.show();
        }
    }

    /**
     * Reports code -1 once and then clears the listener, so a second error or a late success after
     * this does not reach the caller.
     */
    private void onReadCardError(String errormsg) {
        if (onReadCardListener != null) {
            onReadCardListener.onError("-1", errormsg);
            onReadCardListener = null;
        }
    }

    /**
     * Steps: check the data, make sure a CA certificate number is stored (asking PinCaManager for
     * one if not), then on a new thread compute an ECB MAC with the MAK and sign data plus MAC
     * with the certificate; the result comes back on the main thread.
     */
    @Override
    public void calMacAndSign(final String macData, final PayListener<SignResult> listener) {
        //数据计算mac
        Observable.just(0)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        LogUtil.d("开始计算签名,待签名数据:" + macData);
                        if (TextUtils.isEmpty(macData)) {
                            throw new JLException("待签名数据一异常");
                        }
                        return macData;
                    }
                }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(final String s) throws Exception {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                        LogUtil.d("开始检查证书");
                        // A non-empty KEY_CA_NUMBER preference counts as having a certificate;
                        // otherwise the stream waits until PinCaManager's callback either passes
                        // the data on or fails.
                        if (!TextUtils.isEmpty(SpUtils.getPrefString("KEY_CA_NUMBER", ""))) {
                            LogUtil.d("证书已经存在");
                            emitter.onNext(s);
                        } else {
                            LogUtil.d("开始更新证书...");
                            PinCaManager.getInstance().listener(new PinCaManager.InitListener() {
                                @Override
                                public void onSucc(String caNumber) {
                                    emitter.onNext(s);
                                    LogUtil.d("成功更新证书");
                                }

                                @Override
                                public void onError(int errorCode, String error) {
                                    emitter.onError(new Exception(error));
                                    LogUtil.d("更新证书失败" + error);
                                }
                            }).requestCert();
                        }
                    }
                });
            }
        }).observeOn(Schedulers.newThread())
                .map(new Function<String, SignResult>() {
                    @Override
                    public SignResult apply(String entry) throws Exception {
                        LogUtil.d("开始计算mac...");
                        //MAK计算mac
                        SignResult signResult = new SignResult();
                        String macKey = BusinessConfig.getInstance().getMAK();
                        byte[] macKeyByte = ByteUtils.str2Bcd(macKey);
                        // An empty MAK means the work key was never loaded or was lost, so the
                        // work-key flag is reset to force a reload before the next trade.
                        if (TextUtils.isEmpty(macKey)) {
                            BusinessConfig.getInstance().setLoadWorkKeySucc(false);
                            throw new Exception("交易参数缺少，请重新交易");
                        }

                        // The data is MACed as bytes in the platform default charset.
                        byte[] mac = ECBTool.umMacEcb(entry.getBytes(), macKeyByte);
                        if (mac == null) {
                            BusinessConfig.getInstance().setLoadWorkKeySucc(false);
                            throw new Exception("MAC计算失败，请重新交易");
                        }

                        //mac签名
                        String base64mac = android.util.Base64.encodeToString(mac, android.util.Base64.NO_WRAP);
                        LogUtil.d("mac计算后base64数据:" + base64mac);
                        signResult.setMac(base64mac);
                        // Decoding the Base64 string only gives back the raw MAC bytes; they are
                        // turned into a String and appended to entry, so the signed data is entry
                        // followed by the MAC.
                        String data = new String(android.util.Base64.decode(base64mac, 0));
                        LogUtil.d("计算后待签名mac:" + data);
                        try {
                            String certNo = SpUtils.getPrefString("KEY_CA_NUMBER", "");
                            CertBean certBean = PinCaManager.getInstance().signData(certNo, entry + data);
                            signResult.setSign(certBean.getSign());
                            signResult.setCert_no(certBean.getDATA_CERTNO());
                        } catch (Exception e) {
                            // Any failure while signing, including a missing certificate, becomes
                            // one generic retry message.
                            throw new Exception("签名处理失败，请重新交易");
                        }
                        return signResult;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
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
                        // Every error in the chain, not only a signing error, clears the stored
                        // certificate number, so the next call asks for a new certificate first.
                        SpUtils.setPrefString("KEY_CA_NUMBER", "");
                        if (listener != null) {
                            listener.onError("-1", "" + throwable.getMessage());
                        }
                        LogUtil.d("签名计算失败:" + throwable.getMessage());
                    }
                });
    }


    /**
     * Parses the Base64 work key, turned into a hex string, into fields that follow one after
     * another, and stores each in BusinessConfig. Each field starts with two hex chars giving a
     * byte count n, so it takes n*2+2 chars; for example a prefix of 10 means 16 bytes, 32 key
     * chars, and the field ends at 34. The MAC, track and TEK2 keys are each followed by an 8-char
     * check value.
     */
    private void signNew(WorkKeyResponse workKeyResponse) throws Exception {
        String pin_key = "";
        String mac_key = "";
        String trk_key = "";
        String decWorkKeyStr = ByteUtils.bcd2Str(android.util.Base64.decode(workKeyResponse.getWork_key(),
                android.util.Base64.DEFAULT));

        int idx = 0;
        int idx_end = 0;

        //AES密钥域
        int aesLength = Integer.parseInt("" + decWorkKeyStr.substring(idx, idx + 2), 16) * 2 + 2;
        String aesKey = decWorkKeyStr.substring(idx + 2, (idx + 2) + aesLength - 2);
        BusinessConfig.getInstance().setAES_STR(aesKey);

        idx += aesLength;
        //mac密钥域
        int mackeylen = Integer.parseInt(decWorkKeyStr.substring(idx, idx + 2), 16) * 2 + 2;
        mac_key = decWorkKeyStr.substring(idx + 2, idx + 2 + mackeylen - 2);
        //mac cv
        String mackeyCV = decWorkKeyStr.substring(idx + mackeylen, idx + mackeylen + 8);
        // Moves past the length prefix, the MAC key and its 8-char check value to the start of the
        // track-key field.
        idx = idx + mackeylen + 8;
        BusinessConfig.getInstance().setMAK(mac_key);
        BusinessConfig.getInstance().setMAK_CV(mackeyCV);

        //trk密钥域
        int trkkeylen = Integer.parseInt(decWorkKeyStr.substring(idx, idx + 2), 16) * 2 + 2;
        trk_key = decWorkKeyStr.substring(idx + 2, idx + 2 + trkkeylen - 2);
        //trk cv
        String trkCV = decWorkKeyStr.substring(idx + trkkeylen, idx + trkkeylen + 8);
        idx = idx + trkkeylen + 8;
        BusinessConfig.getInstance().setTDK(trk_key);
        BusinessConfig.getInstance().setTDK_CV(trkCV);


        //TEK2密钥域
        int pinkenlen = Integer.parseInt(decWorkKeyStr.substring(idx, idx + 2), 16) * 2 + 2;
        pin_key = decWorkKeyStr.substring(idx + 2, idx + 2 + pinkenlen - 2);
        //TEK2 cv
        String pinCV = decWorkKeyStr.substring(idx + pinkenlen, idx + pinkenlen + 8);
        // The extra 2 skip the one-byte length of the TEK2 extra data, which is read just below
        // from the two chars before idx.
        idx = idx + pinkenlen + 8 + 2;
        //TEK2附加数据，前两位为长度
        idx_end = Integer.parseInt(decWorkKeyStr.substring(idx - 2, idx), 16);
        // The length is in bytes, so it is doubled to count hex chars; for example 08 gives 16
        // chars of TEK2 text.
        idx_end = idx_end * 2;
        String pinText = decWorkKeyStr.substring(idx, idx + idx_end);
        BusinessConfig.getInstance().setTEK2(pin_key);
        BusinessConfig.getInstance().setTEK2_CV(pinCV);
        BusinessConfig.getInstance().setTEK2_TEXT(pinText);

    }


    /**
     * Turns the track digits into BCD and keeps all but the last 9 bytes as they are. The next 8
     * bytes are encrypted with a key built from the trade id, and the last byte is kept as is;
     * then the result is hex-encoded and trimmed. A track shorter than 9 bytes, or 18 digits,
     * gives a negative array size and throws.
     */
    private String encryptTrack(String track, String tradeseq) {
        String data = "";
        if (!TextUtils.isEmpty(track)) {
            // An odd-length track is padded with f so it packs into whole bytes; for example 37
            // digits become 38 and then 19 bytes, split into 10 plain, 8 encrypted and 1 plain.
            byte[] trackbyte = com.dorvovan.common.ByteUtils.str2Bcd(track.length() % 2 == 1 ? track + "f" : track);
            byte[] preTrack1 = new byte[trackbyte.length - 9];
            byte[] encryTrack2 = new byte[8];
            byte[] dTrack = new byte[1];

            System.arraycopy(trackbyte, 0, preTrack1, 0, trackbyte.length - 9);
            System.arraycopy(trackbyte, trackbyte.length - 9, encryTrack2, 0, 8);
            System.arraycopy(trackbyte, trackbyte.length - 1, dTrack, 0, 1);
            // The trade id is cut to 16 chars because getRandomData copies it into a 16-byte
            // buffer and would throw if it were longer.
            byte[] res = Des.trides_crypt(getRandomData(tradeseq.length() > 16 ? tradeseq.substring(0, 16) : tradeseq),
                    encryTrack2);
            LogUtil.d("encryData:{}", com.dorvovan.common.ByteUtils.byteArray2HexString(res));
            data = com.dorvovan.common.ByteUtils.byteArray2HexString(preTrack1) + com.dorvovan.common.ByteUtils.byteArray2HexString(res) + com.dorvovan.common.ByteUtils
                    .byteArray2HexString(dTrack);
            // Hex output of 10+8+1 bytes is 38 chars; any = is replaced by d, then one leading 0,
            // one trailing 0 and then one trailing f are removed, in that order.
            data = data.replace('=', 'd');
            if (data.startsWith("0")) {
                data = data.substring(1, data.length());
            }
            if (data.endsWith("0")) {
                data = data.substring(0, data.length() - 1);
            }
            if (data.toLowerCase().endsWith("f")) {
                data = data.substring(0, data.length() - 1);
            }
            LogUtil.d("track2:{}", data);
        }
        return data;
    }

    /**
     * Builds the 16-byte key block from the trade id: its ASCII bytes come first and any bytes
     * left over are padded with spaces; for example a 6-char id gets 10 spaces. The caller's
     * 16-char cut keeps the copy inside the buffer.
     */
    private byte[] getRandomData(String serialNum) {
        byte[] randomByte = new byte[16];
        if (TextUtils.isEmpty(serialNum)) {
            for (int i = 0; i < randomByte.length; i++) {
                randomByte[i] = 0x00;
            }
        } else {
            byte[] serialByte = ByteUtils.string2ASCIIByteArray(serialNum);
            System.arraycopy(serialByte, 0, randomByte, 0, serialByte.length);
            if (serialByte.length < 16) {
                // Each pass copies one space byte, filling the buffer from the end of the id up to
                // byte 16.
                for (int i = 0; i < 16 - serialByte.length; i++) {
                    byte[] mByte = ByteUtils.string2ASCIIByteArray(" ");
                    System.arraycopy(mByte, 0, randomByte, serialByte.length + i, mByte.length);
                }
            }

        }
        return randomByte;

    }

}
