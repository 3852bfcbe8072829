/*
 * Sends requests through the http module to the stub server. One is a gateway call for an SMS
 * code, which the server records and answers with a token; the other is a base64 file upload to
 * its upload endpoint. A request with only module, one to module shop with api h/x, and an upload
 * with only url all answer -1.
 */
package com.renvora.mpos.module;

import android.util.Base64;

import com.renvora.mpos.weex.WeexPageTest;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class HttpModuleTest extends WeexPageTest {

    @Test
    public void requestsTheGatewayAndUploads() throws Exception {
        JSONObject sms = call("http", "request",
                "{\"module\":\"user\",\"api\":\"h/user-srv/captcha\",\"biz_content\":{\"user_mp\":\"13800000002\"}}");
        assertEquals("00", sms.getString("ret_code"));
        assertTrue(sms.getJSONObject("response").getString("token_id").length() > 0);
        // The stub server keeps the last code it sent for each phone, so a code here shows the
        // request reached it.
        assertNotNull(StubServer.lastCode("13800000002"));
        assertEquals("-1", call("http", "request", "{\"module\":\"user\"}").getString("ret_code"));
        assertEquals("-1", call("http", "request", "{\"module\":\"shop\",\"api\":\"h/x\"}").getString("ret_code"));

        String file = Base64.encodeToString("receipt".getBytes(), Base64.NO_WRAP);
        JSONObject upload = call("http", "upload", "{\"url\":\"" + server.baseUrl() + "open/file/upload\",\"file_name\":\"slip.png\","
                + "\"file_base64\":\"" + file + "\",\"params\":{\"pic_type\":\"1\"}}");
        assertEquals("00", upload.getJSONObject("response").getString("ret_code"));
        assertTrue(upload.getJSONObject("response").getString("pic_path").endsWith(".png"));
        assertEquals("-1", call("http", "upload", "{\"url\":\"" + server.baseUrl() + "open/file/upload\"}").getString("ret_code"));
    }
}
