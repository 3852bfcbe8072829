/*
 * Tests the small-merchant application flow. The first form is filled with a name, a region, an
 * address and a business scope; the second screen then takes three photos and submits. One test
 * runs the flow for a verified account and then opens the merchant info screen to check what the
 * server stored. The other shows two refusals: first on the screen when photos are missing, then
 * from the server when the account has no real-name verification.
 */
package com.renvora.miner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.bean.RegionBean;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.address.activity.SelectRegionActivity;
import com.renvora.mpos.R;
import com.renvora.realname.VerifyTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MimerJobTest extends VerifyTest {
	/**
	 * The three photo slots of the second screen, tapped in this order, each tap followed by one
	 * taken photo.
	 */
	static final int[] SLOTS = {R.id.realname_photo_activity_iv1, R.id.realname_photo_activity_iv2, R.id.realname_photo_activity_iv3};

	/** Name, region (北京市 北京市 朝阳区 from the region picker), address and the second business scope. */
	static MimerApplyActivity2 fillIn(String name) throws Exception {
		MimerApplyActivity1 apply = Robolectric.buildActivity(MimerApplyActivity1.class).setup().get();
		// Both account values come from server replies to the first screen, so the form is only
		// touched once both are filled.
		waitUntil(() -> !AccountManager.getInstance().getScolseJson().isEmpty()
				&& !AccountManager.getInstance().bInfo.getMIMER_STATUS().isEmpty());
		type(apply, R.id.business_account_name_et, name);
		click(apply, R.id.rl_select_region);
		// The region picker is started for a result, and its intent is kept so the picker's answer
		// can be fed back under the same request.
		Intent pick = shadowOf(apply).getNextStartedActivityForResult().intent;
		SelectRegionActivity regions = open(pick);
		ListView rows = regions.findViewById(R.id.lv_address);
		// The same list is reused for each level, province then city then district, so each search
		// starts again at row 0 after the previous click.
		for (String region : new String[] {"北京市", "北京市", "朝阳区"}) {
			int row = 0;
			while (!region.equals(((RegionBean) rows.getAdapter().getItem(row)).getREGION_NAME().trim())) {
				row++;
			}
			rows.performItemClick(null, row, row);
		}
		// The picker's result intent is handed back to the first screen as the host would deliver
		// it.
		shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, shadowOf(regions).getResultIntent());
		type(apply, R.id.et_detail_addr, "科技园1号");
		click(apply, R.id.rl_select_scope);
		AlertDialog scopes = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = scopes.getWindow().findViewById(R.id.rates_lst);
		// Row 1 is the second scope, which the info screen later shows as 餐饮.
		list.performItemClick(list.getChildAt(1), 1, 1);
		click(apply, R.id.next);
		return next();
	}

	/** Merchant application with its scope and photos; the merchant is then shown. */
	@Test
	public void applyWithScopeAndPhotosThenShowMerchant() throws Exception {
		login();
		// This account is verified first, so the server accepts the merchant.
		verify("张三", "6222020000000000000");
		MimerApplyActivity2 photos = fillIn("张三小店");
		for (int slot : SLOTS) {
			click(photos, slot);
			takePhoto(photos, 640, 480);
		}
		clickText(photos, "完成");
		assertEquals("商户认证已通过", message(dialog()));

		// The info screen is opened with STATUS 1, and its fields fill in after a server reply,
		// hence the wait on the scope before the other checks.
		Intent info = new Intent(RuntimeEnvironment.getApplication(), MimerInfoActivity.class).putExtra("STATUS", 1);
		MimerInfoActivity shown = Robolectric.buildActivity(MimerInfoActivity.class, info).setup().get();
		TextView scope = shown.findViewById(R.id.small_business_tv3);
		waitUntil(() -> "餐饮".equals(scope.getText().toString()));
		assertEquals("张三小店", ((TextView) shown.findViewById(R.id.small_business_tv1)).getText().toString());
		// The region names are joined with no separator, then a space comes before the street
		// address.
		assertEquals("北京市北京市朝阳区 科技园1号", ((TextView) shown.findViewById(R.id.small_business_tv2)).getText().toString());
		assertEquals("您已成功开通小微商户", ((TextView) shown.findViewById(R.id.apply_mimer_status)).getText().toString());
	}

	/** Missing photos stop the application on the screen; an unverified merchant is refused by the server. */
	@Test
	public void missingPhotosOrUnverifiedMerchantIsRefused() throws Exception {
		login();
		MimerApplyActivity2 photos = fillIn("李四小店");
		// Submitting before any photo is taken is stopped on the screen with a toast.
		clickText(photos, "完成");
		assertEquals("证件信息不全", ShadowToast.getTextOfLatestToast());
		for (int slot : SLOTS) {
			click(photos, slot);
			takePhoto(photos, 640, 480);
		}
		clickText(photos, "完成");
		// This account never ran verify, so with the photos in place the refusal now comes from
		// the server as a dialog.
		assertEquals("请先完成实名认证", message(dialog()));
	}
}
