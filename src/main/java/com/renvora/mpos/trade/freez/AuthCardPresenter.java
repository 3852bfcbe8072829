/*
 * Uploads the bank-card photo, then runs card authentication as two chained server requests. A
 * successful upload stores the server-side picture path, and the later bind request sends it as
 * card_pic, so uploadPic must succeed before startAuth is useful. startAuth sends a bindCredit
 * request, waits three seconds, then queries authAndBindQuery until the card status is decided,
 * retrying an undecided status up to three times. Loading, success and failure are reported to the
 * view.
 */
package com.renvora.mpos.trade.freez;

import android.text.TextUtils;

import com.prisator.opensdk.location.LocationManager;
import com.prisator.opensdk.location.bean.LocationData;
import com.renvora.mpos.bean.DeliverBean;
import com.renvora.mpos.bean.UserInfo;
import com.renvora.mpos.bean.response.TradeFreezResponse;
import com.renvora.mpos.bean.response.UploadResponse;
import com.renvora.mpos.bean.response.UserAuthInfoResponse;
import com.renvora.mpos.database.Repository;
import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.http.config.ApiRouter;
import com.renvora.mpos.http.consumer.CommonOriginalObserver;
import com.renvora.mpos.http.consumer.DataFunction;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.util.LocationFormatUtil;
import com.renvora.mpos.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthCardPresenter implements AuthCardContact.Presenter {

    AuthCardContact.View mView;
    /**
     * Picture path returned by the server; null until an upload succeeds.
     */
    private String serverPicPath;

    public AuthCardPresenter(AuthCardContact.View mView) {
        this.mView = mView;
    }


    @Override
    public void uploadPic(final String picPath) {
        // Upload type "1" is passed with the local path. On failure the view is handed that same
        // path so it can offer a retry.
        mView.showLoading(true);
        HttpClient.upload(picPath, "1").subscribe(new CommonOriginalObserver<UploadResponse>() {
            @Override
            public void onSuccess(UploadResponse response) {
                mView.showLoading(false);
                serverPicPath = response.getPic_path();
                mView.showUploadSucc(response);
            }

            @Override
            public void onError(String errorCode, String errorDesc) {
                mView.showLoading(false);
                mView.showUploadFail(picPath);
            }
        });
    }

    /**
     * Error code that marks an undecided card status; only errors carrying it are retried.
     */
    private String ERROR_UNKOWN = "ERROR_UNKOWN";

    @Override
    public void startAuth(final DeliverBean deliverBean) {
        // The retry counter is a field shared across calls, so it is reset at the start of each
        // authentication.
        retryTimes = 0;
        // A single dummy item starts the chain so the loading indicator is shown on the main
        // thread before any request is built.
        Observable.just(0).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        mView.showLoading(true);
                    }
                })
                .flatMap(new Function<Integer, ObservableSource<TradeFreezResponse>>() {
                    @Override
                    public ObservableSource<TradeFreezResponse> apply(Integer integer) throws Exception {
                        //request
                        JSONObject params = new JSONObject();
                        // A JSONException is only logged; the request is still sent with whatever
                        // fields were put before it.
                        try {
                            params.put("card_no", deliverBean.getCard_no());
                            params.put("auth_type", "2");
                            params.put("card_pic", serverPicPath);
                            params.put("name", deliverBean.getName());
                            params.put("id_card", deliverBean.getId_card_no());
                            params.put("amount", deliverBean.getAmount());
                            UserInfo user = Repository.getInstance().getUserInfo();
                            params.put("customer_id", user.getCustomer_id());

                            // Without a location fix, longitude and latitude are sent as "0" and
                            // the address as an empty string.
                            LocationData locationData = LocationManager.getLocationData();
                            params.put("longitude", locationData == null ? "0" : locationData.getLongitude());
                            params.put("latitude", locationData == null ? "0" : locationData.getLatitude());
                            params.put("address", locationData == null ? "" : LocationFormatUtil.getFormatAddress(locationData));

                        } catch (JSONException e) {
                            LogUtil.e(e.getMessage());
                        }
                        // The mapped TradeFreezResponse is not inspected afterwards; its arrival
                        // alone moves the chain on to the status query.
                        return HttpClient.request(ApiRouter.getUrlWithModuleApi("auth","h/auth-srv/bindCredit"), params.toString())
                                .map(new DataFunction<TradeFreezResponse>() {
                                });

                    }
                })
                .delay(3, TimeUnit.SECONDS)
                .flatMap(new Function<TradeFreezResponse, ObservableSource<UserAuthInfoResponse>>() {
                    // Runs three seconds after bindCredit answers, giving the server time before
                    // the status is queried.
                    @Override
                    public ObservableSource<UserAuthInfoResponse> apply(TradeFreezResponse response) throws Exception {
                        //request
                        UserInfo user = Repository.getInstance().getUserInfo();
                        JSONObject params = new JSONObject();
                        try {
                            params.put("query_type", "1");
                            params.put("customer_id", user.getCustomer_id());
                            params.put("card_no", deliverBean.getCard_no());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return HttpClient.request(ApiRouter.getUrlWithModuleApi("auth", "h/auth-srv/authAndBindQuery"), params.toString())
                                .map(new DataFunction<UserAuthInfoResponse>() {
                                })
                                .flatMap(new Function<UserAuthInfoResponse, ObservableSource<UserAuthInfoResponse>>() {
                                    @Override
                                    public ObservableSource<UserAuthInfoResponse> apply(UserAuthInfoResponse response) throws Exception {
                                        // A status that is empty or "0" counts as undecided and
                                        // raises the retryable ERROR_UNKOWN. A status of "2" is a
                                        // definite failure whose card_desc becomes the message
                                        // shown to the user. Any other value counts as success.
                                        if (TextUtils.isEmpty(response.getCard_status()) || "0".equals(response.getCard_status())) {
                                            return Observable.error(new JLException(ERROR_UNKOWN, "未知结果"));
                                        } else if ("2".equals(response.getCard_status())) {
                                            return Observable.error(new Exception(response.getCard_desc()));
                                        } else {
                                            return Observable.just(response);
                                        }
                                    }
                                })
                                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                                    // Retrying resubscribes only the status query, not bindCredit.
                                    @Override
                                    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                                        return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                                            @Override
                                            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                                                // Only the undecided-status error is retried, each
                                                // time after one second. With retryTimes starting at
                                                // 0, the checks 0<3, 1<3 and 2<3 pass and 3<3 fails.
                                                // The query therefore runs at most four times before
                                                // the error reaches the subscriber; any other error
                                                // passes through at once.
                                                if (throwable instanceof JLException && ERROR_UNKOWN.equals(((JLException) throwable).getErrorCode())) {
                                                    return retryTimes++ < 3 ? Observable.just(0).delay(1, TimeUnit.SECONDS) : Observable.error(throwable);
                                                }
                                                return Observable.error(throwable);
                                            }
                                        });
                                    }
                                });
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Hides the loading indicator on both success and error.
                        mView.showLoading(false);
                    }
                }).subscribe(new Consumer<UserAuthInfoResponse>() {
            @Override
            public void accept(UserAuthInfoResponse userAuthResponse) throws Exception {
                mView.showAuthSucc();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The failure text is whatever message the error carries, such as card_desc for
                // status "2".
                mView.showAuthFail(throwable.getMessage());
            }
        });
    }

    /**
     * Counts status-query retries for the current authentication; startAuth resets it.
     */
    int retryTimes = 0;
}
