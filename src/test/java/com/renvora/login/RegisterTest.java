/*
 * Registers through RegisterActivity and the older Reg_Setp1_Activity, using the codes the test
 * server recorded for the phone. It also checks that a phone that is already registered is flagged
 * before a code can be requested. Each path waits for the code button to become enabled, reads the
 * code from StubServer, and follows the screen that is started after registering.
 */
package com.renvora.login;

import android.content.Intent;
import android.widget.TextView;

import com.elrinex.mpos.Reg_Setp1_Activity;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.NativeAppTest;
import com.renvora.main.MainFragmentActivity;
import com.renvora.mpos.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends NativeAppTest {

	/** Register with the identity code the server sent, then the automatic login opens the main screen. */
	@Test
	public void registerWithTheServersCodeThenLogsIn() throws Exception {
		String phone = newPhone();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.phone_num_et, phone);
		// The code button only becomes enabled after the phone number passes the screen's check.
		waitUntil(() -> register.findViewById(R.id.get_vertified_code_btn).isEnabled());
		click(register, R.id.get_vertified_code_btn);
		waitUntil(() -> StubServer.lastCode(phone) != null);
		type(register, R.id.verification_et, StubServer.lastCode(phone));
		type(register, R.id.new_pwd_ed, "abc12345");
		type(register, R.id.ensuere_pwd_ed, "abc12345");
		click(register, R.id.verification_check_btn);
		// The stored user name shows that registration and login have finished, which comes before
		// the gesture offer.
		waitUntil(() -> phone.equals(AccountManager.getInstance().getUserName()));
		confirmDialog(); // "later" for the gesture offer
		Intent main = waitForScreen(register);
		assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
		// The main screen is told that it was reached from registration.
		assertTrue(main.getBooleanExtra("isFromRegister", false));
	}

	/** A phone that is registered already is refused before a code is sent. */
	@Test
	public void registeredPhoneIsRefused() throws Exception {
		String phone = newPhone();
		register(phone, "abc12345");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.phone_num_et, phone);
		// The text is compared with the app's own string resource, not with a literal.
		String taken = register.getString(R.string.phone_is_registered);
		waitUntil(() -> taken.equals(((TextView) register.findViewById(R.id.phone_number_state_rb)).getText().toString()));
		assertFalse(register.findViewById(R.id.get_vertified_code_btn).isEnabled());
	}

	/** The older register screen: its own client, the code sent hashed, then the login. */
	@Test
	public void oldRegisterScreenRegistersAndLogsIn() throws Exception {
		String phone = newPhone();
		Reg_Setp1_Activity register = Robolectric.buildActivity(Reg_Setp1_Activity.class).setup().get();
		type(register, R.id.phone_num_et, phone);
		// The old screen checks the phone number when focus leaves the field, so its listener is
		// called directly with hasFocus false.
		register.findViewById(R.id.phone_num_et).getOnFocusChangeListener()
				.onFocusChange(register.findViewById(R.id.phone_num_et), false);
		waitUntil(() -> register.findViewById(R.id.get_vertified_code_btn).isEnabled());
		click(register, R.id.get_vertified_code_btn);
		waitUntil(() -> StubServer.lastCode(phone) != null);
		type(register, R.id.verification_et, StubServer.lastCode(phone));
		type(register, R.id.new_pwd_ed, "abc12345");
		type(register, R.id.ensuere_pwd_ed, "abc12345");
		((android.widget.CheckBox) register.findViewById(R.id.fuwu_book_cb)).setChecked(true);
		// The terms box was ticked just before this submit.
		click(register, R.id.verification_check_btn);
		// The alert dialog appears once registration is done, by which time the user name is
		// already stored.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(phone, AccountManager.getInstance().getUserName());
		// Its positive button leads on to the main screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(MainFragmentActivity.class.getName(), waitForScreen(register).getComponent().getClassName());
	}
}
