package com.renvora.businessdeal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.businessdeal.enterMoney.EnterMoneyFragmentActivity;
import com.renvora.businessdeal.enterMoney.PersonalFragment;
import com.renvora.main.MainFragmentActivity;
import com.renvora.mpos.R;
import com.renvora.realname.ShadowFileImageDecoder;
import com.renvora.thawfund.ThawFund1;

import org.junit.Test;
import org.robolectric.annotation.Config;

import cn.passguard.PassGuardEdit;
import stubserver.TradeAppTest;
import testreader.TestReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ShadowFileImageDecoder.class)
public class CardTradeTest extends TradeAppTest {

	/** From the main screen, an amount, a swiped card with its PIN, confirm, sign: the sale is booked. */
	@Test
	public void swipedCardSaleFromTheMainScreen() throws Exception {
		bindReader(TestReader.Family.K100);
		MainFragmentActivity main = show(MainFragmentActivity.class, new Intent());
		pump(() -> main.findViewById(R.id.module1_rl1) != null && !BusinessConfig.getInstance().getRid().isEmpty());
		assertTrue(BusinessConfig.getInstance().getAid().contains("A000000333010101"));
		main.findViewById(R.id.module1_rl1).performClick();
		enterAmount(await(EnterMoneyFragmentActivity.class), "128.50");
		typePin(PIN);
		OrderConfirmActivity confirm = await(OrderConfirmActivity.class);
		assertEquals("128.50", text(confirm, R.id.money_textView));
		assertEquals("6222 **** **** 0128", text(confirm, R.id.bank_card_number));
		confirm.onDone(null);
		sign(await(SignatureDealActivity.class));
		BizdealSuccessActivity success = await(BizdealSuccessActivity.class);
		assertEquals("+127.72", text(success, R.id.tv_add_amount));
		assertEquals("2", order(text(success, R.id.tv_order_no), "STATUS"));
		assertEquals(12772, cash());
	}

	/** The older amount screen (a new trade from a result screen) starts the same card trade. */
	@Test
	public void olderAmountScreenStartsTheSameTrade() throws Exception {
		bindReader(TestReader.Family.K100);
		EnterMoneyActivity enter = show(EnterMoneyActivity.class, new Intent());
		settle();
		keypad(enter.findViewById(R.id.enter_money_et), "35");
		typePin(PIN);
		assertEquals("35.00", text(await(OrderConfirmActivity.class), R.id.money_textView));
	}

	/** The largest amount followed by a point: the point is dropped and the amount stays. */
	@Test
	public void pointAfterTheLargestAmountIsDropped() throws Exception {
		EnterMoneyFragmentActivity enter = show(EnterMoneyFragmentActivity.class, new Intent());
		enterAmount(enter, "99999999.");
		for (Fragment f : enter.getSupportFragmentManager().getFragments()) {
			if (f instanceof PersonalFragment) {
				assertEquals("99999999", ((TextView) f.getView().findViewById(R.id.enter_money_et)).getText().toString());
			}
		}
	}

	/** A reader of the other family (K200) runs the same sale through BusinessDealService. */
	@Test
	public void swipedCardSaleOnTheOtherReaderFamily() throws Exception {
		bindReader(TestReader.Family.K200);
		enterAmount(show(EnterMoneyFragmentActivity.class, new Intent()), "88");
		typePin(PIN);
		await(OrderConfirmActivity.class).onDone(null);
		sign(await(SignatureDealActivity.class));
		assertEquals("+87.47", text(await(BizdealSuccessActivity.class), R.id.tv_add_amount));
	}

	/** A chip card in the K200: the reader asks the phone for the PIN in the card's session, and the sale is booked. */
	@Test
	public void chipCardSaleOnTheOtherReaderFamilyTakesThePinOnThePhone() throws Exception {
		TestReader.get().card().kind = TestReader.Kind.IC;
		bindReader(TestReader.Family.K200);
		enterAmount(show(EnterMoneyFragmentActivity.class, new Intent()), "1234.50");
		typePin(PIN);
		await(OrderConfirmActivity.class).onDone(null);
		sign(await(SignatureDealActivity.class));
		assertEquals("+1227.09", text(await(BizdealSuccessActivity.class), R.id.tv_add_amount));
	}

	/** A PIN the card does not have: the server declines the sale, the fail screen gives its code. */
	@Test
	public void wrongPinIsDeclinedByTheServer() throws Exception {
		bindReader(TestReader.Family.K100);
		enterAmount(show(EnterMoneyFragmentActivity.class, new Intent()), "20");
		typePin("654321");
		await(OrderConfirmActivity.class).onDone(null);
		sign(await(SignatureDealActivity.class));
		BizdealFailActivity fail = await(BizdealFailActivity.class);
		assertEquals("55", text(fail, R.id.tv_wrong_code));
		assertEquals("密码错", text(fail, R.id.tv_tip));
		assertEquals(0, cash());
	}

	/** Cancelling the PIN pad ends the card reading: the read screen closes and the order stays unpaid. */
	@Test
	public void cancelledPinEndsTheTrade() throws Exception {
		bindReader(TestReader.Family.K100);
		enterAmount(show(EnterMoneyFragmentActivity.class, new Intent()), "20");
		dialog(PassGuardPinBoardDialog.class).findViewById(R.id.btn_pass_guard_cancel).performClick();
		ReadCardActivity read = last(ReadCardActivity.class);
		pump(read::isFinishing);
		assertEquals(null, last(OrderConfirmActivity.class));
		assertEquals(0, cash());
	}

	/**
	 * A chip card over the limit for a card the merchant has not checked: the card asks for its PIN
	 * in the trade, the server's answer is authorised by the card, and the money is frozen.
	 */
	@Test
	public void chipCardSaleOverTheLimitIsFrozen() throws Exception {
		TestReader.get().card().kind = TestReader.Kind.IC;
		bindReader(TestReader.Family.K100);
		enterAmount(show(EnterMoneyFragmentActivity.class, new Intent()), "6000");
		typePin(PIN);
		await(OrderConfirmActivity.class).onDone(null);
		sign(await(SignatureDealActivity.class));
		BizdealFreezeActivity frozen = await(BizdealFreezeActivity.class);
		assertEquals("+5964.00", text(frozen, R.id.tv_add_amount));
		assertEquals(596400, frozen());
		assertEquals("1", order(text(frozen, R.id.tv_order_no), "FUNDSTATE"));
	}

	/**
	 * A swiped card over the limit: the card holder's identity is checked in the trade (name, ID
	 * number, a photo of the card), after a wrong name is refused; then the sale is credited.
	 */
	@Test
	public void cardOverTheLimitNeedsTheHoldersIdentityCheck() throws Exception {
		bindReader(TestReader.Family.K100);
		enterAmount(show(EnterMoneyFragmentActivity.class, new Intent()), "6000");
		typePin(PIN);
		await(OrderConfirmActivity.class).onDone(null);
		ThawFund1 check = await(ThawFund1.class);
		type(check, R.id.realname_base_activity_ed1, "张三");
		type(check, R.id.realname_base_activity_ed2, "110101199003074258");
		check.findViewById(R.id.realname_photo_activity_iv3).performClick();
		takePhoto(check);
		click(check, R.id.realname_base_activity_bt1);
		awaitDialog("持卡人信息不符");
		confirmDialog();
		type(check, R.id.realname_base_activity_ed1, HOLDER);
		click(check, R.id.realname_base_activity_bt1);
		sign(await(SignatureDealActivity.class));
		assertEquals("+5964.00", text(await(BizdealSuccessActivity.class), R.id.tv_add_amount));
		assertEquals(596400, cash());
	}

	/**
	 * Work keys issued again after the card was read: the server finds the MAC wrong (L1), and the
	 * next trade signs the reader in again before it reads the card.
	 */
	@Test
	public void macUnderOldKeysIsRefusedAndTheReaderSignsInAgain() throws Exception {
		bindReader(TestReader.Family.K100);
		enterAmount(show(EnterMoneyFragmentActivity.class, new Intent()), "20");
		typePin(PIN);
		OrderConfirmActivity confirm = await(OrderConfirmActivity.class);
		newWorkKeys(TestReader.Family.K100);
		confirm.onDone(null);
		sign(await(SignatureDealActivity.class));
		assertEquals("L1", text(await(BizdealFailActivity.class), R.id.tv_wrong_code));
		assertEquals("00", BusinessConfig.getInstance().getSignTime());
	}

	/** A certificate the server does not know (KSTATUS 01): the app gets a new one and asks for the trade again. */
	@Test
	public void certificateUnknownToTheServerIsRenewed() throws Exception {
		bindReader(TestReader.Family.K100);
		enterAmount(show(EnterMoneyFragmentActivity.class, new Intent()), "20");
		typePin(PIN);
		await(OrderConfirmActivity.class).onDone(null);
		String first = forgetCertificate();
		sign(await(SignatureDealActivity.class));
		BizdealFailActivity fail = await(BizdealFailActivity.class);
		assertEquals("证书更新成功，请重新交易", text(fail, R.id.tv_tip));
		assertEquals(AccountManager.getInstance().bInfo.getPIN_DATA_CERTNO(), certificate());
		assertTrue(!first.equals(certificate()));
	}

	/** Balance enquiry from the main screen: the card's balance as the server holds it. */
	@Test
	public void balanceEnquiryFromTheMainScreen() throws Exception {
		bindReader(TestReader.Family.K100);
		MainFragmentActivity main = show(MainFragmentActivity.class, new Intent());
		pump(() -> main.findViewById(R.id.module1_rl3) != null);
		main.findViewById(R.id.module1_rl3).performClick();
		typePin(PIN);
		BusinessdealResultActivity result = await(BusinessdealResultActivity.class);
		String shown = texts(result.getWindow().getDecorView());
		String balance = String.format("%.2f", cardBalance() / 100.0);
		assertTrue(shown, shown.contains(balance));
	}

	/** Types the amount on the personal tab's keypad and presses its done key. */
	private void enterAmount(EnterMoneyFragmentActivity enter, String amount) throws Exception {
		settle();
		for (Fragment f : enter.getSupportFragmentManager().getFragments()) {
			if (f instanceof PersonalFragment) {
				keypad(f.getView().findViewById(R.id.enter_money_et), amount);
			}
		}
	}

	private void keypad(View field, String amount) throws Exception {
		field.onTouchEvent(null);
		PopupWindow keypad = shadowOf(app).getLatestPopupWindow();
		for (char c : amount.toCharArray()) {
			key(keypad, String.valueOf(c));
		}
		key(keypad, "完成");
		pump(() -> true);
	}

	private static void key(PopupWindow keypad, String label) {
		ViewGroup keys = (ViewGroup) keypad.getContentView();
		for (int i = 0; i < keys.getChildCount(); i++) {
			if (label.equals(((Button) keys.getChildAt(i)).getText().toString())) {
				keys.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no key " + label);
	}

	/** The card holder types the PIN on the phone's PIN pad. */
	private void typePin(String pin) throws Exception {
		PassGuardPinBoardDialog pad = dialog(PassGuardPinBoardDialog.class);
		((PassGuardEdit) pad.findViewById(R.id.passguardedit1)).setText(pin);
		pad.findViewById(R.id.btn_pass_guard_ok).performClick();
	}

	/** The card holder signs on the pad (a stroke across it) and sends the trade. */
	private void sign(SignatureDealActivity signature) throws Exception {
		DrawView pad = (DrawView) signature.findViewById(R.id.DrawView);
		pad.draw(new Canvas(Bitmap.createBitmap(Math.max(1, pad.getWidth()), Math.max(1, pad.getHeight()), Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
		signature.onDone(null);
	}
}
