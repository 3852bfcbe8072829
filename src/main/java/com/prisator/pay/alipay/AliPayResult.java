/*
 * Reads the two values out of the raw answer map and no other key. A null map, or a missing key,
 * leaves that value null.
 */
package com.prisator.pay.alipay;

import java.util.Map;

/**
 * The answer of an Alipay payment: resultStatus ("9000" paid) and result.
 */
public class AliPayResult {
    private String resultStatus;
    private String result;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
