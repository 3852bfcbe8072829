/*
 * Builds a signature string from the customer id in Repository's user info, msgEcrp, ts and a
 * fixed key joined with "|". The string is hashed with SHA256Util, and the digest string is
 * upper-cased and then Base64-encoded through Base64Util.
 */
package com.renvora.mpos.moduleimpl.pay.payutil;

import com.renvora.mpos.database.Repository;
import com.renvora.mpos.util.Base64Util;
import com.renvora.mpos.util.SHA256Util;

public class QrPayUtil {
    private static final String SCAN_CODE_PAY_KE = "YOUR_SCAN_CODE_PAY_KEY";

    public static String encodeStringBySha256(String msgEcrp,String ts)
    {
        String sha256Enc = SHA256Util.getSHA256StrJava(
                new StringBuffer().append(Repository.getInstance().getUserInfo().getCustomer_id()).
                        append("|").append(msgEcrp).append("|").
                        append(ts).append("|").
                        append(SCAN_CODE_PAY_KE).toString()).toUpperCase();
        return Base64Util.strToBaseString(sha256Enc);
    }
}
