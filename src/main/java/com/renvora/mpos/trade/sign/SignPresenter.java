/*
 * Runs the sign-and-pay screen's logic: an optional insurance fee quote, then one RxJava chain per
 * pay tap, with results sent to the view. The chain runs these stages in order: an optional
 * frozen-card query, the signature image upload with retries, the pay request, and a result query
 * that repeats while the transaction is pending. Each stage parses the trade JSON string again and
 * never writes it back. The fields insurance, insurance_json and payResultJson are written by
 * earlier callbacks and read by later stages and the error consumer. Insurance details reach the
 * result only if the quote response has arrived before the query stage.
 */
package com.renvora.mpos.trade.sign;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.prisator.opensdk.location.LocationManager;
import com.prisator.opensdk.location.bean.LocationData;
import com.renvora.mpos.R;
import com.renvora.mpos.bean.DeliverBean;
import com.renvora.mpos.bean.response.BaseResponse;
import com.renvora.mpos.bean.response.InsuranceInfoResponse;
import com.renvora.mpos.bean.response.PayResponse;
import com.renvora.mpos.bean.response.TradeFlagResponse;
import com.renvora.mpos.bean.response.UploadResponse;
import com.renvora.mpos.database.Repository;
import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.http.config.ApiRouter;
import com.renvora.mpos.http.consumer.CommonObserver;
import com.renvora.mpos.http.consumer.DataFunction;
import com.renvora.mpos.http.consumer.OriginalDataFunction;
import com.renvora.mpos.http.consumer.PairFunction;
import com.renvora.mpos.http.error.ExceptionHandle;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.moduleimpl.ErrorCode;
import com.renvora.mpos.moduleimpl.pay.PosUtils;
import com.renvora.mpos.moduleimpl.pay.cert.PinCaManager;
import com.renvora.mpos.moduleimpl.pay.payutil.BusinessConfig;
import com.renvora.mpos.trade.bean.QueryField;
import com.renvora.mpos.util.ByteUtils;
import com.renvora.mpos.util.GsonUtil;
import com.renvora.mpos.util.LocationFormatUtil;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.util.SpUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SignPresenter implements SignContact.Presenter {


    /**
     * Error code raised by the freeze query when the card must be authenticated; the error
     * consumer matches it to open the freeze-card flow instead of a pay failure.
     */
    private String FLAG_FREEZE = "ERR_FLAG_FREEZE";
    /**
     * Error code that replaces every upload failure once retries run out, so the error consumer
     * offers a re-upload rather than reporting the payment as failed.
     */
    private String FLAG_PIC_UPLOAD_FAIL = "FLAG_PIC_UPLOAD_FAIL";
    PinCaManager pinCaManager;
    //保留交易数据
    String tradeJson;
    /**
     * Receives every UI effect: the loading state, the pay button state, the insurance prompt and
     * the final success or failure JSON.
     */
    SignContact.View mView;
    //pos内部次数重试
    int curRetryTimes = 0;
    /**
     * Bounds both retry loops, the upload retries and the pending-result re-queries, which share
     * curRetryTimes.
     */
    int MAX_RETRY_TIMES = 3;
    /**
     * Raw body of the latest result query, with custom_field merged in; the error consumer reuses
     * it so a failure report still carries the server's fields.
     */
    private String payResultJson;
    /**
     * Fee string from the last insCalc success. It is assigned before the positive-fee check, so a
     * zero fee still leaves it non-empty for the merge step.
     */
    private String insurance;
    /**
     * Raw insCalc response body captured through onString; its keys are merged into custom_field
     * of the pay result when insurance is enabled.
     */
    private String insurance_json;

    /**
     * The trade argument is the JSON string of the trade; the presenter keeps it and reparses it
     * in each step.
     */
    public SignPresenter(Context context, SignContact.View view, String trade) {
        tradeJson = trade;
        mView = view;
        mContext = context;
    }

    /**
     * Used only to resolve string resources for the error messages raised inside the pay chain.
     */
    private Context mContext;


    /**
     * Returns without any request when the trade's insurance flag is missing or false, or when the
     * trade JSON fails to parse. Otherwise it posts the decoded amount, the location and the
     * customer id to insCalc. Location falls back to "0" and "" when there is no fix.
     */
    @Override
    public void checkInsurance() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject json = new JSONObject(tradeJson);
            boolean ensuranceEnable = json.optBoolean("insurance", false);
            if (!ensuranceEnable) return;
            jsonObject.put("amount", ByteUtils.stringDeBaseStr(json.getString("amount")));
            LocationData locationData = LocationManager.getLocationData();
            jsonObject.put("longitude", locationData == null ? "0" : locationData.getLongitude());
            jsonObject.put("latitude", locationData == null ? "0" : locationData.getLatitude());
            jsonObject.put("address", locationData == null ? "" : LocationFormatUtil.getFormatAddress(locationData));
            jsonObject.put("customer_id", Repository.getInstance().getUserInfo().getCustomer_id());
        } catch (JSONException e) {
            LogUtil.e(e.getMessage());
            return;
        }
        mView.showLoading(true);
        String url = ApiRouter.getUrlWithModuleApi("pay", "h/trans-srv/insCalc");
        HttpClient.request(url, jsonObject.toString())
                .subscribe(new CommonObserver<InsuranceInfoResponse>() {
                    @Override
                    public void onSuccess(InsuranceInfoResponse response) {
                        mView.showLoading(false);
                        String status = response.getStatus();
                        // An empty status or "0" means no insurance is offered, so nothing is
                        // shown; status "1" passes true to showInsurance and any other status
                        // passes false.
                        if (TextUtils.isEmpty(status) || "0".equals(status)) return;
                        insurance = response.getIns_fee();
                        // For example, a fee of "0.00" parses to 0 and skips the prompt, yet
                        // insurance stays non-empty.
                        if (Double.parseDouble(insurance) <= 0) return;
                        mView.showInsurance("1".equals(status), response.getIns_fee());
                    }

                    @Override
                    public void onString(String s) {
                        // Keeps the whole response text so its keys can later be copied into the
                        // pay result.
                        insurance_json = s;
                    }

                    @Override
                    public void onError(String code, String msg) {
                        // On error only the spinner is hidden; the insurance fields keep whatever
                        // they held before.
                        mView.showLoading(false);
                    }
                });
    }

    /**
     * Each stage starts only after the previous one emits, and any error skips straight to the
     * error consumer. The pay button is disabled first and re-enabled here only for the freeze and
     * upload-failure errors. Success and other failures are left to showPaySucc and showPayFail.
     */
    @Override
    public void startPay(String signPicPath, boolean ensuranceEnable, boolean flag_freeze_auth_card) {

        // Starting on the main thread makes the button and loading calls run on the UI thread
        // before any network work.
        Observable.just(0).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(i -> {
                    mView.setPayButtonEnable(false);
                    mView.showLoading(true);
                })
                .flatMap(new Function<Integer, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Integer integer) throws Exception {
                        //判定是否需要自动认证
                        if (flag_freeze_auth_card) {
                            // A true flag_freeze_auth_card skips the freeze query and goes
                            // straight to the upload.
                            return Observable.just(0);
                        }
                        try {
                            JSONObject json = new JSONObject(tradeJson);
                            boolean needTap = json.optBoolean("need_tap", false);
                            // A missing or false need_tap skips the query. A parse error falls
                            // through to the query, whose body then holds whatever fields were put
                            // before the failure.
                            if (!needTap) return Observable.just(0);
                        } catch (JSONException e) {

                        }

                        JSONObject jsonObject = new JSONObject();
                        try {
                            JSONObject json = new JSONObject(tradeJson);
                            String card_no = ByteUtils.stringDeBaseStr(json.optString("card_no"));
                            String amount = ByteUtils.stringDeBaseStr(json.optString("amount"));

                            String ic_card_data = json.optString("ic_card_data");
                            // card_type is "1" when ic_card_data is present and "0" otherwise.
                            String card_type = TextUtils.isEmpty(ic_card_data) ? "0" : "1";

                            jsonObject.put("card_no", card_no);
                            jsonObject.put("amount", amount);
                            jsonObject.put("card_type", card_type);
                            LocationData locationData = LocationManager.getLocationData();
                            jsonObject.put("longitude", locationData == null ? "0" : locationData.getLongitude());
                            jsonObject.put("latitude", locationData == null ? "0" : locationData.getLatitude());
                            jsonObject.put("address", locationData == null ? "" : LocationFormatUtil.getFormatAddress(locationData));
                            jsonObject.put("customer_id", Repository.getInstance().getUserInfo().getCustomer_id());
                        } catch (JSONException e) {
                            LogUtil.e(e.getMessage());
                        }

                        // Query errors become an empty TradeFlagResponse, so a failed query does
                        // not block payment; only a flag of "1" aborts with FLAG_FREEZE.
                        return HttpClient.request(ApiRouter.getUrlWithModuleApi("auth", "h/auth-srv/freezeCardQuery"), jsonObject.toString())
                                .map(new DataFunction<TradeFlagResponse>() {
                                })
                                .onErrorReturnItem(new TradeFlagResponse())
                                .flatMap(new Function<TradeFlagResponse, ObservableSource<?>>() {
                                    @Override
                                    public ObservableSource<?> apply(TradeFlagResponse flagResponse) throws Exception {
                                        if ("1".equals(flagResponse.getFlag())) {
                                            return Observable.error(new JLException(FLAG_FREEZE, mContext.getString(R.string.card_need_auth)));
                                        } else return Observable.just(flagResponse);
                                    }
                                });
                    }
                }).flatMap(new Function<Object, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(Object o) throws Exception {
                curRetryTimes = 0;
                // The upload is retried on failure. After the retries, any error, including one
                // from mapping the response to its pic_path, is replaced by a FLAG_PIC_UPLOAD_FAIL
                // JLException.
                return HttpClient.upload(signPicPath, "1").retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                        return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                                // Up to three retries while the counter is below MAX_RETRY_TIMES;
                                // the post-increment means the fourth failure is passed on. The
                                // counter is shared with the result query and is reset when the
                                // upload starts and again at the query stage.
                                return curRetryTimes++ < MAX_RETRY_TIMES ? Observable.just(0) : Observable.error(throwable);
                            }
                        });
                    }
                })
                        .map(new OriginalDataFunction<UploadResponse>() {
                        })
                        .map(uploadResponse -> uploadResponse.getPic_path())
                        .onErrorResumeNext((Throwable throwable) -> Observable.error(new JLException(FLAG_PIC_UPLOAD_FAIL, mContext.getString(R.string.pic_upload_failed))));
            }
        }).flatMap(new Function<String, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(String signPic) throws Exception {
                // Works on a fresh copy, so removing "type" and adding the fields leaves tradeJson
                // unchanged. A parse failure here is thrown outside the try and reaches the error
                // consumer.
                JSONObject json = new JSONObject(tradeJson);
                try {
                    if (json.has("type"))
                        json.remove("type");
                    json.put("pos_sn", PosUtils.getPOSSN());
                    json.put("sign_pic", signPic);
                    LocationData locationData = LocationManager.getLocationData();

                    json.put("longitude", locationData == null ? "0" : locationData.getLongitude());
                    json.put("latitude", locationData == null ? "0" : locationData.getLatitude());
                    json.put("address", locationData == null ? "" : LocationFormatUtil.getFormatAddress(locationData));
                    json.put("trans_addr", locationData == null ? "" : LocationFormatUtil.getAreaCodeAddress(locationData));

                    JSONObject customFiedlObj = new JSONObject();
                    // The trade's custom_field is reused when present and a new object is made
                    // otherwise; ins_flag records the caller's ensuranceEnable choice, not whether
                    // a quote arrived.
                    if (json.has("custom_field")) {
                        customFiedlObj = json.optJSONObject("custom_field");
                    }
                    customFiedlObj.put("ins_flag", ensuranceEnable ? "1" : "0");

                    json.put("custom_field", customFiedlObj);


                } catch (JSONException e) {
                    LogUtil.e(e.getMessage());
                }
                // The mapped BaseResponse is not inspected by the next stage; it only needs this
                // request to emit before it queries the result.
                return HttpClient.request(ApiRouter.getUrlWithModuleApi("pay", "h/trans-srv/pay"), json.toString())
                        .map(new DataFunction<BaseResponse>() {
                        });
            }
        }).flatMap(new Function<Object, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(Object o) throws Exception {

                // The query body carries only order_id, the location and the customer id, not the
                // full trade.
                JSONObject queryObj = new JSONObject();
                //重组json字段
                try {
                    queryObj.put("order_id", new JSONObject(tradeJson).optString("order_id"));

                    LocationData locationData = LocationManager.getLocationData();
                    queryObj.put("longitude", locationData == null ? "0" : locationData.getLongitude());
                    queryObj.put("latitude", locationData == null ? "0" : locationData.getLatitude());
                    queryObj.put("address", locationData == null ? "" : LocationFormatUtil.getFormatAddress(locationData));
                    queryObj.put("customer_id", Repository.getInstance().getUserInfo().getCustomer_id());
                } catch (JSONException e) {
                    LogUtil.e(e.getMessage());
                }
                // The default endpoint can be overridden by query_field, but only if both module
                // and api are non-empty. For example, {"module":"x"} with no api falls back to pay
                // and h/trans-srv/payQuery.
                String module = "pay";
                String api = "h/trans-srv/payQuery";
                JSONObject json = new JSONObject(tradeJson);
                if (json.has("query_field")) {
                    JSONObject queryFieldObj = json.optJSONObject("query_field");
                    QueryField queryField = GsonUtil.get(queryFieldObj.toString(), QueryField.class);
                    if (queryField != null) {
                        module = queryField.getModule();
                        api = queryField.getApi();
                        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(api)) {
                            module = "pay";
                            api = "h/trans-srv/payQuery";
                        }
                    }
                }
                curRetryTimes = 0;
                return HttpClient.request(
                        ApiRouter.getUrlWithModuleApi(module, api),
                        queryObj.toString())
                        .compose(new PairFunction<PayResponse>() {
                        })
                        .flatMap(new Function<Pair<PayResponse, String>, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(Pair<PayResponse, String> pair) throws Exception {
                                // Saved before the status check so that, once re-queries run out,
                                // the error consumer still has the last server response.
                                payResultJson = pair.second;
                                PayResponse payResponse = GsonUtil.get(payResultJson, PayResponse.class);
                                // Status "0" or "1" raises PAY_UNKONWN, which the retryWhen below
                                // catches to query again; any other status is treated as final and
                                // emitted.
                                if ("0".equals(payResponse.getTrans_status()) || "1".equals(payResponse.getTrans_status())) {
                                    throw new JLException(ErrorCode.PAY_UNKONWN, "交易结果未知");
                                } else {
                                    String trans_code = payResponse.getTrans_code();
                                    if (!TextUtils.isEmpty(trans_code)) {
                                        // "L0" clears the key-loaded flags and the stored CA
                                        // number, then requests a new certificate. "99" and "L1"
                                        // clear the same state without a request. Either way the
                                        // response still flows on as this stage's result.
                                        if ("L0".equals(trans_code)) {
                                            BusinessConfig.getInstance().setLoadWorkKeySucc(false);
                                            BusinessConfig.getInstance().setLoadMainKeySucc(false);
                                            SpUtils.setPrefString("KEY_CA_NUMBER", "");
                                            PinCaManager.getInstance().requestCert();

                                        } else if ("99".equals(trans_code) || "L1".equals(trans_code)) {

                                            BusinessConfig.getInstance().setLoadWorkKeySucc(false);
                                            BusinessConfig.getInstance().setLoadMainKeySucc(false);
                                            SpUtils.setPrefString("KEY_CA_NUMBER", "");
                                        }
                                    }
                                }

                                //处理保险结果入交易返回
                                try {
                                    // Builds the custom_field for the result from the trade's own
                                    // custom_field.
                                    JSONObject cusFiedlObj = new JSONObject();

                                    JSONObject tradeObj = new JSONObject(tradeJson);
                                    if (tradeObj.has("custom_field")) {
                                        cusFiedlObj = tradeObj.optJSONObject("custom_field");
                                    }

                                    // Merges only when the caller enabled insurance and a fee
                                    // quote was stored. Keys from the insCalc body overwrite
                                    // same-named keys, then ins_flag is forced to "1". Any
                                    // exception in this block leaves payResultJson as the raw
                                    // response, because the reassignment is its last step.
                                    if (ensuranceEnable && !TextUtils.isEmpty(insurance)) {
                                        JSONObject jCompose = getJsonCompose(cusFiedlObj, new JSONObject(insurance_json));
                                        jCompose.put("ins_flag", "1");
                                        cusFiedlObj = jCompose;
                                    }

                                    JSONObject resultObj = new JSONObject(payResultJson);
                                    resultObj.put("custom_field", cusFiedlObj);
                                    payResultJson = resultObj.toString();

                                } catch (Exception e) {

                                }
                                return Observable.just(payResultJson);
                            }
                        })
                        .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(Observable<Throwable> observable) throws Exception {
                                return observable.flatMap(new Function<Throwable, ObservableSource<Integer>>() {
                                    @Override
                                    public ObservableSource<Integer> apply(Throwable throwable) throws Exception {
                                        // Only JLExceptions with PAY_UNKONWN are retried; any
                                        // other error passes straight to the subscriber.
                                        if (!(throwable instanceof JLException)) {
                                            return Observable.error(throwable);
                                        }
                                        if (!ErrorCode.PAY_UNKONWN.equals(((JLException) throwable).getErrorCode())) {
                                            return Observable.error(throwable);
                                        }
                                        // Allows three re-queries with waits of 1, 5 and 10
                                        // seconds, 16 seconds in all. Trace: the first pending
                                        // result sets the counter to 1 and waits 1s, the second to
                                        // 2 and waits 5s, the third to 3 and waits 10s. A fourth
                                        // pending result hits this check and fails with
                                        // PAY_UNKONWN.
                                        if (curRetryTimes >= MAX_RETRY_TIMES) return Observable.error(throwable);
                                        curRetryTimes++;
                                        LogUtil.d("第" + curRetryTimes + "重试查询交易结果");
                                        int delaySencod = curRetryTimes == 1 ? 1 : (curRetryTimes == 2 ? 5 : 10);
                                        return Observable.just(0).delay(delaySencod, TimeUnit.SECONDS);
                                    }
                                });
                            }
                        });
            }
        }).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                // Runs on success, on error and on disposal, so the spinner is always cleared.
                mView.showLoading(false);
            }
        })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        // Receives the query JSON with custom_field merged, for any trans_status
                        // other than "0" or "1", including non-approval codes.
                        mView.showPaySucc(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors that are not JLExceptions are converted by ExceptionHandle, so
                        // every branch below can read an error code.
                        JLException e;
                        if (throwable instanceof JLException) {
                            e = (JLException) throwable;
                        } else {
                            e = ExceptionHandle.handleException(throwable);
                        }
                        if (FLAG_FREEZE.equals(e.getErrorCode())) {
                            // Gives the view the decoded card number and amount for card
                            // authentication, and re-enables the button so payment can be tried
                            // again.
                            JSONObject json = new JSONObject(tradeJson);
                            String card_no = ByteUtils.stringDeBaseStr(json.optString("card_no"));
                            String amount = ByteUtils.stringDeBaseStr(json.optString("amount"));
                            DeliverBean tempInfo = new DeliverBean();
                            tempInfo.setCard_no(card_no);
                            tempInfo.setAmount(amount);
                            mView.showFreezeCard(tempInfo);
                            mView.setPayButtonEnable(true);
                        } else if (FLAG_PIC_UPLOAD_FAIL.equals(e.getErrorCode())) {

                            // Offers a re-upload of the signature; the pay request has not been
                            // sent on this path.
                            mView.showRetryUploadDialog();
                            mView.setPayButtonEnable(true);

                        } else {
                            // Starts from the last query body when there is one, so the server's
                            // fields are kept, and overwrites ret_code and ret_msg. Errors before
                            // the query stage produce an object holding only those two keys.
                            JSONObject resultObj = new JSONObject();
                            if (!TextUtils.isEmpty(payResultJson)) {
                                resultObj = new JSONObject(payResultJson);
                            }
                            resultObj.put("ret_code", e.errorCode);
                            resultObj.put("ret_msg", e.message);
                            mView.showPayFail(resultObj.toString());
                        }

                    }
                });
    }

    /**
     * Copies every key of fromJson into jsonInNeed in place, overwriting existing values, and
     * returns jsonInNeed; if either side is null the other is returned. For example,
     * {"a":1,"ins_flag":"0"} merged with {"ins_fee":"2"} gives
     * {"a":1,"ins_flag":"0","ins_fee":"2"}. A JSONException stops the copy partway and returns the
     * partial result.
     */
    private JSONObject getJsonCompose(JSONObject jsonInNeed, JSONObject fromJson) {
        if (jsonInNeed == null) return fromJson;
        if (fromJson == null) return jsonInNeed;
        Iterator<String> keys = fromJson.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                jsonInNeed.put(key, fromJson.opt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInNeed;
    }
}
