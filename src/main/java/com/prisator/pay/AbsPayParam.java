package com.prisator.pay;

/**
 * 支付参数抽象类
 */
public abstract class AbsPayParam {
}
