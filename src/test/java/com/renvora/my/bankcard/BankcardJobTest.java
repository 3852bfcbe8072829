/*
 * Walks the bank card screens end to end against the server that VerifyTest prepares. login and
 * verify set up a merchant whose real name and card are verified. The add screens hand off through
 * started activities taken with next(), and results are read from dialogs and from
 * AccountManager's card status, which reads "1" after an add and "0" after the delete. The last
 * test covers the refusals: a number whose bank the server does not know gets a toast, and an
 * unverified merchant gets a dialog.
 */
package com.renvora.my.bankcard;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.mpos.R;
import com.renvora.realname.VerifyTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BankcardJobTest extends VerifyTest {

	/** A credit card added for cash-out, listed with its bank and deleted. */
	@Test
	public void addCreditCardThenListAndDeleteIt() throws Exception {
		login();
		verify("张三", "6222020000000000000");
		// isCashOut starts the add flow for cash-out; the refusal test builds the same screen
		// without it.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), BankcardAdd1Activity.class).putExtra("isCashOut", true);
		BankcardAdd1Activity add1 = Robolectric.buildActivity(BankcardAdd1Activity.class, start).setup().get();
		type(add1, R.id.bank_card_add1_ed1, "6225750000000000009");
		click(add1, R.id.bank_card_add1_btn1);
		// A known number moves on to the second screen, which shows the bank and the card type
		// resolved for it.
		BankcardAdd2Activity add2 = next();
		assertEquals("招商银行", ((TextView) add2.findViewById(R.id.bank_card_add2_tv1)).getText().toString());
		assertEquals("信用卡", ((TextView) add2.findViewById(R.id.bank_card_add2_tv2)).getText().toString());
		click(add2, R.id.bank_card_add2_btn1);
		Dialog added = dialog();
		assertEquals("银行卡认证成功", message(added));
		// Pressing the dialog's positive button completes the add, after which card status reads
		// 1.
		press(added, android.R.id.button1);
		assertEquals("1", AccountManager.getInstance().bInfo.getCardStatus());

		MyBankCardActivity cards = Robolectric.buildActivity(MyBankCardActivity.class).setup().get();
		ListView list = cards.findViewById(R.id.my_bank_card_activity_lv);
		// The list fills after the screen opens, so the test waits for exactly one row.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("尾号0009", ((TextView) row.findViewById(R.id.my_bank_card_one_tv2)).getText().toString());
		assertEquals("已激活", ((TextView) row.findViewById(R.id.my_bank_card_one_tv4)).getText().toString());
		// A long press asks to delete the card, naming its last four digits; confirming that and
		// then the result dialog brings the status back to 0 and empties the list.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		Dialog ask = dialog();
		assertEquals("确定删除尾号为0009的银行卡？", message(ask));
		press(ask, android.R.id.button1);
		Dialog deleted = dialog();
		assertEquals("已删除", message(deleted));
		press(deleted, android.R.id.button1);
		waitUntil(() -> "0".equals(AccountManager.getInstance().bInfo.getCardStatus()));
		assertEquals(0, list.getAdapter().getCount());
	}

	/** The old form: the bank is found from the number, the branch by search, then the card is added. */
	@Test
	public void oldFormAddsCardWithBankAndBranch() throws Exception {
		login();
		verify("张三", "6222020000000000000");
		BankcardAddActivity add = Robolectric.buildActivity(BankcardAddActivity.class).setup().get();
		Spinner cities = add.findViewById(R.id.realname_card_activity_sp3);
		// Waits until the city spinner has entries before filling the form.
		waitUntil(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
		EditText number = add.findViewById(R.id.realname_card_activity_ed1);
		EditText branch = add.findViewById(R.id.realname_card_activity_ed2);
		number.requestFocus();
		number.setText("6225750000000000009");
		branch.requestFocus();
		// Moving focus from the number field to the branch field, and telling the shadow it is the
		// current focus, is what the test relies on to start the bank lookup.
		shadowOf(add).setCurrentFocus(branch);
		TextView bank = add.findViewById(R.id.realname_card_activity_tv1);
		waitUntil(() -> "招商银行".equals(bank.getText().toString()));
		// bt1 searches for the branch, and the result is written into the branch field; bt2 then
		// submits the card.
		click(add, R.id.realname_card_activity_bt1);
		waitUntil(() -> "招商银行北京市分行营业部".equals(branch.getText().toString()));
		click(add, R.id.realname_card_activity_bt2);
		assertEquals("银行卡认证成功", message(dialog()));
	}

	/** A bank the server does not know, or a merchant not yet verified, is refused. */
	@Test
	public void unknownBankOrUnverifiedMerchantIsRefused() throws Exception {
		login();
		// With no verify call, this merchant has no verified name.
		BankcardAdd1Activity add1 = Robolectric.buildActivity(BankcardAdd1Activity.class).setup().get();
		type(add1, R.id.bank_card_add1_ed1, "6011000000000004");
		click(add1, R.id.bank_card_add1_btn1);
		// The first number's bank is unknown to the server, so it is refused with a toast and no
		// second screen opens.
		waitUntil(() -> "暂不支持该银行卡".equals(ShadowToast.getTextOfLatestToast()));

		type(add1, R.id.bank_card_add1_ed1, "6225750000000000009");
		click(add1, R.id.bank_card_add1_btn1);
		BankcardAdd2Activity add2 = next();
		click(add2, R.id.bank_card_add2_btn1);
		// A known bank passes the first screen, but submitting without real-name verification is
		// refused in a dialog.
		assertEquals("请先完成实名认证", message(dialog()));
	}
}
