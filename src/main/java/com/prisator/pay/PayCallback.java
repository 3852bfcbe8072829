package com.prisator.pay;

/**
 * 支付回调接口
 */
public interface PayCallback {
    /**
     * 支付成功
     *
     **/
    void success();

    /**
     * 支付失败
     *
     * @param code
     * @param msg
     **/
    void fail(int code, String msg);

    /**
     * 支付取消
     */
    void cancel();
}
