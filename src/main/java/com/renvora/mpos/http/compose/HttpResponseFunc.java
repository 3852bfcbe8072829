/*
 * Error handler shaped for onErrorResumeNext: it passes each failure through ExceptionHandle and
 * re-emits the result as an error, so subscribers' onError receives the converted exception
 * instead of the raw one.
 */
package com.renvora.mpos.http.compose;

import com.renvora.mpos.http.error.ExceptionHandle;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

public class HttpResponseFunc implements Function<Throwable, ObservableSource<? extends ResponseBody>> {

    @Override
    public ObservableSource<? extends ResponseBody> apply(Throwable throwable) throws Exception {
        //throw already handle exception to caller onError()
        return Observable.error(ExceptionHandle.handleException(throwable));
    }
}
