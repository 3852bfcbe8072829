/*
 * Loads a work key into the card reader when BusinessConfig says this terminal needs one, then
 * passes the original item on. The serial and location go to the pay module's posWorkKey endpoint,
 * and the reply string is imported with importWorkKey. The item is emitted only after that import
 * succeeds. A failure at any step clears both the work-key flag and the main-key flag before the
 * error is sent downstream.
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
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkKeyConsumer<T> implements Function<T, ObservableSource<T>> {

    @Override
    public ObservableSource<T> apply(final T o) throws Exception {
        return Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(final ObservableEmitter emitter) throws Exception {
                //先判断工作密钥是否需要更新
                if(!BusinessConfig.getInstance().neesSign(PosUtils.getPOSSN())){
                    // When no key is needed, the item is emitted at once and no request is made.
                    emitter.onNext(o);
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    object.put("pos_sn", PosUtils.getPOSSN());

                    LocationData locationData = LocationManager.getLocationData();

                    object.put("longitude", locationData == null ? "0" : locationData.getLongitude());
                    // Same fallback as longitude with the condition written the other way round:
                    // latitude is "0" only when there is no location.
                    object.put("latitude", locationData != null ? locationData.getLatitude() : "0");
                    object.put("address", locationData == null ? "" : LocationFormatUtil.getFormatAddress(locationData));
                } catch (JSONException jsex) {
                    LogUtil.e(jsex.getMessage());
                }
                // This inner request is subscribed here, inside the outer subscribe, and its
                // outcome is forwarded to the outer emitter by the two callbacks below.
                HttpClient.request(ApiRouter.getUrlWithModuleApi("pay", "h/trans-srv/posWorkKey"), object.toString())
                        .map(new StringFunction() {
                        })
                        .flatMap(workKey -> Observable.<String>create(innerEmitter -> {
                            CardReader cardReader = JlDeviceEngine.getInstance().getCardReader();
                            // A device without a reader fails through the same error callback, so
                            // both key flags are cleared in that case too.
                            if (cardReader == null) {
                                innerEmitter.onError(new Exception("暂不支持的机型!"));
                                return;
                            }
                            cardReader.importWorkKey(workKey, new PayListener() {
                                @Override
                                public void onError(String code, String msg) {
                                    // Unlike the main-key path, the reader's error code is kept in
                                    // the JLException.
                                    innerEmitter.onError(new JLException(code, msg));
                                }

                                @Override
                                public void onSucc(Object o) {
                                    innerEmitter.onNext("");
                                }
                            });
                        }))
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                LogUtil.d("灌装工作密钥成功");
                                BusinessConfig.getInstance().setLoadWorkKeySucc(true);
                                emitter.onNext(o);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtil.d("灌装工作密钥失败");
                                BusinessConfig.getInstance().setLoadWorkKeySucc(false);
                                // The main-key flag is cleared too; it is the same flag that a
                                // successful import in MainKeyConsumer sets to true.
                                BusinessConfig.getInstance().setLoadMainKeySucc(false);
                                emitter.onError(throwable);
                            }
                        });
            }
        });
    }


}
