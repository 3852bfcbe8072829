package com.prisator.pay.alipay;

import com.prisator.pay.AbsPayParam;

/**
 * An Alipay payment: the order string the server signed.
 */
public class AlipayParam extends AbsPayParam {
    private String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }
}
