/*
 * Walks the profile screens as the logged-in merchant from ProfileTest. It sets a nickname, binds
 * an e-mail after a phone code and a mail code, and moves the binding to a fresh phone number. It
 * then logs in again and checks that the personal-information screen shows all three. Each code is
 * read from the test server by wrapping the click that requests it in code(...).
 */
package com.renvora.information;

import android.app.Activity;
import android.view.View;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.login.LoginActivity;
import com.renvora.mpos.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class PersonalInformationActivityTest extends ProfileTest {

    /** Nickname, e-mail bound with its code and a new phone number, shown after logging in again. */
    @Test
    public void nicknameEmailAndPhoneShowAfterReload() throws Exception {
        Activity info = fromMain(R.id.rl_my_info);

        Activity nick = open(info, R.id.layout_nick_name);
        type(nick, R.id.nick_name_ed, "小王");
        click(nick, R.id.submit);
        waitUntil(nick::isFinishing);

        Activity email = open(info, R.id.layout_email);
        click(email, R.id.rl_check_by_phone);
        // code() records the last code before the click and waits for a different one, so a code
        // left over from registration is never typed.
        type(email, R.id.setp2_verticode_ed, code(phone, () -> click(email, R.id.setp2_get_vertified_code_btn)));
        click(email, R.id.step2_next);
        waitUntil(() -> email.findViewById(R.id.third_step).getVisibility() == View.VISIBLE);
        type(email, R.id.email_ed, "wang@example.com");
        type(email, R.id.step3_verticode_ed, code("wang@example.com", () -> click(email, R.id.stet3_get_vertified_code_btn)));
        click(email, R.id.step3_sure);
        waitUntil(email::isFinishing);

        Activity change = Robolectric.buildActivity(UpdateBindingPhoneNumberActivity.class).setup().get();
        type(change, R.id.setp1_verticode_ed, code(phone, () -> click(change, R.id.setp1_get_vertified_code_btn)));
        click(change, R.id.step1_next);
        waitUntil(() -> change.findViewById(R.id.second_step).getVisibility() == View.VISIBLE);
        String newPhone = newPhone();
        type(change, R.id.phone_num_et, newPhone);
        // The code button only becomes enabled once the new number has been accepted, so typing
        // the number is not enough on its own.
        waitUntil(() -> change.findViewById(R.id.stet2_get_vertified_code_btn).isEnabled());
        type(change, R.id.step2_verticode_ed, code(newPhone, () -> click(change, R.id.stet2_get_vertified_code_btn)));
        click(change, R.id.step2_sure);
        // Changing the bound phone ends the session and starts the login screen.
        assertEquals(LoginActivity.class.getName(), waitForScreen(change).getComponent().getClassName());

        // The cached nickname and e-mail are cleared, so the reloaded screen can only show what
        // the new login brings from the server.
        AccountManager.getInstance().bInfo.setNICKNAME("");
        AccountManager.getInstance().bInfo.setEMAIL("");
        logIn(newPhone, PWD);
        Activity reloaded = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
        assertEquals("小王", text(reloaded, R.id.setNickName));
        assertEquals("wa****xample.com", text(reloaded, R.id.tv_binding_email));
        // The phone number keeps its first three digits and everything from index 7 on; for an
        // 11-digit number, that is the last four.
        assertEquals(newPhone.substring(0, 3) + "****" + newPhone.substring(7), text(reloaded, R.id.bing_phone_tv));
    }
}
