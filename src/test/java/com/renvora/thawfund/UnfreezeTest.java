/*
 * Covers unfreezing the frozen money of a sale. A paid sale leaves its money frozen, and its
 * result screen leads to a form for the holder's name, ID number and phone. A screen of three
 * photo tiles follows, and after the submit the frozen amount reads 0 and cash holds it.
 * ShadowFileImageDecoder is installed for every test in the class; a second test opens the
 * card-check photo screen on its own.
 */
package com.renvora.thawfund;

import android.content.Intent;

import com.elrinex.mpos.user.ThawFundPicture;
import com.renvora.businessdeal.BizdealFreezeActivity;
import com.renvora.businessdeal.ResultBean;
import com.renvora.mpos.R;
import com.renvora.realname.ShadowFileImageDecoder;

import org.junit.Test;
import org.robolectric.annotation.Config;

import stubserver.TradeAppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@Config(shadows = ShadowFileImageDecoder.class)
public class UnfreezeTest extends TradeAppTest {

	/** Frozen money of a sale is unfrozen from its result screen with the holder's details and photos. */
	@Test
	public void frozenSaleIsUnfrozenWithTheHoldersDetails() throws Exception {
		String orderId = paidOrder(600000);
		// The sale's 600000 fen shows as 596400 frozen, 3600 fen less.
		assertEquals(596400, frozen());
		ResultBean sale = new ResultBean();
		sale.setCard_no(CARD);
		sale.setOrder_no(orderId);
		BizdealFreezeActivity result = show(BizdealFreezeActivity.class, new Intent().putExtra("ResultBean", sale));
		click(result, R.id.tv_thraw);
		ThawFromFreeze details = await(ThawFromFreeze.class);
		type(details, R.id.realname_base_activity_ed1, HOLDER);
		// The holder name and the ID number match the merchant's realname entries set in
		// TradeAppTest.
		type(details, R.id.realname_base_activity_ed2, "110101199003074258");
		type(details, R.id.realname_base_activity_ed3, "13800138000");
		click(details, R.id.realname_base_activity_bt1);
		ThawFromFreeze2 photos = await(ThawFromFreeze2.class);
		for (int id : new int[] {R.id.realname_photo_activity_iv1, R.id.realname_photo_activity_iv2, R.id.realname_photo_activity_iv3}) {
			photos.findViewById(id).performClick();
			// Each tile click sends a camera request, which takePhoto answers with a written JPEG
			// before the next tile is clicked.
			takePhoto(photos);
		}
		click(photos, R.id.realname_photo_activity_bt1);
		awaitDialog("资金已解冻，可提现");
		assertEquals(0, frozen());
		assertEquals(596400, cash());
	}

	/** The card-check photos' empty bank card tile takes its photo with the camera. */
	@Test
	public void bankCardTileTakesItsPhotoWithTheCamera() throws Exception {
		ThawFund2 photos = show(ThawFund2.class, new Intent());
		photos.findViewById(R.id.realname_photo_activity_iv3).performClick();
		takePhoto(photos);
		// The singleton's BANK_FRONT entry is non-empty once the camera result is handled.
		assertFalse(ThawFundPicture.getInstance().getBANK_FRONT().isEmpty());
	}
}
