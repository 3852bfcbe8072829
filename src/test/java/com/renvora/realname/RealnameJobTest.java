/*
 * Real-name verification tests that walk the app's screens the way a merchant would. fillIn goes
 * from the home tile through the name, ID and card screen and the card's bank screen to the photo
 * screen. Each photo slot is clicked and answered by takePhoto, then "完成" submits the form. Later
 * checks read the confirmation dialog, the stored user status and the screens opened again from
 * the same tile. Server-side refusals are awaited because they come in replies, while refusals
 * made by the screen itself are asserted right after the click.
 */
package com.renvora.realname;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.main.MainFragmentActivity;
import com.renvora.mpos.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RealnameJobTest extends VerifyTest {
	/**
	 * The four photo views in screen order; the third, SLOTS[2], is the one this test class treats
	 * as the hand-held photo.
	 */
	static final int[] SLOTS = {R.id.realname_photo_activity_iv1, R.id.realname_photo_activity_iv2,
			R.id.realname_photo_activity_iv3, R.id.realname_photo_activity_iv4};

	/** From the home tile: name, ID number and card, the card's bank, then the photo screen. */
	static RealnamePhoto fillIn(MainFragmentActivity main, String card) throws Exception {
		// Each step's next() starts the screen the previous click asked for, so the clicks must
		// come in this order.
		click(main, R.id.module2_rl1);
		RealnameBase base = next();
		type(base, R.id.realname_base_activity_ed1, "张三");
		type(base, R.id.realname_base_activity_ed2, ID);
		type(base, R.id.realname_base_activity_ed3, card);
		click(base, R.id.realname_base_activity_bt1);
		RealnameCardActivity bank = next();
		// The bank is looked up from the card number the base screen sent, so a card with another
		// prefix would show another name here.
		assertEquals("中国工商银行", ((TextView) bank.findViewById(R.id.realname_card_activity_tv1)).getText().toString());
		click(bank, R.id.realname_card_activity_btn1);
		return next();
	}

	/** From the home tile: verification sent with a hand-held photo too small to read, which the server rejects. */
	private static void submitWithIllegibleHandPhoto(MainFragmentActivity main) throws Exception {
		RealnamePhoto photo = fillIn(main, "6222020000000000000");
		for (int slot : SLOTS) {
			click(photo, slot);
			// Only the third slot gets a 160×100 picture and the others 640×480, so the server
			// rejects that one photo alone.
			takePhoto(photo, slot == SLOTS[2] ? 160 : 640, slot == SLOTS[2] ? 100 : 480);
		}
		clickText(photo, "完成");
		// Presses the positive button of the dialog that follows submitting the form.
		press(dialog(), android.R.id.button1);
	}

	/** Verification with the card check and four photos; the verified name and ID are shown masked. */
	@Test
	public void submitFromMainScreenThenShowNameAndId() throws Exception {
		login();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// The card is typed with spaces, so the form must strip them before the check and the bank
		// lookup.
		RealnamePhoto photo = fillIn(main, "6222 0200 0000 0000 000");
		for (int slot : SLOTS) {
			click(photo, slot);
			takePhoto(photo, 640, 480);
		}
		clickText(photo, "完成");
		Dialog done = dialog();
		assertEquals("非常感谢您的支持,您的实名认证已通过", message(done));
		press(done, android.R.id.button1);

		click(main, R.id.module2_rl1);
		RealnameInfo1Activity info = next();
		TextView name = info.findViewById(R.id.realname_info_activity_tv2);
		// The info screen fills its fields from a reply, hence the wait for the masked name. The
		// name keeps only its last character, and the ID keeps its first 6 and last 4 digits with
		// 8 stars between.
		waitUntil(() -> name.getText().toString().startsWith("*"));
		assertEquals("*三", name.getText().toString());
		assertEquals("110101********4258", ((TextView) info.findViewById(R.id.realname_info_activity_tv4)).getText().toString());
	}

	/** A photo too small to read sends the merchant back to retake that photo alone. */
	@Test
	public void illegiblePhotoIsRetakenAndSentAgain() throws Exception {
		login();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		submitWithIllegibleHandPhoto(main);
		// The stored status after the rejection; a corrected submission below must move it to
		// "01".
		assertEquals("12", AccountManager.getInstance().bInfo.getUSER_STATUS());

		click(main, R.id.module2_rl1);
		RealnamePhoto again = next();
		assertEquals("证件照片无法识别，请重新上传", ((TextView) again.findViewById(R.id.reason_tv)).getText().toString());
		// Reopening from the home tile lands on the photo screen with the rejection reason and the
		// block for a resubmission.
		assertEquals(View.VISIBLE, again.findViewById(R.id.post_success_C).getVisibility());
		click(again, SLOTS[2]);
		Dialog retake = dialog();
		// Clicking the rejected slot first asks for confirmation before the camera is started.
		assertEquals("重新拍照", message(retake));
		press(retake, android.R.id.button1);
		takePhoto(again, 640, 480);
		clickText(again, "完成");
		assertEquals("非常感谢您的支持，您的实名认证信息已修改成功", message(dialog()));
		assertEquals("01", AccountManager.getInstance().bInfo.getUSER_STATUS());
	}

	/** A cancelled retake of a rejected photo does not send the rejected photo again. */
	@Test
	public void cancelledRetakeOfRejectedPhotoIsRefused() throws Exception {
		login();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		submitWithIllegibleHandPhoto(main);

		click(main, R.id.module2_rl1);
		RealnamePhoto again = next();
		click(again, SLOTS[2]);
		press(dialog(), android.R.id.button1);
		// The camera request is answered with RESULT_CANCELED, so no new photo reaches the slot;
		// submitting must then be refused locally and leave the status at "12".
		ShadowActivity.IntentForResult camera = shadowOf(again).getNextStartedActivityForResult();
		shadowOf(again).receiveResult(camera.intent, Activity.RESULT_CANCELED, new Intent());
		clickText(again, "完成");
		assertEquals("请填写正确的资料", ShadowToast.getTextOfLatestToast());
		assertEquals("12", AccountManager.getInstance().bInfo.getUSER_STATUS());
	}

	/** The settlement card changed behind the trade password (set first from the same screen), with a new card photo. */
	@Test
	public void settlementCardChangeNeedsTradePassword() throws Exception {
		login();
		// Verification goes through a direct command, so the account screen starts on the card
		// ending 0000 and the merchant has no trade password yet.
		verify("张三", "6222020000000000000");
		RealnameInfo2Activity account = Robolectric.buildActivity(RealnameInfo2Activity.class).setup().get();
		TextView card = account.findViewById(R.id.realname_info2_activity_tv1);
		waitUntil(() -> card.getText().toString().endsWith("0000"));
		click(account, R.id.realname_info2_activity_btn1);
		// Without a trade password, asking to change the card offers to set one first, through the
		// ID check and then a new password typed twice.
		Dialog noPassword = dialog();
		assertEquals("您还没有设置支付密码，是否去设置？", message(noPassword));
		press(noPassword, android.R.id.button1);
		com.renvora.information.password.SetTradePwdActivity set = next();
		type(set, R.id.id_et, ID);
		click(set, R.id.step1_next);
		waitUntil(() -> set.findViewById(R.id.update_pwd).getVisibility() == View.VISIBLE);
		type(set, R.id.new_pwd_ed, "135790");
		type(set, R.id.ensuere_pwd_ed, "135790");
		click(set, R.id.sure);
		// Waits until the password screen closes itself, which means the server took the new
		// password.
		waitUntil(set::isFinishing);

		click(account, R.id.realname_info2_activity_btn1);
		press(dialog(), android.R.id.button1);
		// The password pad is the latest dialog after the prompt is confirmed, and it stays open
		// after a wrong password. That lets the correct one be typed into the same pad.
		Dialog pad = ShadowDialog.getLatestDialog();
		((TextView) pad.findViewById(R.id.passguardedit1)).setText("246800");
		pad.findViewById(R.id.btn_pass_guard_ok).performClick();
		waitUntil(() -> "交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) pad.findViewById(R.id.passguardedit1)).setText("135790");
		pad.findViewById(R.id.btn_pass_guard_ok).performClick();
		RealnameInfoModify2Activity modify = next();
		// The new card ends in 0018; a new account screen must read it back from the server.
		type(modify, R.id.realname_info_modify2_ed1, "6222020000000000018");
		click(modify, R.id.realname_info_modify2_btn1);
		RealnameInfoModify3Activity photo = next();
		click(photo, R.id.realname_info_modify3_iv2);
		takePhoto(photo, 640, 480);
		click(photo, R.id.realname_info_modify3_btn1);
		assertEquals("非常感谢您的支持，您的提现信息已修改成功", message(dialog()));

		RealnameInfo2Activity changed = Robolectric.buildActivity(RealnameInfo2Activity.class).setup().get();
		waitUntil(() -> ((TextView) changed.findViewById(R.id.realname_info2_activity_tv1)).getText().toString().endsWith("0018"));
	}

	/** The first screen refuses a wrong ID number or card number; the server a credit card or another holder's card. */
	@Test
	public void invalidIdOrCardIsRefused() throws Exception {
		login();
		RealnameBase base = Robolectric.buildActivity(RealnameBase.class).setup().get();
		type(base, R.id.realname_base_activity_ed1, "测试持卡人");
		// This ID differs from ID only in its last check digit, so the screen refuses it without a
		// request.
		type(base, R.id.realname_base_activity_ed2, "110101199003074259");
		type(base, R.id.realname_base_activity_ed3, "6222021234567890128");
		click(base, R.id.realname_base_activity_bt1);
		assertEquals("您输入的证件号码有误，请重新输入", ShadowToast.getTextOfLatestToast());

		type(base, R.id.realname_base_activity_ed2, ID);
		// This card differs from the valid …0128 only in its last digit, which breaks its check
		// digit, so it is refused locally too.
		type(base, R.id.realname_base_activity_ed3, "6222021234567890127");
		click(base, R.id.realname_base_activity_bt1);
		assertEquals("银行卡号校验失败，请核对", ShadowToast.getTextOfLatestToast());

		type(base, R.id.realname_base_activity_ed3, "4367420000000000001");
		click(base, R.id.realname_base_activity_bt1);
		// The server refuses this card as a credit card, which is why the toast is awaited here.
		waitUntil(() -> "系统暂不支持信用卡作为提现卡".equals(ShadowToast.getTextOfLatestToast()));

		type(base, R.id.realname_base_activity_ed1, "张三");
		// The …0128 card passes the local checks but belongs to another holder on the server, and
		// no screen may start after the refusal.
		type(base, R.id.realname_base_activity_ed3, "6222021234567890128");
		click(base, R.id.realname_base_activity_bt1);
		waitUntil(() -> "持卡人姓名与银行卡不符".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
