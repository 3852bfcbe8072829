/*
 * Runs the credit card authorisation with a K100 reader bound through TradeAppTest and a swiped
 * card set on the test reader. Clicking the button on the first screen reads the card. The flow
 * ends on the second screen with the success text, and the card status reads 1.
 */
package com.renvora.my.bankcard;

import android.content.Intent;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.mpos.R;

import org.junit.Test;

import stubserver.TradeAppTest;
import testreader.TestReader;

import static org.junit.Assert.assertEquals;

public class CreditCardAuthTest extends TradeAppTest {

	/** A credit card read on the merchant's reader is authorised; the card is then among the merchant's cards. */
	@Test
	public void creditCardSwipedOnTheReaderIsAuthorised() throws Exception {
		bindReader(TestReader.Family.K100);
		// The card is set before the screen opens, so the reader already holds it when the button
		// starts the read.
		TestReader.get().setCard("4367420000000000001", "3012", PIN, TestReader.Kind.SWIPE);
		CreditCardAuth1Activity auth = show(CreditCardAuth1Activity.class, new Intent());
		auth.findViewById(R.id.auth_creditcard_btn).performClick();
		CreditCardAuth2Activity result = await(CreditCardAuth2Activity.class);
		assertEquals("信用卡认证成功", text(result, R.id.authFalgTv));
		assertEquals("1", AccountManager.getInstance().bInfo.getCardStatus());
	}
}
