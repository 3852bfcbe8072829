/*
 * Checks the message screens for ProfileTest's account. The hub opened from the main screen leads
 * to the sale notices, MsgListActivity lists the account's own messages, and NotiListActivity
 * lists the system notices, each with the counts the server holds. pick opens the detail of a
 * list's first row by clicking it and building the started activity, whose text arrives from the
 * server afterwards. The push switch is checked through both PreferenceUtils and its check box.
 */
package com.renvora.mymsg.activity;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import com.renvora.bean.NotiBean;
import com.renvora.information.ProfileTest;
import com.renvora.mpos.R;
import com.renvora.setting.NotiListActivity;
import com.renvora.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.TestStore;

import static org.junit.Assert.assertEquals;

public class MyMsgActivityTest extends ProfileTest {

    /** The sale notices of the server list and the account's messages, each with its detail from the server. */
    @Test
    public void salesAndMessagesWithDetails() throws Exception {
        Activity hub = fromMain(R.id.title_iv_msg);
        Activity sales = open(hub, R.id.rl_my_msg_sale);
        ListView list = (ListView) sales.findViewById(R.id.lv_notice);
        // The sale list already has its two rows, while the detail title is polled because it
        // loads after the screen opens.
        assertEquals(2, list.getAdapter().getCount());
        Activity detail = pick(sales, list);
        waitUntil(() -> text(detail, R.id.tv_notice_title).contains("热销中"));

        Activity messages = Robolectric.buildActivity(MsgListActivity.class).setup().get();
        ListView notices = (ListView) messages.findViewById(R.id.lv_notice);
        // The account starts with a single message, the welcome one, whose content carries the
        // phone number.
        waitUntil(() -> notices.getAdapter().getCount() == 1);
        Activity welcome = pick(messages, notices);
        waitUntil(() -> text(welcome, R.id.tv_notice_title).equals("欢迎注册"));
        assertEquals("您的账户 " + phone + " 已开通。", text(welcome, R.id.tv_notice_content));
        // a pull down shows a new notice at the top
        TestStore.notice(server, phone, "系统升级", "今晚升级。");
        ((MsgListActivity) messages).onHeaderRefresh(null);
        // Calling onHeaderRefresh as a pull down would picks up the notice stored just before,
        // giving two rows with the new one first.
        waitUntil(() -> notices.getAdapter().getCount() == 2);
        assertEquals("系统升级", ((NotiBean) notices.getAdapter().getItem(0)).getTitle());
    }

    /** System notices from the server list; the push switch kept in the settings. */
    @Test
    public void systemNoticesAndPushSwitch() {
        Activity noti = Robolectric.buildActivity(NotiListActivity.class).setup().get();
        assertEquals(2, ((ListView) noti.findViewById(R.id.notif_lv)).getAdapter().getCount());

        Activity setting = Robolectric.buildActivity(MsgSettingActivity.class).setup().get();
        // The switch flips from whatever it held before, so the test compares the stored
        // preference and the check box against the earlier value.
        boolean before = PreferenceUtils.isSelect(setting);
        setting.findViewById(R.id.cb_msg_push_on_off).performClick();
        assertEquals(!before, PreferenceUtils.isSelect(setting));
        assertEquals(!before, ((CheckBox) setting.findViewById(R.id.cb_msg_push_on_off)).isChecked());
    }

    /** The detail screen that the first row opens. */
    private static Activity pick(Activity screen, ListView list) throws Exception {
        // The row view comes from the adapter and the click goes through performItemClick, so the
        // list's item listener runs as it would on a tap.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return open(nextStarted(screen));
    }
}
