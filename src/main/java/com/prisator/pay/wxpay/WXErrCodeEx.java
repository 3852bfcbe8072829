package com.prisator.pay.wxpay;

/**
 * 微信支付之外的本地错误码：1000 未安装微信或版本过低，1001 支付参数错误
 */
public class WXErrCodeEx {

    public static String getMessageByCode(int code) {
        switch (code) {
            case 1000:
                return "未安装微信或微信版本过低";
            case 1001:
                return "非法的支付参数";
            default:
                return "支付失败";
        }
    }
}
