/*
 * Drives the auth module's face and ID-card checks with both SDKs' ticket URL pointed at the stub
 * server. Without camera and storage permissions, the face check is refused and an empty argument
 * to the card check is rejected. With the permissions, both calls reach the SDKs and answer -1,
 * and the face check's message names inputData.
 */
package com.renvora.mpos.module;

import android.Manifest;

import com.prisator.face.FaceManager;
import com.prisator.ocr.OcrManager;
import com.renvora.mpos.weex.WeexPageTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AuthModuleTest extends WeexPageTest {

    @Test
    public void faceAndIdCardChecksReachTheSdksWithTheServersTicket() throws Exception {
        // Both SDKs read their ticket from this static URL, so setting it sends their ticket fetch
        // to the stub server.
        FaceManager.webankfaceUrl = server.baseUrl() + "auth/sdk_oauth2_ticket";
        OcrManager.webankfaceUrl = FaceManager.webankfaceUrl;
        assertEquals("相机或读写权限被拒绝，无法使用", call("auth", "startAuthLivePhoto").getString("ret_msg"));
        assertEquals("传入参数异常", call("auth", "startAuthIdCard", "").getString("ret_msg"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JSONObject face = call("auth", "startAuthLivePhoto");
        assertEquals("-1", face.getString("ret_code"));
        assertTrue(face.getString("ret_msg"), face.getString("ret_msg").contains("inputData"));
        JSONObject card = call("auth", "startAuthIdCard", "{\"type\":\"front\",\"with_pic\":true}");
        assertEquals("-1", card.getString("ret_code"));
    }
}
