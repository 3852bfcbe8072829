/*
 * Generic callback: onSucc carries a result, onError a code and description.
 */
package com.renvora.mpos.trade.device;

public interface PayListener<T> {

    void onSucc(T result);

    void onError(String code, String desc);

}
