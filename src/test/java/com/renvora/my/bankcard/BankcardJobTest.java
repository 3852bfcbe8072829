package com.renvora.my.bankcard;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.mpos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.renvora.realname.VerifyTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BankcardJobTest {

    @Test
    public void addCreditCardThenListAndDeleteIt() throws Exception {
        login();
        verify("张三", "110101199003074258", "6222020000000000000");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BankcardAdd1Activity.class).putExtra("isCashOut", true);
        BankcardAdd1Activity add1 = Robolectric.buildActivity(BankcardAdd1Activity.class, start).setup().get();
        ((EditText) add1.findViewById(R.id.bank_card_add1_ed1)).setText("6225750000000000009");
        add1.findViewById(R.id.bank_card_add1_btn1).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        BankcardAdd2Activity add2 = next();
        assertEquals("招商银行", ((TextView) add2.findViewById(R.id.bank_card_add2_tv1)).getText().toString());
        assertEquals("信用卡", ((TextView) add2.findViewById(R.id.bank_card_add2_tv2)).getText().toString());
        add2.findViewById(R.id.bank_card_add2_btn1).performClick();
        Dialog added = dialog();
        assertEquals("银行卡认证成功", message(added));
        press(added, android.R.id.button1);
        assertEquals("1", AccountManager.getInstance().bInfo.getCardStatus());

        MyBankCardActivity cards = Robolectric.buildActivity(MyBankCardActivity.class).setup().get();
        ListView list = cards.findViewById(R.id.my_bank_card_activity_lv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("尾号0009", ((TextView) row.findViewById(R.id.my_bank_card_one_tv2)).getText().toString());
        assertEquals("已激活", ((TextView) row.findViewById(R.id.my_bank_card_one_tv4)).getText().toString());
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        Dialog ask = dialog();
        assertEquals("确定删除尾号为0009的银行卡？", message(ask));
        press(ask, android.R.id.button1);
        Dialog deleted = dialog();
        assertEquals("已删除", message(deleted));
        press(deleted, android.R.id.button1);
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("0", AccountManager.getInstance().bInfo.getCardStatus());
    }

    @Test
    public void oldFormAddsCardWithBankAndBranch() throws Exception {
        login();
        verify("张三", "110101199003074258", "6222020000000000000");
        BankcardAddActivity add = Robolectric.buildActivity(BankcardAddActivity.class).setup().get();
        android.widget.Spinner cities = add.findViewById(R.id.realname_card_activity_sp3);
        waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
        EditText number = add.findViewById(R.id.realname_card_activity_ed1);
        EditText branch = add.findViewById(R.id.realname_card_activity_ed2);
        number.requestFocus();
        number.setText("6225750000000000009");
        branch.requestFocus();
        shadowOf(add).setCurrentFocus(branch);
        TextView bank = add.findViewById(R.id.realname_card_activity_tv1);
        waitFor(() -> "招商银行".equals(bank.getText().toString()));
        add.findViewById(R.id.realname_card_activity_bt1).performClick();
        waitFor(() -> "招商银行北京市分行营业部".equals(branch.getText().toString()));
        add.findViewById(R.id.realname_card_activity_bt2).performClick();
        assertEquals("银行卡认证成功", message(dialog()));
    }

    @Test
    public void unknownBankOrUnverifiedMerchantIsRefused() throws Exception {
        login();
        BankcardAdd1Activity add1 = Robolectric.buildActivity(BankcardAdd1Activity.class).setup().get();
        EditText number = add1.findViewById(R.id.bank_card_add1_ed1);
        number.setText("6011000000000004");
        add1.findViewById(R.id.bank_card_add1_btn1).performClick();
        waitFor(() -> "暂不支持该银行卡".equals(ShadowToast.getTextOfLatestToast()));

        number.setText("6225750000000000009");
        add1.findViewById(R.id.bank_card_add1_btn1).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        BankcardAdd2Activity add2 = next();
        add2.findViewById(R.id.bank_card_add2_btn1).performClick();
        assertEquals("请先完成实名认证", message(dialog()));
    }
}
