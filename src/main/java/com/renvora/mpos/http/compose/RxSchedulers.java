/*
 * Transformer that subscribes upstream on a fresh thread per subscription and delivers emissions
 * on the Android main thread, applied with compose() to HTTP Observables.
 */
package com.renvora.mpos.http.compose;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {

    /**
     * 应用于http请求Observable，在新线程执行、主线程回调
     */
    public static <T> ObservableTransformer<T, T> applyObservableHttp() {
        return upstream -> upstream.subscribeOn(Schedulers.newThread())
                                   .observeOn(AndroidSchedulers.mainThread());

    }
}
