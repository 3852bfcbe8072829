/*
 * Exercises the platform module's WeChat share, payment and sign-in, and its Alipay payment. For
 * each WeChat call, the host starts an activity that the test builds from the started intent in
 * place of the WeChat app's reply, and each reply is a cancellation. The Alipay call and calls
 * naming weibo answer at once.
 */
package com.renvora.mpos.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.renvora.mpos.weex.WeexPageTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PlatformModuleTest extends WeexPageTest {

    @Test
    public void sharesPaysAndSignsInThroughTheThirdParties() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG, base64 encoded without line breaks, fills pic_base64.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String pic = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        Answers shared = start("platform", "share", "{\"platform\":\"weixin\",\"share_type\":1,\"title\":\"账单\","
                + "\"content\":\"本月收款\",\"url\":\"https://pay.example/b/1\",\"pic_base64\":\"" + pic + "\"}");
        answerFromWeChat();
        waitFor(() -> shared.count() > 0);
        assertEquals("分享取消", shared.get(0).getString("ret_msg"));
        assertEquals("暂不支持的分享平台", call("platform", "share",
                "{\"platform\":\"weibo\",\"share_type\":1,\"url\":\"u\",\"pic_base64\":\"" + pic + "\"}").getString("ret_msg"));

        // The Alipay call answers 用户取消 at once, with no started screen to answer.
        assertEquals("用户取消", call("platform", "thirdPay", "{\"platform\":\"alipay\",\"pay_info\":\"biz=1\"}").getString("ret_msg"));
        Answers paid = start("platform", "thirdPay", "{\"platform\":\"weixin\",\"app_id\":\"wx1\",\"partner_id\":\"p\","
                + "\"prepay_id\":\"r\",\"package\":\"Sign=WXPay\",\"nonce\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}");
        answerFromWeChat();
        waitFor(() -> paid.count() > 0);
        assertEquals("用户取消", paid.get(0).getString("ret_msg"));

        Answers auth = start("platform", "loginAuth", "{\"platform\":\"weixin\"}");
        answerFromWeChat();
        waitFor(() -> auth.count() > 0);
        assertEquals("授权取消", auth.get(0).getString("ret_msg"));
        assertEquals("暂不支持的授权类型", call("platform", "loginAuth", "{\"platform\":\"weibo\"}").getString("ret_msg"));
    }

    /** The WeChat app answers through the app's WXEntryActivity, which the host starts. */
    private void answerFromWeChat() throws Exception {
        // Waits until the host has started the reply activity, then builds that activity class
        // with the same intent and runs its setup, so its reply handling runs as after a return
        // from WeChat.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity((Class<? extends Activity>) Class.forName(answer.getComponent().getClassName()), answer).setup();
    }
}
