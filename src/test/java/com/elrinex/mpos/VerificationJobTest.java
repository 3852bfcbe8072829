package com.elrinex.mpos;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvora.mpos.R;
import com.renvora.realname.ShadowFileImageDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.renvora.realname.VerifyTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The old screens: three-step verification, the settlement account and its change. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class VerificationJobTest {

    @Test
    public void threeStepVerificationThenSettlementAccountChange() throws Exception {
        login();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        SettltAccountActivity settle = Robolectric.buildActivity(SettltAccountActivity.class).setup().get();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Verification_setp1_Activity step1 = next();
        ((EditText) step1.findViewById(R.id.id_card_et)).setText("110101199003074258");
        ((EditText) step1.findViewById(R.id.real_name_et)).setText("张三");
        ((EditText) step1.findViewById(R.id.business_address_et)).setText("科技园1号");
        click(step1.getWindow().getDecorView(), "选择账户");
        shadowOf(step1).receiveResult(shadowOf(step1).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("REGION_ID", "4403"));
        click(step1.getWindow().getDecorView(), "下一步");
        Verification_setp2_Activity step2 = next();
        Spinner branches = step2.findViewById(R.id.zhihang_sp);
        waitFor(() -> branches.getAdapter() != null && branches.getAdapter().getCount() > 0);
        ((EditText) step2.findViewById(R.id.bank_card_id_et0)).setText("6222020000000000000");
        click(step2.getWindow().getDecorView(), "下一步");
        Verification_setp3_Activity step3 = next();
        for (int slot : new int[] {R.id.Card_A_IMG, R.id.Card_B_IMG, R.id.Card_C_IMG, R.id.Card_D_IMG}) {
            step3.findViewById(slot).performClick();
            takePhoto(step3, 640, 480);
        }
        click(step3.getWindow().getDecorView(), "完成");
        waitFor(step3::isFinishing);

        SettltAccountActivity shown = Robolectric.buildActivity(SettltAccountActivity.class).setup().get();
        TextView card = shown.findViewById(R.id.bankcardno_tv);
        waitFor(() -> "6222020000000000000".equals(card.getText().toString()));
        assertEquals("中国工商银行北京市分行营业部", ((TextView) shown.findViewById(R.id.branchname_tv)).getText().toString());

        setTradePassword("110101199003074258", "135790");
        click(shown.getWindow().getDecorView(), "完成");
        ModifySettltAccountActivity modify = next();
        Spinner modifyBranches = modify.findViewById(R.id.zhihang_sp);
        waitFor(() -> modifyBranches.getAdapter() != null && modifyBranches.getAdapter().getCount() > 0);
        ((EditText) modify.findViewById(R.id.bank_card_id_et0)).setText("6222020000000000018");
        ((EditText) modify.findViewById(R.id.paypwd_et)).setText("135790");
        modify.findViewById(R.id.Card_D_IMG).performClick();
        takePhoto(modify, 640, 480);
        click(modify.getWindow().getDecorView(), "完成");
        waitFor(modify::isFinishing);
        SettltAccountActivity changed = Robolectric.buildActivity(SettltAccountActivity.class).setup().get();
        waitFor(() -> "6222020000000000018".equals(((TextView) changed.findViewById(R.id.bankcardno_tv)).getText().toString()));
    }
}
