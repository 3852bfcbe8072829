// Stand-in for the Alipay SDK's sign-in call (written here instead of the served package: a sign-in service, so a plain stand-in that
// calls nothing outside): every sign-in answers resultStatus "6001", the user cancelled, with no auth code.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    /** Answers with the keys resultStatus, result and memo. */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", "6001");
        answer.put("result", "");
        answer.put("memo", "cancelled by the user");
        return answer;
    }
}
