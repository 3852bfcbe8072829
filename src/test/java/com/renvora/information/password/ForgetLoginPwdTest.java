/*
 * Resets a forgotten login password through the login screen's link, entering a code the server
 * sent and the new password twice. It then checks at the protocol level that the new
 * MD5_BASE64-hashed password logs in and that the old one is refused with the server's message.
 */
package com.renvora.information.password;

import android.view.View;

import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.Util;
import com.renvora.base.NativeAppTest;
import com.renvora.login.LoginActivity;
import com.renvora.mpos.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

public class ForgetLoginPwdTest extends NativeAppTest {

	/** A forgotten login password is reset with a code; the new one logs in, the old one no longer. */
	@Test
	public void resetPasswordLogsInAndTheOldOneIsRefused() throws Exception {
		String phone = newPhone();
		register(phone, "abc12345");
		// Registration already left a code for this phone. The wait below needs a different code,
		// to be sure this reset request is the one that sent it.
		String registerCode = StubServer.lastCode(phone);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// backpwd is called directly, with a null view in place of the clicked one.
		login.backpwd(null);
		ForgetLoginPwdActivity forget = open(nextStarted(login));
		type(forget, R.id.phone_ed, phone);
		click(forget, R.id.get_vertified_code_btn);
		waitUntil(() -> !registerCode.equals(StubServer.lastCode(phone)));
		type(forget, R.id.verticode_ed, StubServer.lastCode(phone));
		click(forget, R.id.next);
		// The phone step is hidden once the code is accepted, and only then are the password
		// fields filled.
		waitUntil(() -> forget.findViewById(R.id.phone_vertif).getVisibility() == View.GONE);
		type(forget, R.id.new_pwd_ed, "xyz98765");
		type(forget, R.id.ensuere_pwd_ed, "xyz98765");
		click(forget, R.id.sure);
		waitUntil(forget::isFinishing);
		assertEquals("登录密码已重置，请重新登录", ShadowToast.getTextOfLatestToast());

		// The new password goes through send, while the old one goes through sendRefused, whose
		// returned message is compared below.
		send(CommandBean.USER_LOGIN, new JSONObject().put("USERMP", phone).put("USERPWD", Util.MD5_BASE64("xyz98765")));
		assertEquals("手机号或密码错误", sendRefused(CommandBean.USER_LOGIN,
				new JSONObject().put("USERMP", phone).put("USERPWD", Util.MD5_BASE64("abc12345"))));
	}
}
