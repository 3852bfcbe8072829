package com.elrinex.mpos;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvora.mpos.R;
import com.renvora.realname.VerifyTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class VerificationJobTest extends VerifyTest {

	/** The old screens: three-step verification from the settlement account, which is then shown and changed. */
	@Test
	public void threeStepVerificationThenSettlementAccountChange() throws Exception {
		login();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Robolectric.buildActivity(SettltAccountActivity.class).setup();
		Verification_setp1_Activity step1 = next();
		type(step1, R.id.id_card_et, ID);
		type(step1, R.id.real_name_et, "张三");
		type(step1, R.id.business_address_et, "科技园1号");
		clickText(step1, "选择账户");
		Intent pick = shadowOf(step1).getNextStartedActivityForResult().intent;
		SpinnerListActivity regions = open(pick);
		Spinner districts = regions.findViewById(R.id.spinner3);
		waitUntil(() -> districts.getAdapter() != null && districts.getAdapter().getCount() > 0);
		click(regions, R.id.ok);
		shadowOf(step1).receiveResult(pick, Activity.RESULT_OK, shadowOf(regions).getResultIntent());
		String area = ((TextView) step1.findViewById(R.id.area_id_tv)).getText().toString();
		assertEquals(area, ((com.elrinex.mpos.bean.RegionBean) districts.getSelectedItem()).getREGION_ID());
		clickText(step1, "下一步");
		Verification_setp2_Activity step2 = next();
		Spinner branches = step2.findViewById(R.id.zhihang_sp);
		waitUntil(() -> branches.getAdapter() != null && branches.getAdapter().getCount() > 0);
		type(step2, R.id.bank_card_id_et0, "6222020000000000000");
		clickText(step2, "下一步");
		Verification_setp3_Activity step3 = next();
		for (int slot : new int[] {R.id.Card_A_IMG, R.id.Card_B_IMG, R.id.Card_C_IMG, R.id.Card_D_IMG}) {
			click(step3, slot);
			takePhoto(step3, 640, 480);
		}
		clickText(step3, "完成");
		waitUntil(step3::isFinishing);

		SettltAccountActivity shown = Robolectric.buildActivity(SettltAccountActivity.class).setup().get();
		waitUntil(() -> "6222020000000000000".equals(((TextView) shown.findViewById(R.id.bankcardno_tv)).getText().toString()));
		assertEquals("中国工商银行北京市分行营业部", ((TextView) shown.findViewById(R.id.branchname_tv)).getText().toString());

		setTradePassword("135790");
		clickText(shown, "完成");
		ModifySettltAccountActivity modify = next();
		Spinner modifyBranches = modify.findViewById(R.id.zhihang_sp);
		waitUntil(() -> modifyBranches.getAdapter() != null && modifyBranches.getAdapter().getCount() > 0);
		type(modify, R.id.bank_card_id_et0, "6222020000000000018");
		type(modify, R.id.paypwd_et, "135790");
		click(modify, R.id.Card_D_IMG);
		takePhoto(modify, 640, 480);
		clickText(modify, "完成");
		waitUntil(modify::isFinishing);
		SettltAccountActivity changed = Robolectric.buildActivity(SettltAccountActivity.class).setup().get();
		waitUntil(() -> "6222020000000000018".equals(((TextView) changed.findViewById(R.id.bankcardno_tv)).getText().toString()));
	}

	/** Step two: next pressed before the bank, region and branch lists have come keeps the screen. */
	@Test
	public void stepTwoNextBeforeListsCome() throws Exception {
		login();
		Verification_setp2_Activity step2 = Robolectric.buildActivity(Verification_setp2_Activity.class).setup().get();
		clickText(step2, "下一步");
		assertNull(shadowOf(step2).getNextStartedActivity());
	}

	/** Step three: done without the four photos sends nothing and says what is missing. */
	@Test
	public void stepThreeDoneWithoutPhotos() throws Exception {
		login();
		Verification_setp3_Activity step3 = Robolectric.buildActivity(Verification_setp3_Activity.class).setup().get();
		clickText(step3, "完成");
		assertEquals("证件信息不全", ShadowToast.getTextOfLatestToast());
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idleFor(20);
		}
		assertFalse(step3.isFinishing());
	}
}
