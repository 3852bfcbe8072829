/*
 * The constructor copies resultStatus, result and memo from the raw map. It then splits result on
 * "&" and each pair at its first "=". When asked, it unwraps quotes and then braces from each
 * value. Only result_code and auth_code are kept. Fields stay null when the map or result is
 * missing.
 */
package com.renvora.mpos.thirdlogin;

import android.text.TextUtils;

import java.util.Map;

/**
 * The answer of an Alipay authorisation: resultStatus ("9000" succeeded), memo, and the result
 * string "k=v&k=v", from which result_code ("200" succeeded) and auth_code are read.
 */
public class AliAuthResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;

    /**
     * removeBrackets takes the "{...}" from around values, as some answers quote them so.
     */
    public AliAuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map leaves every field null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            // Splitting at the first "=" keeps any "=" inside a value; pairs without "=" are
            // skipped.
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            // The length check keeps a lone quote from being cut to an invalid range; quotes come
            // off before braces, so "\"{x}\"" becomes x.
            if (removeBrackets && value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                value = value.substring(1, value.length() - 1);
            }
            if (removeBrackets && value.startsWith("{") && value.endsWith("}")) {
                value = value.substring(1, value.length() - 1);
            }
            // A repeated key overwrites the earlier value.
            switch (pair.substring(0, eq)) {
                case "result_code":
                    resultCode = value;
                    break;
                case "auth_code":
                    authCode = value;
                    break;
                default:
                    break;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    @Override
    public String toString() {
        // Shows the raw fields; the parsed result code and auth code are not included.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
