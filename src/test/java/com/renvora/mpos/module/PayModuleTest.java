/*
 * Opens the trade password pad through the pay module and taps six digits. It then checks that the
 * answer holds those digits, AES-encrypted with the key from the app's HTTP client and base64
 * encoded. Once the page is finished, the same call answers 2002.
 */
package com.renvora.mpos.module;

import android.app.Dialog;

import com.prisator.connect.utils.AESUtils;
import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.weex.WeexPageTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

public class PayModuleTest extends WeexPageTest {

    @Test
    public void tradePasswordPadAnswersTheEncryptedPassword() throws Exception {
        String key = HttpClient.aesKey().blockingFirst();
        Answers pwd = start("pay", "getPayPwd", "{}");
        Dialog pad = ShadowDialog.getLatestDialog();
        for (String digit : new String[] {"1", "3", "5", "7", "9", "0"}) {
            tap(pad.getWindow().getDecorView(), digit);
        }
        // The answer is read without a wait, because the sixth tap has already sent it.
        JSONObject answer = pwd.get(0);
        assertEquals("00", answer.getString("ret_code"));
        byte[] sealed = android.util.Base64.decode(answer.getString("password"), android.util.Base64.DEFAULT);
        assertEquals("135790", new String(AESUtils.decrypt(key.getBytes(), sealed)).trim());

        page.finish();
        JSONObject closed = call("pay", "getPayPwd", "{}");
        assertEquals("2002", closed.getString("ret_code"));
    }
}
