/*
 * Checks the SafeEditText Weex component. It is created through WXSDKEngine with a six-digit regex
 * and filled by tapping keys of its own on-screen keyboard. Its value method answers through a
 * callback: either a refusal code with the typed length, or the text encrypted with the AES key
 * from HttpClient and Base64-encoded.
 */
package com.renvora.mpos.widget;

import com.prisator.connect.utils.AESUtils;
import com.prisator.keyboard.KeyboardUtil;
import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.weex.WeexPageTest;
import com.taobao.weex.WXSDKEngine;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class WxSafeEditTextTest extends WeexPageTest {

    @Test
    public void answersTypedTextEncryptedOrRefusesIt() throws Exception {
        // The key fetched here is the one the answer is expected to decrypt with.
        String key = HttpClient.aesKey().blockingFirst();
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("regex", "[0-9]{6}");
        attrs.put("placeholder", "请输入6位数字");
        WxSafeEditText field = (WxSafeEditText) WXSDKEngine.createComponent(instance, "SafeEditText", attrs,
                Collections.<String, Object>emptyMap());
        // Shows the keyboard directly in letter mode, so the keys exist as views that tap can find
        // by their text.
        field.keyboardUtil.showKeyBoardLayout(field.getHostView(), KeyboardUtil.INPUTTYPE_ABC, -1);

        for (String k : new String[] {"2", "a", "7"}) {
            tap(page.getWindow().getDecorView(), k);
        }
        // "2a7" fails [0-9]{6}, so value answers ret_code 7401 and len 3 instead of the text.
        JSONObject refused = value(field);
        assertEquals("7401", refused.getString("ret_code"));
        assertEquals("3", refused.getString("len"));

        // Two deletes leave "2"; the five digits then make "204186", which matches the regex, so
        // ret_code becomes 00 and len 6.
        tap(page.getWindow().getDecorView(), "⌫");
        tap(page.getWindow().getDecorView(), "⌫");
        for (String k : new String[] {"0", "4", "1", "8", "6"}) {
            tap(page.getWindow().getDecorView(), k);
        }
        JSONObject typed = value(field);
        assertEquals("00", typed.getString("ret_code"));
        assertEquals("6", typed.getString("len"));
        byte[] sealed = android.util.Base64.decode(typed.getString("text"), android.util.Base64.DEFAULT);
        // trim removes any trailing characters at or below space that the decrypted block may end
        // with.
        assertEquals("204186", new String(AESUtils.decrypt(key.getBytes(), sealed)).trim());
    }

    /**
     * Reads the first answer at once without waiting, so value must answer before
     * callComponentMethod returns.
     */
    private static JSONObject value(WxSafeEditText field) throws Exception {
        Answers answers = new Answers();
        WXSDKEngine.callComponentMethod(field, "value", answers);
        return answers.get(0);
    }
}
