package com.prisator.pay.alipay;

import com.prisator.pay.AbsPayParam;

/**
 * 支付宝支付参数：服务端生成的订单信息串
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
