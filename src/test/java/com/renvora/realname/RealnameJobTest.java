package com.renvora.realname;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseApp;
import com.renvora.main.MainFragmentActivity;
import com.renvora.mpos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.renvora.realname.VerifyTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class RealnameJobTest {
    static final String ID = "110101199003074258";
    static final int[] SLOTS = {R.id.realname_photo_activity_iv1, R.id.realname_photo_activity_iv2,
            R.id.realname_photo_activity_iv3, R.id.realname_photo_activity_iv4};

    /** Name, ID number and card on the first screen, the card's bank on the second, four photos on the third. */
    static RealnamePhoto fillIn(MainFragmentActivity main, String name, String card) throws Exception {
        main.findViewById(R.id.module2_rl1).performClick();
        RealnameBase base = next();
        ((EditText) base.findViewById(R.id.realname_base_activity_ed1)).setText(name);
        ((EditText) base.findViewById(R.id.realname_base_activity_ed2)).setText(ID);
        ((EditText) base.findViewById(R.id.realname_base_activity_ed3)).setText(card);
        base.findViewById(R.id.realname_base_activity_bt1).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        RealnameCardActivity bank = next();
        assertEquals("中国工商银行", ((TextView) bank.findViewById(R.id.realname_card_activity_tv1)).getText().toString());
        bank.findViewById(R.id.realname_card_activity_btn1).performClick();
        return next();
    }

    @Test
    public void submitFromMainScreenThenShowNameAndId() throws Exception {
        login();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        RealnamePhoto photo = fillIn(main, "张三", "6222 0200 0000 0000 000");
        for (int slot : SLOTS) {
            photo.findViewById(slot).performClick();
            takePhoto(photo, 640, 480);
        }
        click(photo.getWindow().getDecorView(), "完成");
        Dialog done = dialog();
        assertEquals("非常感谢您的支持,您的实名认证已通过", message(done));
        press(done, android.R.id.button1);

        main.findViewById(R.id.module2_rl1).performClick();
        RealnameInfo1Activity info = next();
        waitFor(() -> ((TextView) info.findViewById(R.id.realname_info_activity_tv2)).getText().toString().startsWith("*"));
        assertEquals("*三", ((TextView) info.findViewById(R.id.realname_info_activity_tv2)).getText().toString());
        assertEquals("110101********4258", ((TextView) info.findViewById(R.id.realname_info_activity_tv4)).getText().toString());
    }

    @Test
    public void illegiblePhotoIsRetakenAndSentAgain() throws Exception {
        login();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        RealnamePhoto photo = fillIn(main, "张三", "6222020000000000000");
        for (int slot : SLOTS) {
            photo.findViewById(slot).performClick();
            takePhoto(photo, slot == SLOTS[2] ? 160 : 640, slot == SLOTS[2] ? 100 : 480);
        }
        click(photo.getWindow().getDecorView(), "完成");
        press(dialog(), android.R.id.button1);
        assertEquals("12", AccountManager.getInstance().bInfo.getUSER_STATUS());

        main.findViewById(R.id.module2_rl1).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        RealnamePhoto again = next();
        assertEquals(android.view.View.VISIBLE, again.findViewById(R.id.reason_tv).getVisibility());
        again.findViewById(SLOTS[2]).performClick();
        Dialog retake = dialog();
        assertEquals("重新拍照", message(retake));
        press(retake, android.R.id.button1);
        takePhoto(again, 640, 480);
        click(again.getWindow().getDecorView(), "完成");
        assertEquals("非常感谢您的支持，您的实名认证信息已修改成功", message(dialog()));
        assertEquals("01", AccountManager.getInstance().bInfo.getUSER_STATUS());
    }

    @Test
    public void invalidIdOrCardIsRefused() throws Exception {
        login();
        RealnameBase base = Robolectric.buildActivity(RealnameBase.class).setup().get();
        EditText name = base.findViewById(R.id.realname_base_activity_ed1);
        EditText id = base.findViewById(R.id.realname_base_activity_ed2);
        EditText card = base.findViewById(R.id.realname_base_activity_ed3);
        name.setText("测试持卡人");
        id.setText("110101199003074259");
        card.setText("6222021234567890128");
        base.findViewById(R.id.realname_base_activity_bt1).performClick();
        assertEquals("您输入的证件号码有误，请重新输入", ShadowToast.getTextOfLatestToast());

        id.setText(ID);
        card.setText("6222021234567890127");
        base.findViewById(R.id.realname_base_activity_bt1).performClick();
        assertEquals("银行卡号校验失败，请核对", ShadowToast.getTextOfLatestToast());

        card.setText("4367420000000000001");
        base.findViewById(R.id.realname_base_activity_bt1).performClick();
        waitFor(() -> "系统暂不支持信用卡作为提现卡".equals(ShadowToast.getTextOfLatestToast()));

        name.setText("张三");
        card.setText("6222021234567890128");
        base.findViewById(R.id.realname_base_activity_bt1).performClick();
        waitFor(() -> "持卡人姓名与银行卡不符".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
