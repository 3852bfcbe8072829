/*
 * Runs one payment at a time from a web-page request, by QR code scan, a Bluetooth card reader or
 * NFC, through a single shared instance. startPay records the caller's activity, trade JSON and
 * callback, then runs a chain: a repeat-click guard, a pre-check, a location fix, parsing into a
 * RequestDealBean and a permission check. It then hands off to the QR, card or NFC path. Each path
 * asks for a missing amount and creates an order, with optional face authentication, before
 * scanning or opening a card-reading screen. Results end in callBackSucc or callbackFailJson,
 * which call the JS callback, may open a result page, and reset the shared state.
 */
package com.renvora.mpos.moduleimpl.pay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.client.android.CaptureActivity;
import com.prisator.face.FaceListener;
import com.prisator.face.FaceManager;
import com.prisator.opensdk.location.LocationManager;
import com.prisator.opensdk.location.bean.LocationData;
import com.prisator.opensdk.location.listener.LocationListener;
import com.renvora.mpos.analyse.ProductReporter;
import com.renvora.mpos.bean.response.CreateOrderResponse;
import com.renvora.mpos.bean.response.FaceAuthResponse;
import com.renvora.mpos.bean.response.PayResponse;
import com.renvora.mpos.bean.response.RouterResponse;
import com.renvora.mpos.bean.response.ScanPayResponse;
import com.renvora.mpos.bean.response.UploadResponse;
import com.renvora.mpos.database.Repository;
import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.http.config.ApiRouter;
import com.renvora.mpos.http.consumer.CommonObserver;
import com.renvora.mpos.http.consumer.OriginalDataFunction;
import com.renvora.mpos.http.consumer.PairFunction;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.moduleimpl.ErrorCode;
import com.renvora.mpos.moduleimpl.ModuleHelper;
import com.renvora.mpos.moduleimpl.pay.bluetooth.BluetoothHelper;
import com.renvora.mpos.moduleimpl.pay.bluetooth.listener.BluetoothConnectListener;
import com.renvora.mpos.moduleimpl.pay.consumer.PreCheckConsumer;
import com.renvora.mpos.moduleimpl.pay.payutil.Base64Coder;
import com.renvora.mpos.moduleimpl.pay.payutil.QrPayUtil;
import com.renvora.mpos.trade.bean.RequestDealBean;
import com.renvora.mpos.trade.inputamount.InputAmountActivity;
import com.renvora.mpos.trade.readcard.FaceConfirmActivity;
import com.renvora.mpos.trade.readcard.NfcReadCardActivity;
import com.renvora.mpos.trade.readcard.RxReadCardActivity;
import com.renvora.mpos.util.GsonUtil;
import com.renvora.mpos.util.LocationFormatUtil;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.util.ProgressHelper;
import com.renvora.mpos.util.SpUtils;
import com.renvora.mpos.weex.WXPageActivity;
import com.renvora.mpos.weex.WeexPageRouter;
import com.taobao.weex.bridge.JSCallback;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx_activity_result2.Result;
import rx_activity_result2.RxActivityResult;

/**
 * 支持：
 * 1.再次检测权限
 * 2.人脸认证
 * 3.扫码识别
 * 4.NFC设备
 */
public class TradeHelper {
    /**
     * Lazily created single instance; every trade reuses it, so the fields below hold only the
     * most recent trade.
     */
    private static TradeHelper mInstance = null;
    /**
     * Activity of the trade in progress; used for permission prompts, dialogs and starting
     * screens, and nulled by clearTradeDara.
     */
    private Activity mContext = null;
    /**
     * Parsed request of the current trade; order id, amount, face flag and face token are written
     * into it as the chain runs. clearTradeDara does not reset it, so isScanPay and the result
     * callbacks can still read it after a trade ends.
     */
    RequestDealBean dealBean = null;
    /**
     * Raw trade JSON from the page; the card and NFC screens receive it with amount and order_id
     * added, and face authentication rewrites its custom_field.
     */
    private String tradeJson = null;
    /**
     * Page callback that receives the final result JSON, success or failure; nulled after each
     * result.
     */
    public JSCallback mJscallback = null;
    /**
     * Path chosen by the last start method; it starts as card and is not reset by clearTradeDara.
     */
    private String mTradeType = TYPE_BANKCARD;
    /**
     * Values matched against the request's "type"; any value other than the QR or NFC one falls
     * through to the Bluetooth card path.
     */
    public final static String TYPE_QRCODE = "qrcode";
    public final static String TYPE_BANKCARD = "bank_card";
    public final static String TYPE_NFC = "bank_nfc";
    /**
     * Minimum gap in milliseconds between two accepted startPay calls, compared against
     * lastStartTime in checkRepeat.
     */
    private int MIN_TRADE_TIME = 3000;
    /**
     * Time in milliseconds of the last startPay accepted by checkRepeat; 0 lets the first call
     * through.
     */
    private long lastStartTime = 0;

    private TradeHelper() {
    }

    /**
     * Double-checked creation under the class lock, so concurrent first callers share one
     * instance.
     */
    public static TradeHelper getInstance() {
        if (mInstance == null) {
            synchronized (TradeHelper.class) {
                if (mInstance == null) {
                    mInstance = new TradeHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Ends a trade: drops the callback, activity and trade JSON and blanks the persisted current
     * order id. dealBean and mTradeType keep their values.
     */
    public void clearTradeDara() {
        mJscallback = null;
        mContext = null;
        tradeJson = null;
        SpUtils.setPrefString("KEY_CURRENT_ORDER_ID","");
    }

    /**
     * 获取当前支付类型
     */
    public String getTradeType() {
        return mTradeType;
    }


    /**
     * 检查经纬度信息,如果没有去获取并申请权限
     */
    Function<String, ObservableSource<String>> locationCheckFuntion = new Function<String, ObservableSource<String>>() {
        @Override
        public ObservableSource<String> apply(final String content) throws Exception {
            // Asks for both location permissions, then waits for one location callback before
            // passing the unchanged trade JSON downstream. The granted flag is not consulted, so
            // the outcome depends on LocationManager's callbacks. mContext must be a
            // FragmentActivity or the cast throws.
            return Observable.just(0)
                    .compose(new RxPermissions(((FragmentActivity) mContext))
                            .ensure(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
                    .flatMap(new Function<Boolean, ObservableSource<String>>() {
                        @Override
                        public ObservableSource<String> apply(Boolean aBoolean) throws Exception {
                            return Observable.create(new ObservableOnSubscribe<String>() {
                                @Override
                                public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                                    // The chain only continues once a callback arrives;
                                    // createOrderId, scanPay and queryResult later read
                                    // LocationManager.getLocationData() and fall back to "0" or an
                                    // empty address when it is null.
                                    LocationManager.with(mContext)
                                            .locationListener(new LocationListener() {
                                                @Override
                                                public void onLocation(LocationData locationData) {
                                                    emitter.onNext(content);
                                                }

                                                @Override
                                                public void onFail(int errCode, String msg) {
                                                    // Maps the location failure onto one of three error
                                                    // codes. All three are listed in needToResultPage,
                                                    // so a location failure reaches the callback without
                                                    // opening a result page.
                                                    String exceptionCode = "";
                                                    if (errCode == LocationManager.ERROR_SERVICE_OFF) {
                                                        exceptionCode = ErrorCode.ERROR_LOCATION_GPS_CLOSED;
                                                    } else if (errCode == LocationManager.ERROR_PERMISSION) {
                                                        exceptionCode = ErrorCode.ERROR_LOCATION_PERMISSION_NOT_GRANTED;
                                                    } else {
                                                        exceptionCode = ErrorCode.ERROR_LOCATION_OTHER;
                                                    }
                                                    emitter.onError(new JLException(exceptionCode, msg));
                                                }
                                            }).startLocation();
                                }
                            });
                        }
                    });
        }
    };

    /**
     * 动态权限检测
     */
    Function<RequestDealBean, ObservableSource<RequestDealBean>> permissionCheckFunction = new Function<RequestDealBean, ObservableSource<RequestDealBean>>() {
        @Override
        public ObservableSource<RequestDealBean> apply(final RequestDealBean bean) throws Exception {
            // Storage is always requested; QR trades also need the camera for the scan screen.
            String permissions[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (TYPE_QRCODE.equals(bean.getType())) {
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            }
            // With several permissions, RxPermissions.request emits a single Boolean that is true
            // only when all of them are granted.
            return new RxPermissions(((FragmentActivity) mContext))
                    .request(permissions)
                    .map(new Function<Boolean, RequestDealBean>() {
                        @Override
                        public RequestDealBean apply(Boolean aBoolean) throws Exception {
                            // A refusal becomes a PAY_CHECK error, which goes to the callback but
                            // opens no result page.
                            if (!aBoolean) {
                                throw new JLException(ErrorCode.PAY_CHECK, "相关权限未获取到，暂时无法进行交易");
                            }
                            return bean;
                        }
                    });
        }
    };

    /**
     * 异常处理
     */
    Consumer<Throwable> failConsumer = (e) -> {
        // Shared error handler for the payment chains. A JLException keeps its code; any other
        // Throwable becomes PAY_CHECK with its message appended. Either way the trade is finished
        // through callbackFailJson.
        LogUtil.d("交易结果,失败-->" + e.getMessage());
        JLException jlException;
        if (e instanceof JLException) {
            jlException = (JLException) e;
        } else {
            jlException = new JLException(ErrorCode.PAY_CHECK, "交易失败:" + e.getMessage());
        }
        callbackFailJson(ModuleHelper.getFailResponse(jlException.message, jlException.errorCode).toString());
    };

    /**
     * 开始支付
     */
    public void startPay(final Activity activity, final String json, final JSCallback callback) {
        // One-element array so the lambdas can record whether the guard passed; it decides which
        // error route is taken.
        final boolean[] started = {false};
        // checkRepeat runs when compose assembles the chain, so a call within MIN_TRADE_TIME of
        // the last accepted one fails before the doOnNext below sets any shared field.
        Observable.just(0)
                .compose(checkRepeat())
                .doOnNext(integer -> {
                    // From here on the call owns the shared fields. Clearing dealBean keeps an
                    // earlier trade's data out of a failure reported before jsonToDealBean runs.
                    started[0] = true;
                    mContext = activity;
                    tradeJson = json;
                    mJscallback = callback;
                    dealBean = null;
                    // Dialog covering the checks; doFinally below dismisses it whether the checks
                    // pass or fail.
                    ProgressHelper.showDelayDismissDialog(mContext, 10);
                    LogUtil.d("发起交易--->");
                })
                .map(integer -> json)
                .doOnNext(new PreCheckConsumer())
                .flatMap(locationCheckFuntion)
                .map(s -> jsonToDealBean(s))
                .flatMap(permissionCheckFunction)
                .doFinally(() -> ProgressHelper.dismiss())
                .subscribe((dealBean) -> {
                    // Dispatch on the parsed type: "qrcode" scans, "bank_nfc" reads by NFC,
                    // anything else, including an empty type, uses the Bluetooth card reader.
                    if (TYPE_QRCODE.equals(dealBean.getType())) {
                        startQrPay(dealBean);
                    } else if (TYPE_NFC.equals(dealBean.getType())) {
                        startNfcPay(dealBean);
                    } else {
                        startBankcardPay(dealBean);
                    }
                }, e -> {
                    // Failures after the guard go through failConsumer, which reports, resets
                    // state and may open a result page. A rejected repeat only answers its own
                    // callback, so the fields of the trade already running are left untouched.
                    if (started[0]) {
                        failConsumer.accept(e);
                    } else if (callback != null) {
                        // Only checkRepeat can fail before started is set, and it emits a
                        // JLException, so the cast holds on this route.
                        JLException jlException = (JLException) e;
                        callback.invoke(ModuleHelper.getFailResponse(jlException.message, jlException.errorCode).toString());
                    }
                });
    }

    /**
     * 开始扫码支付
     */
    private void startQrPay(final RequestDealBean dealBean) {
        // QR order: amount, page pops, camera scan, order creation with any face check, the qrpay
        // request, then polling for the result. The last step's JSON is passed to callBackSucc.
        mTradeType = TYPE_QRCODE;
        this.dealBean = dealBean;
        // createOrderId and scanPay take the captured dealBean rather than the upstream value;
        // both are the same object, which checkAmount and checkScanData have already filled.
        Observable.just(dealBean)
                .flatMap(requestDealBean -> checkAmount(requestDealBean))
                .doOnNext(requestDealBean -> checkDeletePage())
                .flatMap(bean -> checkScanData(bean))
                .flatMap((bean) -> createOrderId(dealBean))
                .flatMap((bean) -> scanPay(dealBean))
                .flatMap(bean -> queryResult(bean))
                .doFinally(() -> ProgressHelper.dismiss())
                .subscribe((resultJson) -> {
                    callBackSucc(resultJson);
                }, failConsumer);
    }


    /**
     * 蓝牙设备开始刷卡
     */
    private void startBankcardPay(final RequestDealBean dealBean) {
        // Card trades add a reader check before the order is created. This chain ends by starting
        // the reading screen, and no result callback is made from here on success.
        mTradeType = TYPE_BANKCARD;
        this.dealBean = dealBean;
        // The device is checked before the order is created, so an unbound or disconnected reader
        // fails without creating an order on the server.
        Observable.just(dealBean)
                .flatMap((bean) -> checkAmount(bean))
                .flatMap((bean) -> checkDeviceStatus(bean))
                .flatMap((bean) -> createOrderId(bean))
                .doOnNext(bean -> checkDeletePage())
                .doFinally(() -> ProgressHelper.dismiss())
                .subscribe(new Consumer<RequestDealBean>() {
                    @Override
                    public void accept(RequestDealBean dealBean) throws Exception {
                        // tradeJson is read only here, after createOrderId, so a face token added
                        // by checkFaceStatus is already in its custom_field when the reading
                        // screen receives it.
                        TradeHelper.this.dealBean = dealBean;
                        JSONObject json = new JSONObject(tradeJson);
                        json.put("amount", TradeHelper.this.dealBean.getMoney());
                        json.put("order_id", TradeHelper.this.dealBean.getOrderId());
                        mContext.startActivity(RxReadCardActivity.startReadCardActivityConsume(mContext, json.toString()));
                    }
                }, failConsumer);
    }

    /**
     * NFC读卡支付
     */
    private void startNfcPay(final RequestDealBean dealBean) {
        // Same as the card path but without the Bluetooth check; the NFC reading screen gets the
        // trade JSON with the confirmed amount and order id.
        mTradeType = TYPE_NFC;
        this.dealBean = dealBean;
        Observable.just(dealBean)
                .flatMap((bean) -> checkAmount(bean))
                .flatMap((bean) -> createOrderId(bean))
                .doOnNext((bean) -> checkDeletePage())
                .doFinally(() -> ProgressHelper.dismiss())
                .subscribe(new Consumer<RequestDealBean>() {
                    @Override
                    public void accept(RequestDealBean dealBean) throws Exception {
                        TradeHelper.this.dealBean = dealBean;
                        // Built from tradeJson at this point, so it carries any face token set
                        // during order creation.
                        JSONObject json = new JSONObject(tradeJson);
                        json.put("amount", TradeHelper.this.dealBean.getMoney());
                        json.put("order_id", TradeHelper.this.dealBean.getOrderId());
                        mContext.startActivity(NfcReadCardActivity.startReadCard(mContext, json.toString()));
                    }
                }, failConsumer);
    }

    /**
     * 检查交易金额
     */
    private Observable<RequestDealBean> checkAmount(final RequestDealBean bean) {
        // An empty amount opens the amount-input screen for a result; otherwise the bean passes
        // through unchanged.
        if (TextUtils.isEmpty(bean.getMoney())) {
            return RxActivityResult.on(mContext)
                    .startIntent(new Intent(InputAmountActivity.getInstance(mContext)))
                    .map(new Function<Result<Activity>, RequestDealBean>() {
                        @Override
                        public RequestDealBean apply(Result<Activity> result) throws Exception {
                            // A null result, a non-OK code, no data or an empty "amount" extra all
                            // count as cancelling input: PAY_CHECK, so no result page opens.
                            if (result == null || result.data() == null || result.resultCode() != Activity.RESULT_OK || TextUtils.isEmpty(result.data().getStringExtra("amount"))) {
                                throw new JLException(ErrorCode.PAY_CHECK, "取消输入金额");
                            }
                            String amount = result.data().getStringExtra("amount");
                            bean.setMoney(amount);
                            return bean;
                        }
                    });
        }
        return Observable.just(bean);
    }

    /**
     * 开始扫码
     */
    private Observable<RequestDealBean> checkScanData(final RequestDealBean bean) {


        // Opens the barcode capture screen and waits for its result; the scanned text becomes the
        // bean's QR code, used later as auth_code and in trans_sign.
        return RxActivityResult.on(mContext)
                .startIntent(new Intent(mContext, CaptureActivity.class))
                .map(new Function<Result<Activity>, RequestDealBean>() {
                    @Override
                    public RequestDealBean apply(Result<Activity> result) throws Exception {
                        int scanCode = result.resultCode();
                        Intent intent = result.data();
                        // A non-OK result code means the user backed out: PAY_CANCLE, which
                        // needToResultPage skips, unlike a real payment failure.
                        if (scanCode != Activity.RESULT_OK)
                            throw new JLException(ErrorCode.PAY_CANCLE, "用户取消扫码");
                        if (intent == null)
                            throw new JLException(ErrorCode.PAY_CHECK, "扫码数据不存在");
                        // The capture screen returns its text in the "data" extra; null or empty
                        // counts as missing scan data.
                        String qrcode = intent.getStringExtra("data");
                        if (TextUtils.isEmpty(qrcode))
                            throw new JLException(ErrorCode.PAY_CHECK, "扫码数据不存在");
                        bean.setQrcode(qrcode);
                        return bean;
                    }
                });

    }

    /**
     * 检测设备绑定及蓝牙连接状态
     */
    private Observable<RequestDealBean> checkDeviceStatus(RequestDealBean bean) {
        return Observable.just(bean).flatMap(new Function<RequestDealBean, ObservableSource<RequestDealBean>>() {
            @Override
            public ObservableSource<RequestDealBean> apply(RequestDealBean bean) throws Exception {
                return Observable.create(new ObservableOnSubscribe<RequestDealBean>() {
                    @Override
                    public void subscribe(final ObservableEmitter<RequestDealBean> emitter) throws Exception {
                        // Checks run in order: device serial, then Bluetooth enabled, then reader
                        // connection; the first failure ends the chain with its own error code.
                        String sn = PosUtils.getPOSSN();
                        if (TextUtils.isEmpty(sn)) {
                            emitter.onError(new JLException(ErrorCode.PAY_NOT_BIND_DEVICE, "未绑定机器"));
                            return;
                        }
                        // A false return from enableBuletooth is reported as Bluetooth not
                        // enabled.
                        if (!BluetoothHelper.enableBuletooth()) {
                            emitter.onError(new JLException(ErrorCode.ERROR_BLUETOOTH_PERMISSION, "蓝牙未开启"));
                            return;
                        }
                        BluetoothHelper handler = BluetoothHelper.getInstance();
                        // If the reader is already online the bean passes on at once; otherwise
                        // the chain waits for the connect or disconnect callback.
                        if (!BluetoothHelper.isOnline()) {
                            handler.startBluetoothManage(mContext, new BluetoothConnectListener() {
                                @Override
                                public void onBluetoothConnected() {
                                    emitter.onNext(bean);
                                }

                                @Override
                                public void onBluetoothDisConnected() {
                                    emitter.onError(new JLException(ErrorCode.ERROR_BLUETOOTH_OTHER, "蓝牙连接失败"));
                                }
                            });
                        } else {
                            emitter.onNext(bean);
                        }
                    }
                });
            }
        });
    }

    /**
     * 创建订单号
     */
    private Observable<RequestDealBean> createOrderId(final RequestDealBean bean) {
        // A request that already carries an order_id skips both order creation and the face check;
        // the id is only persisted so the current order is recorded.
        if (TextUtils.isEmpty(bean.getOrderId())) {
            return Observable
                    .create(new ObservableOnSubscribe<RequestDealBean>() {
                        @Override
                        public void subscribe(final ObservableEmitter<RequestDealBean> emitter) throws Exception {
                            String amount = bean.getMoney();
                            ProgressHelper.showProgresDialog(mContext);
                            JSONObject json = new JSONObject();
                            try {
                                json.put("amount", amount);
                                // trans_type is "B2C" for QR trades and "PAY" for card and NFC
                                // trades.
                                if (TYPE_QRCODE.equals(bean.getType())) {
                                    json.put("trans_type", "B2C");
                                } else {
                                    json.put("trans_type", "PAY");
                                }
                                // Without a location fix the order still goes out, with
                                // coordinates "0" and an empty address.
                                LocationData locationData = LocationManager.getLocationData();
                                json.put("longitude", locationData == null ? "0" : locationData.getLongitude());
                                json.put("latitude", locationData == null ? "0" : locationData.getLatitude());
                                json.put("address", locationData == null ? "" : LocationFormatUtil.getFormatAddress(locationData));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // POSTs the order request; success needs a non-empty order_id, and the
                            // response's face_flag replaces the value parsed from the request.
                            String url = ApiRouter.getUrlWithModuleApi("pay", "h/trans-srv/createPayOrder");
                            HttpClient.request(url, json.toString())
                                    .subscribe(new CommonObserver<CreateOrderResponse>() {
                                        @Override
                                        public void onSuccess(CreateOrderResponse orderResponse) {
                                            String orderId = orderResponse.getOrder_id();
                                            // Persisting the id under KEY_CURRENT_ORDER_ID records
                                            // the current order until clearTradeDara blanks it.
                                            if (!TextUtils.isEmpty(orderId)) {
                                                bean.setOrderId(orderId);
                                                bean.setFace_flag(orderResponse.getFace_flag());
                                                SpUtils.setPrefString("KEY_CURRENT_ORDER_ID", bean.getOrderId());
                                                emitter.onNext(bean);
                                            } else {
                                                emitter.onError(new JLException(ErrorCode.PAY_UNKONWN, "创建订单号异常"));
                                            }
                                        }

                                        @Override
                                        public void onError(String message, String code) {
                                            emitter.onError(new JLException(code, message));
                                        }
                                    });
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(new Action() {
                        @Override
                        public void run() throws Exception {
                            ProgressHelper.dismiss();
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .flatMap(orderId -> checkFaceStatus(orderId));
        } else {
            // Persisted here too, so a caller-supplied order id is recorded the same way as a
            // created one.
            SpUtils.setPrefString("KEY_CURRENT_ORDER_ID", bean.getOrderId());
            return Observable.just(bean);
        }
    }

    /**
     * 检查是否需要人脸认证
     */
    private ObservableSource<RequestDealBean> checkFaceStatus(RequestDealBean bean) {
        // Only the exact string "1" triggers face authentication. A request without face_flag
        // defaults to "1" in jsonToDealBean, but a created order takes the server's flag.
        if (!"1".equals(bean.getFace_flag())) {
            return Observable.just(bean);
        }
        // Steps run in order: confirmation screen, face capture, photo upload, then server face
        // authentication. Any failed step becomes a PAY_CHECK error and the payment does not
        // continue.
        return RxActivityResult.on(mContext)
                .startIntent(new Intent(mContext, FaceConfirmActivity.class))
                .map(new Function<Result<Activity>, Boolean>() {
                    @Override
                    public Boolean apply(Result<Activity> result) throws Exception {
                        if (result != null && result.resultCode() == Activity.RESULT_OK) {
                            return true;
                        }
                        return false;
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Boolean aBoolean) throws Exception {
                        // Leaving the confirmation screen without RESULT_OK stops the trade before
                        // the camera opens.
                        if (!aBoolean) {
                            return Observable.error(new JLException(ErrorCode.PAY_CHECK, "人脸未认证"));
                        }
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {

                                // Capture is tied to the user id from Repository and reports
                                // either a local picture path or an error.
                                FaceManager.with(mContext).userId(Repository.getInstance().getUserId()).listener(new FaceListener() {
                                    @Override
                                    public void onSuccess(String picPath) {
                                        emitter.onNext(picPath);
                                        LogUtil.d("识别成功" + picPath);
                                    }

                                    @Override
                                    public void onError(String errorCode, String message) {
                                        // A capture error emits an empty path instead of an error;
                                        // the next step turns that into the face-recognition
                                        // failure.
                                        emitter.onNext("");
                                        LogUtil.d(message);
                                    }
                                }).start();
                            }
                        });
                    }
                })
                //上传人脸图片
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String picPath) throws Exception {
                        // The empty path sent by a failed capture stops here, before any upload.
                        if (TextUtils.isEmpty(picPath)) {
                            LogUtil.d("picPath--->" + picPath);
                            return Observable.error(new JLException(ErrorCode.PAY_CHECK, "人脸识别失败"));
                        }
                        ProgressHelper.showProgresDialog(mContext);
                        LogUtil.d("开始上传人脸照片");
                        // Uploads the photo and forwards the server's pic_path, not the local
                        // file, as pic_data for authentication.
                        return HttpClient.upload(picPath, "1").map(new OriginalDataFunction<UploadResponse>() {
                        }).map(response -> response.getPic_path());
                    }
                })
                //人脸认证
                .flatMap(new Function<String, ObservableSource<RequestDealBean>>() {
                    @Override
                    public ObservableSource<RequestDealBean> apply(String picData) throws Exception {
                        // pay_type mirrors trans_type: "QRPAY" for QR trades, "PAY" otherwise; the
                        // order id ties the check to the order just created.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("customer_id", Repository.getInstance().getUserId());
                            json.put("pay_type", TYPE_QRCODE.equals(bean.getType()) ? "QRPAY" : "PAY");
                            json.put("order_id", bean.getOrderId());
                            json.put("pic_data", picData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String url = ApiRouter.getUrlWithModuleApi("auth", "h/auth-srv/faceAuthRisk");
                        ProgressHelper.showProgresDialog(mContext);
                        LogUtil.d("开始认证照片");
                        return HttpClient.request(url, json.toString())
                                .compose(new PairFunction<FaceAuthResponse>() {
                                }).map((pair) -> {
                                    // The face token is kept on the bean and also written into the
                                    // trade JSON so later requests carry it.
                                    FaceAuthResponse response = pair.first;
                                    bean.setFace_token(response.getFace_token());
                                    // Merges into any existing custom_field rather than replacing
                                    // it, so other custom fields from the page survive; a missing
                                    // custom_field starts as an empty object.
                                    JSONObject customFiledJson = new JSONObject(tradeJson);
                                    JSONObject filedJson = customFiledJson.optJSONObject("custom_field");
                                    if (filedJson == null) {
                                        filedJson = new JSONObject();
                                    }
                                    filedJson.put("face_token", response.getFace_token());
                                    // tradeJson is parsed again and rewritten with the merged
                                    // custom_field; later readers such as scanPay and the card
                                    // paths see the token.
                                    tradeJson = new JSONObject(tradeJson).put("custom_field", filedJson).toString();
                                    return bean;
                                })
                                .doFinally(() -> ProgressHelper.dismiss());
                    }
                });


    }

    /**
     * 扫描识别结果请求后台
     */
    private Observable<RequestDealBean> scanPay(final RequestDealBean bean) {
        // Keeps the shared dealBean pointing at the bean being paid, so the result callbacks add
        // its type, order id and amount.
        this.dealBean = bean;
        return Observable.create(new ObservableOnSubscribe<RequestDealBean>() {
            @Override
            public void subscribe(final ObservableEmitter<RequestDealBean> emitter) throws Exception {
                String money = bean.getMoney();
                // trans_sign comes from QrPayUtil over the scanned code and the amount, matching
                // the two values sent.
                String trans_sign = QrPayUtil.encodeStringBySha256(bean.getQrcode(), money);
                JSONObject json = new JSONObject();
                try {
                    json.put("order_id", bean.getOrderId());
                    // Amount and scanned code are sent through Base64Coder, while order id, serial
                    // and sign go as plain values.
                    json.put("amount", Base64Coder.encodeString(bean.getMoney()));
                    json.put("auth_code", Base64Coder.encodeString(bean.getQrcode()));
                    json.put("pos_sn", PosUtils.getPOSSN());
                    json.put("trans_sign", trans_sign);
                    LocationData locationData = LocationManager.getLocationData();
                    json.put("longitude", locationData == null ? "0" : locationData.getLongitude());
                    json.put("latitude", locationData == null ? "0" : locationData.getLatitude());
                    json.put("address", locationData == null ? "" : LocationFormatUtil.getFormatAddress(locationData));
                    json.put("trans_addr", locationData == null ? "" : LocationFormatUtil.getAreaCodeAddress(locationData));
                    // Copies custom_field from the trade JSON, including a face token if
                    // checkFaceStatus ran; if there is none, the key is omitted.
                    JSONObject customJson = new JSONObject(tradeJson).optJSONObject("custom_field");
                    if (customJson != null) {
                        json.put("custom_field", customJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ProgressHelper.showProgresDialog(mContext);
                HttpClient.request(ApiRouter.getUrlWithModuleApi("pay", "h/trans-srv/qrpay"), json.toString())
                        .subscribe(new CommonObserver<ScanPayResponse>() {
                            @Override
                            public void onSuccess(ScanPayResponse scanPayResponse) {
                                // Only ret_code "00" counts as accepted and moves on to
                                // queryResult; any other code fails with the server's code and
                                // message.
                                if (!TextUtils.isEmpty(scanPayResponse.getRet_code()) && "00".equals(scanPayResponse.getRet_code())) {
                                    emitter.onNext(bean);
                                } else {
                                    ProgressHelper.dismiss();
                                    emitter.onError(new JLException(scanPayResponse.getRet_code(), scanPayResponse.getRet_msg()));
                                }
                            }

                            @Override
                            public void onError(String message, String code) {
                                ProgressHelper.dismiss();
                                emitter.onError(new JLException(code, message));
                            }
                        });
            }
        });
    }

    /**
     * 查询交易结果的次数
     */
    int queryResultTime = 0;

    private Observable<String> queryResult(RequestDealBean dealBean) {
        // Reset before each QR trade; the retry below reads it to pick delays and to stop. It is
        // incremented only in the request step, which runs again on every retry.
        queryResultTime = 0;
        //组装报文
        return Observable.just(dealBean).map(new Function<RequestDealBean, String>() {
            @Override
            public String apply(RequestDealBean bean) throws Exception {
                // A null bean fails with PAY_OTHER; that code is not in the needToResultPage list,
                // so a result page can open.
                if (bean == null) {
                    throw new JLException(ErrorCode.PAY_OTHER, "扫码数据异常");
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("order_id", bean.getOrderId());
                    LocationData locationData = LocationManager.getLocationData();
                    json.put("longitude", locationData == null ? "0" : locationData.getLongitude());
                    json.put("latitude", locationData == null ? "0" : locationData.getLatitude());
                    json.put("address", locationData == null ? "" : LocationFormatUtil.getFormatAddress(locationData));
                } catch (JSONException e) {
                    LogUtil.e(e.getMessage());
                }
                return json.toString();
            }
        }).flatMap(new Function<String, ObservableSource<ResponseBody>>() {

            @Override
            public ObservableSource<ResponseBody> apply(String s) throws Exception {
                // retryWhen resubscribes to the whole chain from just(dealBean), so the JSON is
                // rebuilt and this counter rises on every attempt.
                queryResultTime++;
                LogUtil.d("第 " + queryResultTime + " 次查询交易结果");
                String payQueryUrl = ApiRouter.getUrlWithModuleApi("pay", "h/trans-srv/payQuery");
                return HttpClient.request(payQueryUrl, s);
            }
        }).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(ResponseBody responseBody) throws Exception {
                // Two layers: the outer RouterResponse must be present and OK, or its code is
                // thrown. The payment status comes from the inner "biz_context" JSON string.
                String result = responseBody.string();
                RouterResponse response = GsonUtil.get(result, RouterResponse.class);
                if (response == null) {
                    throw new JSONException("解析异常");
                } else if (!response.isOk()) {
                    throw new JLException(response.getRet_code(), response.getRet_msg());
                }
                // biz_context becomes the result JSON passed to callBackSucc, with the trade's
                // custom_field added when present.
                String bizContext = new JSONObject(result).optString("biz_context");
                PayResponse payResponse = GsonUtil.get(bizContext, PayResponse.class);
                // Final cases: the inner response is missing, not OK, or trans_status is "2" or
                // "3". Any other state, such as an OK response with another status, counts as
                // still processing.
                if (payResponse == null || !payResponse.isOk() || "2".equals(payResponse.getTrans_status()) || "3".equals(payResponse.getTrans_status())) {
                    JSONObject customFiledJson = new JSONObject(tradeJson).optJSONObject("custom_field");
                    if (customFiledJson != null) {
                        return new JSONObject(bizContext).put("custom_field", customFiledJson).toString();
                    } else {
                        return bizContext;
                    }
                }
                // PAY_UNKONWN is the only code the retry below accepts, so it marks "ask again".
                throw new JLException(ErrorCode.PAY_UNKONWN, "交易处理中");
            }
        }).retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Observable<Throwable> observable) throws Exception {
                return observable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Throwable throwable) throws Exception {
                        // At most four queries. After the first PAY_UNKONWN it waits 1 s, after
                        // the second 5 s, after the third 10 s; after the fourth the counter is 4
                        // and the error passes on. failConsumer then sends PAY_UNKONWN, so
                        // callbackFailJson opens the handle page. Errors with other codes are not
                        // retried.
                        if (throwable instanceof JLException && ErrorCode.PAY_UNKONWN.equals(((JLException) throwable).errorCode) && queryResultTime <= 3) {
                            int delay;
                            // Counter 1 gives 1 s, 2 gives 5 s, 3 gives 10 s.
                            if (queryResultTime > 1) {
                                if (queryResultTime == 2) {
                                    delay = 5;
                                } else {
                                    delay = 10;
                                }
                            } else {
                                delay = 1;
                            }
                            return Observable.just(0).delay(delay, TimeUnit.SECONDS);
                        } else {
                            return Observable.error(throwable);
                        }
                    }
                });
            }
        });
    }

    public void callBackSucc(String resultJson) {
        try {
            // Adds the trade type to the result. A success page opens only when ret_code is "00"
            // and trans_status is "2"; every other combination opens the fail page, if one was
            // given.
            JSONObject resultJsonObject = new JSONObject(resultJson);
            if (dealBean != null) {
                resultJsonObject.put("type", dealBean.getType());
            }
            String ret_code = resultJsonObject.optString("ret_code", "");
            String ret_msg = resultJsonObject.optString("trans_code", "");
            String trans_status = resultJsonObject.optString("trans_status", "");
            // Both values come from the result JSON itself, for example the biz_context returned
            // by queryResult.
            if ("00".equals(ret_code) && "2".equals(trans_status)) {
                if (dealBean != null && !TextUtils.isEmpty(dealBean.getSuccess_page())) {
                    WXPageActivity.newInstance(mContext, dealBean.getSuccess_page(), resultJsonObject.toString());
                }
            } else {
                if (dealBean != null && !TextUtils.isEmpty(dealBean.getFail_page())) {
                    WXPageActivity.newInstance(mContext, dealBean.getFail_page(), resultJsonObject.toString());
                }
            }
            // The callback runs after the page is opened. If the JSON cannot be parsed, the trade
            // is reported as failed instead.
            if (mJscallback != null) {
                mJscallback.invoke(resultJsonObject.toString());
            }
            LogUtil.json(resultJsonObject.toString());
        } catch (Exception e) {
            // On a parse failure the trade goes through callbackFailJson, which reports failure
            // and clears state; the return skips the success report below.
            e.printStackTrace();
            callbackFailJson(ModuleHelper.getFailResponse("交易结果解析失败", ErrorCode.PAY_CHECK).toString());
            return;
        }
        // Reached only after the callback ran without exception; the trade is reported as paid and
        // the shared state is cleared.
        ProductReporter.reportPayReuslt(true);
        clearTradeDara();
        ProgressHelper.dismiss();
    }

    public void callbackFailJson(String resultJson) {
        try {
            // Failure results are enriched with the trade's type, order id and amount when a deal
            // bean exists, so the page knows which order failed.
            JSONObject resultJsonObject = new JSONObject(resultJson);
            if (dealBean != null) {
                resultJsonObject.put("type", dealBean.getType());
                resultJsonObject.put("order_id", dealBean.getOrderId());
                resultJsonObject.put("amount", dealBean.getMoney());
            }
            LogUtil.json(resultJsonObject.toString());
            // The callback is invoked before any result page opens, the reverse of the success
            // order.
            if (mJscallback != null) {
                mJscallback.invoke(resultJsonObject.toString());
            }
            String retCode = resultJsonObject.optString("ret_code");
            String retMsg = resultJsonObject.optString("ret_msg");
            // Local check and setup errors only answer the callback. Other codes open a page: the
            // handle page for PAY_UNKONWN, such as polling that ran out, otherwise the fail page.
            if (needToResultPage(retCode)) {
                if (ErrorCode.PAY_UNKONWN.equals(retCode)) {
                    if (dealBean != null && !TextUtils.isEmpty(dealBean.getHandle_page())) {
                        WXPageActivity.newInstance(mContext, dealBean.getHandle_page(), resultJsonObject.toString());
                    }
                } else {
                    if (dealBean != null && !TextUtils.isEmpty(dealBean.getFail_page())) {
                        WXPageActivity.newInstance(mContext, dealBean.getFail_page(), resultJsonObject.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the JSON could not be parsed, so every failure is reported, clears the
        // shared state and closes the dialog.
        ProductReporter.reportPayReuslt(false);
        clearTradeDara();
        ProgressHelper.dismiss();
    }

    /**
     * 除开以下错误码,其他显示失败结果页，其中2098交易处理中显示处理中结果页
     */
    private boolean needToResultPage(String code) {
        // Returns false for the eight listed local codes: check, unbound device, cancel, two
        // Bluetooth codes and three location codes. Every other code, including server codes and
        // PAY_UNKONWN, returns true.
        if (ErrorCode.PAY_CHECK.equals(code) || ErrorCode.PAY_NOT_BIND_DEVICE.equals(code) || ErrorCode.PAY_CANCLE.equals(code)
                || ErrorCode.ERROR_BLUETOOTH_OTHER.equals(code) || ErrorCode.ERROR_BLUETOOTH_PERMISSION.equals(code)
                || ErrorCode.ERROR_LOCATION_GPS_CLOSED.equals(code) || ErrorCode.ERROR_LOCATION_PERMISSION_NOT_GRANTED.equals(code) || ErrorCode.ERROR_LOCATION_OTHER.equals(code)) {
            return false;
        }
        return true;
    }


    /**
     * Builds the standard failure JSON from a message and code and finishes the trade through
     * callbackFailJson.
     */
    public void onFail(String message, String code) {
        callbackFailJson(ModuleHelper.getFailResponse(message, code).toString());

    }

    /**
     * Parses the page's trade JSON into a fresh bean, also stores it as the shared dealBean, and
     * returns it.
     */
    public RequestDealBean jsonToDealBean(String json) throws JLException {
        try {
            JSONObject data = new JSONObject(json);
            RequestDealBean dealBean = new RequestDealBean();
            dealBean.setType(data.optString("type"));
            // amount is the one required key: getString throws when it is absent, and any parse
            // failure becomes PAY_CHECK. An empty string passes and later opens the amount screen.
            dealBean.setMoney(data.getString("amount"));
            dealBean.setQrcode(data.optString("qrcode"));
            dealBean.setOrderId(data.optString("order_id"));
            dealBean.setInquire(false);
            dealBean.setSuccess_page(data.optString("success_page"));
            dealBean.setFail_page(data.optString("fail_page"));
            dealBean.setHandle_page(data.optString("handle_page"));
            dealBean.setPop_num(data.optInt("pop_num", 0));
            // Without face_flag a caller-supplied order is still face-checked only if it goes
            // through order creation; pop_num defaults to 0.
            dealBean.setFace_flag(data.optString("face_flag", "1"));
            this.dealBean = dealBean;
            return dealBean;
        } catch (Exception e) {
            throw new JLException(ErrorCode.PAY_CHECK, "交易数据转换失败");
        }
    }

    /**
     * Based on the last deal bean's type, which outlives clearTradeDara; false when no bean exists
     * or its type is empty.
     */
    public boolean isScanPay() {
        if (dealBean == null) {
            return false;
        } else {
            if (!TextUtils.isEmpty(dealBean.getType())) {
                return TYPE_QRCODE.equals(dealBean.getType());
            }
            return false;
        }
    }

    /**
     * 关闭之前的页面
     */
    private void checkDeletePage() {
        // Removes pop_num earlier pages through WeexPageRouter. The QR path does this before
        // scanning, the card and NFC paths after the order exists.
        if (dealBean != null) {
            WeexPageRouter.deletePageCount(dealBean.getPop_num());
        }
    }

    /**
     * 重复点击监测
     */
    public <T> ObservableTransformer<T, T> checkRepeat() {
        // Generic transformer; the timing check runs once when compose applies it, not for each
        // item.
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // For example, a second tap 1200 ms after an accepted one gives 1200 < 3000 and an
                // error; after 3500 ms it passes and becomes the new start time.
                long period = System.currentTimeMillis() - lastStartTime;
                if (period < MIN_TRADE_TIME) {
                    return Observable.error(new JLException(ErrorCode.PAY_CHECK, "操作过快，请稍后再试"));
                }
                // Only accepted calls move the start time, so rejected taps do not extend the
                // wait.
                lastStartTime = System.currentTimeMillis();
                return upstream;
            }
        };
    }
}
