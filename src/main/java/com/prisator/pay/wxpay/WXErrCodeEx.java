package com.prisator.pay.wxpay;

/**
 * The app's own WeChat payment errors, found before WeChat is asked.
 */
public class WXErrCodeEx {
    public static final int CODE_UNSUPPORT = 1000;
    public static final int CODE_ILLEGAL_ARGURE = 1001;

    public static String getMessageByCode(int code) {
        switch (code) {
            case CODE_UNSUPPORT:
                return "未安装微信或微信版本过低";
            case CODE_ILLEGAL_ARGURE:
                return "支付参数错误";
            default:
                return "支付失败";
        }
    }
}
