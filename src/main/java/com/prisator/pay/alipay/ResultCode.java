package com.prisator.pay.alipay;

/**
 * 支付宝结果码（resultStatus）与说明
 */
public class ResultCode {

    private static final String[][] CODES = {
            {"9000", "订单支付成功"},
            {"8000", "正在处理中，支付结果未知"},
            {"4000", "订单支付失败"},
            {"5000", "重复请求"},
            {"6001", "用户中途取消"},
            {"6002", "网络连接出错"},
            {"6004", "支付结果未知"},
            {"6005", "非法的支付参数"}};

    /** The code as a number; -1 when it is not one. */
    public static int getIntCodeByString(String code) {
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String getTextByCode(String code) {
        for (String[] c : CODES) {
            if (c[0].equals(code)) {
                return c[1];
            }
        }
        return "支付失败";
    }
}
