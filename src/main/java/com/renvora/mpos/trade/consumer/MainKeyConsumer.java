/*
 * Makes sure the card reader holds a main key before an item is passed on. When BusinessConfig
 * already reports success, the item is returned at once. Otherwise the reader's certificate
 * request is read and posted, with the terminal serial and location, to the pay module's posTmk
 * endpoint. The returned key is then imported into the reader; each step is a flatMap on the
 * result of the one before. The success flag in BusinessConfig is shared with WorkKeyConsumer,
 * which clears it when a work-key load fails.
 */
package com.renvora.mpos.trade.consumer;

import com.prisator.opensdk.location.LocationManager;
import com.prisator.opensdk.location.bean.LocationData;
import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.http.config.ApiRouter;
import com.renvora.mpos.http.consumer.StringFunction;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.moduleimpl.pay.PosUtils;
import com.renvora.mpos.moduleimpl.pay.payutil.BusinessConfig;
import com.renvora.mpos.trade.JlDeviceEngine;
import com.renvora.mpos.trade.device.CardReader;
import com.renvora.mpos.trade.device.PayListener;
import com.renvora.mpos.util.LocationFormatUtil;
import com.renvora.mpos.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import org.json.JSONException;
import org.json.JSONObject;

public class MainKeyConsumer<T> implements Function<T, ObservableSource<T>> {

    /**
     * Counts retries across every apply call on the same instance, since nothing resets it. With
     * the check in retryWhen, an instance allows three retries in all; after that, every failure
     * is passed on at once.
     */
    int retryTimes = 0;

    @Override
    public ObservableSource<T> apply(final T bean) throws Exception {

        //先判断主密钥是否需要更新~
        if(BusinessConfig.getInstance().loadMainKeySucc()){
            LogUtil.d("主密钥检查通过...");
            return Observable.just(bean);
        }else{
            LogUtil.d("开始更新主密钥...");
        }
        // Switches to the Android main thread before the reader is called, so readPosCert is
        // started there.
        return Observable.just(bean).observeOn(AndroidSchedulers.mainThread()).flatMap(new Function<T, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(T t) throws Exception {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                        CardReader cardReader = JlDeviceEngine.getInstance().getCardReader();
                        if(cardReader == null){
                            emitter.onError(new Exception("暂不支持的机型!"));
                            return;
                        }
                        cardReader.readPosCert(new PayListener<String>() {
                            @Override
                            public void onSucc(String pk_csr) {
                                LogUtil.d("公钥证书请求文件:" + pk_csr);
                                emitter.onNext(pk_csr);
                            }

                            @Override
                            public void onError(String code, String msg) {
                                emitter.onError(new Exception(msg));
                            }
                        });

                    }
                });
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String pk_csr) throws Exception {
                JSONObject object = new JSONObject();
                try {
                    String posSn = PosUtils.getPOSSN();
                    boolean is_k100 = PosUtils.isK100Type(posSn);
                    // For the terminal type PosUtils detects from the serial, term_type is 1 and
                    // the certificate request is left out. Every other terminal sends term_type 0
                    // together with pk_csr.
                    if(is_k100){
                        object.put("term_type", "1");
                    }else{
                        object.put("term_type", "0");
                        object.put("pk_csr", pk_csr);
                    }
                    object.put("pos_sn", PosUtils.getPOSSN());

                    LocationData locationData = LocationManager.getLocationData();

                    // With no location fix, the server gets longitude and latitude "0" and an
                    // empty address rather than missing keys.
                    object.put("longitude", locationData == null ? "0" : locationData.getLongitude());
                    object.put("latitude", locationData == null ? "0" : locationData.getLatitude());
                    object.put("address", locationData == null ? "" : LocationFormatUtil.getFormatAddress(locationData));
                }catch (JSONException jsex){
                    // A JSON error is only logged, so the request still goes out with whatever
                    // fields were put before the failure.
                    LogUtil.e(jsex.getMessage());
                }
                return HttpClient.request(ApiRouter.getUrlWithModuleApi("pay", "h/trans-srv/posTmk"), object.toString())
                        .map(new StringFunction(){});
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(final String tmkJson) throws Exception {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                        CardReader cardReader = JlDeviceEngine.getInstance().getCardReader();
                        cardReader.importMainKey(tmkJson, new PayListener() {
                            @Override
                            public void onSucc(Object o) {
                                LogUtil.d("灌装主密钥成功");
                                // Setting the flag here is what lets later apply calls skip the
                                // whole download at the opening check.
                                BusinessConfig.getInstance().setLoadMainKeySucc(true);
                                emitter.onNext("");
                            }

                            @Override
                            public void onError(String code, String msg) {
                                LogUtil.d("公钥证书请求文件...");
                                // A failed import clears the flag, so the next apply call
                                // downloads the key again; the JLException then reaches the retry
                                // logic below.
                                BusinessConfig.getInstance().setLoadMainKeySucc(false);
                                emitter.onError(new JLException(msg));
                            }
                        });
                    }
                });
            }
        }).retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Throwable throwable) throws Exception {
                        // Because of the post-increment, failures seen with the counter at 0, 1
                        // and 2 each resubscribe from Observable.just(bean), repeating the
                        // certificate read, the request and the import. The failure seen at 3 is
                        // rethrown.
                        if(retryTimes++ < 3){
                            return Observable.just(0);
                        }else{
                            return Observable.error(throwable);
                        }
                    }
                });
            }
        }).map(new Function<String, T>() {
            @Override
            public T apply(String s) throws Exception {
                // The empty string from a successful import is dropped and the original item goes
                // downstream, so callers get back the value they passed in.
                return bean;
            }
        });

    }


}
