package com.renvora.main;

import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.NativeAppTest;
import com.renvora.login.LoginActivity;
import com.renvora.mpos.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LogoutTest extends NativeAppTest {

	/** Log out from the mine tab: the login screen opens, the password is forgotten, the main screen closes. */
	@Test
	public void logoutFromMineTabReturnsToLogin() throws Exception {
		String phone = newPhone();
		MainFragmentActivity main = logInAndOut(phone);
		assertEquals(LoginActivity.class.getName(), waitForScreen(main).getComponent().getClassName());
		assertEquals("", AccountManager.getInstance().getUserPwd());
		assertEquals(phone, AccountManager.getInstance().getUserName());
		assertTrue(main.isFinishing());
	}

	/** Logging out ends the session on the server too: a request on it is refused afterwards. */
	@Test
	public void logoutEndsTheServerSession() throws Exception {
		String phone = newPhone();
		MainFragmentActivity main = logInAndOut(phone);
		waitForScreen(main);
		Thread.sleep(500); // the logout request went out just before the login screen opened
		sendRefused(CommandBean.ACCOUNT_DATA, new JSONObject().put("USERMP", phone));
	}

	/** Registers and logs in as phone, opens the main screen and logs out from its mine tab. */
	private MainFragmentActivity logInAndOut(String phone) throws Exception {
		register(phone, "abc12345");
		logIn(phone, "abc12345");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		waitUntil(() -> main.findViewById(R.id.login_out) != null);
		click(main, R.id.login_out);
		confirmDialog();
		return main;
	}
}
