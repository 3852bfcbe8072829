/*
 * Callback pair the observers use to deliver a parsed payload, or a failure message with its code.
 */
package com.renvora.mpos.http.consumer;

public interface NetCallBack<T> {
    void onSuccess(T data);

    void onError(String msg, String code);
}
