// Stand-in for the Alipay SDK's payment call (written here instead of the served package: a payment service, so a plain stand-in that
// calls nothing outside): every payment answers resultStatus "6001", the user cancelled; nothing is paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers with the keys resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", "6001");
        answer.put("result", "");
        answer.put("memo", "cancelled by the user");
        return answer;
    }
}
