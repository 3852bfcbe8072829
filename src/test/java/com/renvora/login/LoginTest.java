/*
 * Logs in through LoginActivity against the test server. The first test sets a nickname over the
 * protocol beforehand, then checks the name and balance on the main screen's tabs. The second test
 * checks that a wrong password shows the server's message as a toast and starts no screen.
 */
package com.renvora.login;

import android.widget.TextView;

import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.Util;
import com.renvora.base.NativeAppTest;
import com.renvora.main.MainFragmentActivity;
import com.renvora.mpos.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LoginTest extends NativeAppTest {

	/** Log in; the main screen's tabs show what the server holds for the user. */
	@Test
	public void loginOpensMainScreenWithTheUsersData() throws Exception {
		String phone = newPhone();
		register(phone, "abc12345");
		// The nickname is set over the protocol, after a login of its own, so the screen login
		// below has server data to show.
		send(CommandBean.USER_LOGIN, new JSONObject().put("USERMP", phone).put("USERPWD", Util.MD5_BASE64("abc12345")));
		send(CommandBean.SUPPLY_INFORMATION, new JSONObject().put("USERMP", phone).put("NICKNAME", "小刘"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_name, phone);
		type(login, R.id.user_pwd, "abc12345");
		click(login, R.id.login);
		MainFragmentActivity main = open(waitForScreen(login));
		waitUntil(() -> main.findViewById(R.id.tv_balance) != null && main.findViewById(R.id.name) != null);
		assertEquals("小刘", ((TextView) main.findViewById(R.id.name)).getText().toString());
		JSONObject account = send(CommandBean.ACCOUNT_DATA, new JSONObject().put("USERMP", phone));
		// BALANCE is in cents: "12345" gives "123.45元", and a missing value gives "0.00元". A
		// non-integer value makes parseLong throw.
		String balance = String.format("%.02f", Long.parseLong(account.optString("BALANCE", "0")) / 100.0) + "元";
		// The balance is waited for separately, as it may arrive after the name.
		waitUntil(() -> balance.equals(((TextView) main.findViewById(R.id.tv_balance)).getText().toString()));
	}

	/** A wrong password shows the server's error and stays on the login screen. */
	@Test
	public void wrongPasswordShowsTheServersError() throws Exception {
		String phone = newPhone();
		register(phone, "abc12345");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_name, phone);
		type(login, R.id.user_pwd, "abc99999");
		click(login, R.id.login);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		// No next screen, which means the test stayed on the login screen.
		assertNull(nextStarted(login));
	}
}
