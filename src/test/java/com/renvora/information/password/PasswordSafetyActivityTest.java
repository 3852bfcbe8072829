/*
 * Tests the password screens for the merchant from ProfileTest. The flows covered are a login
 * password change with an SMS code, setting and then resetting the trade password after real-name
 * verification with a fixed ID number, the older login-password screens, and refusals for a wrong
 * code or a wrong ID number. Each flow types into one step's views, waits until the next step is
 * visible or the screen finishes, and confirms the result by logging in again or by reading cached
 * account info.
 */
package com.renvora.information.password;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.elrinex.mpos.BackPWD1;
import com.elrinex.mpos.ModifyLoginPWDActivity;
import com.elrinex.mpos.PWDManagerActivity;
import com.elrinex.mpos.user.AccountManager;
import com.obrenor.raapi.implement.ClientForAndroid;
import com.renvora.information.ProfileTest;
import com.renvora.mpos.R;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.interfaces.RSAPublicKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PasswordSafetyActivityTest extends ProfileTest {
    /**
     * The same number is given to verify() and typed on the trade-password screens, so the two
     * must match.
     */
    private static final String ID = "11010519491231002X";

    /** The login password changed from the security hub with an SMS code; the new one logs in. */
    @Test
    public void loginPasswordChangedWithSmsCode() throws Exception {
        Activity info = fromMain(R.id.rl_my_info);
        // Opens the security hub from the info screen, then its login-password entry.
        Activity reset = open(open(info, R.id.layout_password), R.id.update_login_pwd);
        type(reset, R.id.setp1_verticode_ed, code(phone, () -> click(reset, R.id.setp1_get_vertified_code_btn)));
        click(reset, R.id.step1_next);
        waitUntil(() -> reset.findViewById(R.id.update_pwd).getVisibility() == View.VISIBLE);
        type(reset, R.id.new_pwd_ed, "xyz98765");
        type(reset, R.id.ensuere_pwd_ed, "xyz98765");
        click(reset, R.id.sure);
        waitUntil(reset::isFinishing);
        logIn(phone, "xyz98765");
    }

    /** The trade password set, then reset, each after the ID number of the real-name record. */
    @Test
    public void tradePasswordSetThenResetWithIdNumber() throws Exception {
        verify(ID);
        // The same hub button opens SetTradePwdActivity while no trade password exists, and
        // ResetTradePwdByPhoneActivity once one does, as the two instanceof checks show.
        Activity set = open(Robolectric.buildActivity(PasswordSafetyActivity.class).setup().get(), R.id.reset_trade_pwd);
        assertTrue(set instanceof SetTradePwdActivity);
        enterTradePassword(set, "123456");
        assertEquals("1", AccountManager.getInstance().bInfo.getISHAVETRADEPWD());
        // the certificate that the password is signed under has a 2048-bit key
        String cert = ClientForAndroid.getInstance(RuntimeEnvironment.getApplication()).GetCertBuf(AccountManager.getInstance().bInfo.getPIN_DATA_CERTNO());
        // The certificate buffer is base64 JSON whose "csr" field holds a base64 PKCS#10 request.
        // The public key checked is taken from that request.
        String csr = new JSONObject(new String(Base64.decode(cert, Base64.DEFAULT), "UTF-8")).getString("csr");
        RSAPublicKey key = (RSAPublicKey) new PKCS10CertificationRequest(Base64.decode(csr, Base64.DEFAULT)).getPublicKey();
        assertEquals(2048, key.getModulus().bitLength());

        Activity reset = open(Robolectric.buildActivity(PasswordSafetyActivity.class).setup().get(), R.id.reset_trade_pwd);
        assertTrue(reset instanceof ResetTradePwdByPhoneActivity);
        enterTradePassword(reset, "654321");
    }

    /** Old screens: identity by SMS code, then a wrong old password is refused and the right one changes it. */
    @Test
    public void oldScreensRefuseWrongOldPassword() throws Exception {
        PWDManagerActivity manager = Robolectric.buildActivity(PWDManagerActivity.class).setup().get();
        manager.m_login_pwd(null);
        BackPWD1 identity = open(nextStarted(manager));
        // getCode(null) requests the SMS code, and code() waits until a new one is recorded.
        type(identity, R.id.code_et, code(phone, () -> identity.getCode(null)));
        identity.onNext(null);
        ModifyLoginPWDActivity modify = open(waitForScreen(identity));
        type(modify, R.id.pwd0_et, "wrong123");
        type(modify, R.id.pwd1_et, "new12345");
        // The dialog that is showing before onDone is kept, so the wait can tell a new dialog from
        // the old one. Waiting until it is no longer showing means the request has ended.
        Dialog before = ShadowDialog.getLatestDialog();
        modify.onDone(null);
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        // The wrong old password leaves the screen open, ready for a second try.
        assertFalse(modify.isFinishing());
        type(modify, R.id.pwd0_et, PWD);
        modify.onDone(null);
        waitUntil(modify::isFinishing);
        logIn(phone, "new12345");
    }

    /** A wrong SMS code and an ID number not of the real-name record are refused. */
    @Test
    public void wrongCodeOrIdNumberRefused() throws Exception {
        Activity reset = Robolectric.buildActivity(ResetLoginPwdActivity.class, new Intent().putExtra("TITLE", "修改登录密码")).setup().get();
        String sent = code(phone, () -> click(reset, R.id.setp1_get_vertified_code_btn));
        // Types a code that always differs from the one sent: 111111 if the server sent 000000,
        // otherwise 000000.
        type(reset, R.id.setp1_verticode_ed, sent.equals("000000") ? "111111" : "000000");
        click(reset, R.id.step1_next);
        waitForToast("验证码错误");
        assertEquals(View.GONE, reset.findViewById(R.id.update_pwd).getVisibility());

        verify(ID);
        Activity set = Robolectric.buildActivity(SetTradePwdActivity.class).setup().get();
        // A well-formed ID number that differs from ID.
        type(set, R.id.id_et, "440301199001011234");
        click(set, R.id.step1_next);
        waitForToast("身份证号码与实名信息不符");
        assertEquals(View.GONE, set.findViewById(R.id.update_pwd).getVisibility());
    }

    /**
     * The step shared by the set and reset screens: the ID number, then the new password twice,
     * then a wait until the screen finishes.
     */
    private static void enterTradePassword(Activity screen, String pwd) throws Exception {
        type(screen, R.id.id_et, ID);
        click(screen, R.id.step1_next);
        waitUntil(() -> screen.findViewById(R.id.update_pwd).getVisibility() == View.VISIBLE);
        type(screen, R.id.new_pwd_ed, pwd);
        type(screen, R.id.ensuere_pwd_ed, pwd);
        click(screen, R.id.sure);
        waitUntil(screen::isFinishing);
    }
}
