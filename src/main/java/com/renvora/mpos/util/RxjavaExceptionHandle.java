package com.renvora.mpos.util;

import io.reactivex.plugins.RxJavaPlugins;

public class RxjavaExceptionHandle {

    /**
     * Errors that reach no subscriber (e.g. a request answering after its screen was closed) are
     * logged instead of ending the process.
     */
    public static void exceptionTracker() {
        RxJavaPlugins.setErrorHandler(throwable -> LogUtil.e("undeliverable: " + throwable));
    }
}
