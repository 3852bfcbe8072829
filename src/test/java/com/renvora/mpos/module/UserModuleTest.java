/*
 * Walks one account through the user module: login without a password, with a wrong password and
 * with the right one, reading and changing the user info, then logout. Passwords travel as Base64
 * of their AES encryption under the key from HttpClient.aesKey(), so the test encrypts them the
 * same way before each call. After logout, getUserInfo answers an empty object.
 */
package com.renvora.mpos.module;

import com.prisator.connect.utils.AESUtils;
import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.ui.login.LoginActivity;
import com.renvora.mpos.util.Base64Util;
import com.renvora.mpos.weex.WeexPageTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.TestAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserModuleTest extends WeexPageTest {

    @Test
    public void logsInReadsAndChangesTheUserAndLogsOut() throws Exception {
        // The stub server must know the account and its password before any login is tried.
        TestAccounts.register(server, "13800000001", "abc123");

        JSONObject noPwd = call("user", "login", "{\"account\":\"13800000001\"}");
        assertEquals("-1", noPwd.getString("ret_code"));
        // A missing pwd answers "-1" with the empty-password message, before any password is
        // checked.
        assertEquals("密码不能为空", noPwd.getString("ret_msg"));

        // blockingFirst waits for the first key the observable yields, so the encryption below
        // uses the current key.
        String key = HttpClient.aesKey().blockingFirst();
        String pwd = Base64Util.byteToBaseString(AESUtils.encrypt(key.getBytes(), "abc123".getBytes()));
        JSONObject wrong = call("user", "login", "{\"account\":\"13800000001\",\"pwd\":\"" + Base64Util.byteToBaseString(
                AESUtils.encrypt(key.getBytes(), "abc124".getBytes())) + "\"}");
        // abc124, encrypted the same way, reaches the password check and gets "27", so a wrong
        // password is told apart from a missing one.
        assertEquals("27", wrong.getString("ret_code"));

        assertEquals("00", call("user", "login", "{\"account\":\"13800000001\",\"pwd\":\"" + pwd + "\"}").getString("ret_code"));
        JSONObject user = call("user", "getUserInfo");
        // A customer_id is present only after a successful login.
        assertFalse(user.getString("customer_id").isEmpty());

        assertEquals("00", call("user", "setUserInfo", "{\"nick_name\":\"小王\"}").getString("ret_code"));
        assertEquals("小王", call("user", "getUserInfo").getString("nick_name"));

        assertEquals("00", call("user", "logout").getString("ret_code"));
        assertTrue(page.isFinishing());
        // Logout also finishes the page and sends the user to LoginActivity.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("{}", call("user", "getUserInfo").toString());
    }
}
