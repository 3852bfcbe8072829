// Stand-in for the webank face SDK's identity-number check (not served by any registry): an 18-character resident identity number
// (GB 11643: 17 digits, a real birth date, then the ISO 7064 MOD 11-2 check character) is answered unchanged; anything else gets a
// message saying what is wrong.
package com.webank.facelight.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IdentifyCardValidate {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    public static String validate_effective(String id) {
        if (id == null || id.length() != 18) {
            return "the identity number must have 18 characters";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = id.charAt(i);
            if (c < '0' || c > '9') {
                return "the first 17 characters must be digits";
            }
            sum += (c - '0') * WEIGHTS[i];
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            Date birth = format.parse(id.substring(6, 14));
            if (birth.after(new Date()) || id.substring(6, 10).compareTo("1900") < 0) {
                return "the birth date is not valid";
            }
        } catch (ParseException e) {
            return "the birth date is not valid";
        }
        if (id.charAt(17) != CHECK_CHARS.charAt(sum % 11)) {
            return "the check character does not match";
        }
        return id;
    }
}
