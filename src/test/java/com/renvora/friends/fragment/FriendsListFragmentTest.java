/*
 * Tests the friends features for the logged-in user that ProfileTest provides. The first test
 * registers a second user named 李四 and reads his invitation URL. It logs the first user back in
 * and scans that URL on the add-friend screen. Then it checks the friends list in a bare host, its
 * search, the earnings rank, the privacy switch and the friend-detail title. Other tests check
 * that scanning one's own or an unknown code is refused, that the invitation is sent by SMS, and
 * that a synced address book adds a merchant whose number matches. scan() feeds scanned text to
 * the add-friend screen and returns its result code. smsService() supplies the SMS service that
 * SmsManager looks up.
 */
package com.renvora.friends.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.user.AccountManager;
import com.google.zxing.client.android.CaptureActivity;
import com.renvora.AddressBook;
import com.renvora.friends.activity.EarningsRankActivity;
import com.renvora.friends.activity.FriendDetailActivity;
import com.renvora.friends.activity.MyInvitationCodeActivity;
import com.renvora.friends.activity.PrivateSetActivity;
import com.renvora.friends.activity.ScanningAddFriendActivity;
import com.renvora.friends.service.SyncContactService;
import com.renvora.information.ProfileTest;
import com.renvora.mpos.R;
import com.renvora.pay.activity.NotifyFriendActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendsListFragmentTest extends ProfileTest {

    /** A friend added by his invitation QR code, listed, found by pinyin and ranked; the privacy switch. */
    @Test
    public void friendAddedListedSearchedRanked() throws Exception {
        // The friend registers and logs in so that the invitation-code screen below shows his own
        // code.
        String friend = newPhone();
        register(friend, PWD);
        logIn(friend, PWD);
        send(CommandBean.SUPPLY_INFORMATION, new JSONObject().put("USERMP", friend).put("NICKNAME", "李四"));
        Activity qr = fromMain(R.id.rl_my_valid_code);
        assertTrue(qr instanceof MyInvitationCodeActivity);
        waitUntil(() -> ((ImageView) qr.findViewById(R.id.qrcode)).getDrawable() != null);
        // The URL the server gives for the friend, the text his QR code is scanned as.
        String url = send(CommandBean.INVITE_URL, new JSONObject().put("USERMP", friend)).getString("URL");
        // Logs the test's own user back in, so that the scan adds the friend to this user's list.
        logIn(phone, PWD);
        assertEquals(Activity.RESULT_OK, scan(url));

        // A plain host activity, so the fragment can be tested away from the main screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FriendsListFragment fragment = new FriendsListFragment();
        // commitNow creates the fragment's view at once, so getView() below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = (ListView) fragment.getView().findViewById(R.id.lv_friends);
        waitUntil(() -> list.getAdapter().getCount() == 2);    // the header and the friend
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("李四", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // Row 1 carries the catalog letter for its name, L for 李四.
        assertEquals("L", ((TextView) row.findViewById(R.id.tv_catalog)).getText().toString());

        fragment.getView().findViewById(R.id.v_search).performClick();
        Activity search = open(nextStarted(host));
        // Typing the pinyin "li" finds the one friend.
        type(search, R.id.et_search, "li");
        assertEquals(1, ((ListView) search.findViewById(R.id.lv_friends)).getAdapter().getCount());

        fragment.getView().findViewById(R.id.rl_shouyipaihang).performClick();
        Activity rank = open(nextStarted(host));
        assertTrue(rank instanceof EarningsRankActivity);
        ListView ranked = (ListView) rank.findViewById(R.id.lv_earnings_rank);
        waitUntil(() -> ranked.getAdapter().getCount() == 2);
        // The first rank row names the user's place.
        assertEquals("第1名", text(rank, R.id.tv_user_rank));

        Activity privacy = Robolectric.buildActivity(PrivateSetActivity.class).setup().get();
        // The switch icon shows once the privacy setting has come back from the server.
        waitUntil(() -> privacy.findViewById(R.id.iv_status).getVisibility() == View.VISIBLE);
        TextView tip = (TextView) privacy.findViewById(R.id.tv_tip);
        // Read before the click, so the wait below can compare the tip's colour after it.
        int gray = privacy.getResources().getColor(R.color.gray);
        click(privacy, R.id.ll_switch);
        waitUntil(() -> tip.getCurrentTextColor() == gray);
        // After the switch the server holds setting "2" for the user.
        assertEquals("2", send(CommandBean.GETSECRET, new JSONObject().put("USERMP", phone)).optString("SETTING"));

        // The detail screen sets its title even when started without extras.
        assertEquals("好友详情", text(Robolectric.buildActivity(FriendDetailActivity.class).setup().get(), R.id.title));
    }

    /** One's own invitation code or an unknown one adds no friend. */
    @Test
    public void ownOrUnknownCodeRefused() throws Exception {
        // The user's own invitation URL, read from the server.
        String own = send(CommandBean.INVITE_URL, new JSONObject().put("USERMP", phone)).getString("URL");
        // Scanning one's own code is refused, and so is a code the server does not know.
        assertEquals(Activity.RESULT_CANCELED, scan(own));
        assertEquals(Activity.RESULT_CANCELED, scan("NOSUCH"));
        // Neither scan added a friend.
        assertEquals(0, send(CommandBean.GETFRIENDLIST, new JSONObject().put("USERMP", phone)).getJSONArray("FRIENDS").length());
    }

    /** The invitation code sent by SMS to a friend's number. */
    @Test
    public void invitationSentBySms() throws Exception {
        // Registered before the screen is built, since the SMS manager looks the service up when a
        // message is sent.
        smsService();
        Activity sms = Robolectric.buildActivity(NotifyFriendActivity.class,
                new Intent().putExtra(NotifyFriendActivity.KEY_INVITATION_CODE, "AB12CD")).setup().get();
        // Lets the screen's startup work finish before typing.
        idleFor(100);
        type(sms, R.id.et_friend_phoneno, "13800138000");
        click(sms, R.id.btn_send);
        // The shadow SMS manager records the last text sent, so the test can read its number and
        // body.
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertNotNull(sent);
        assertEquals("13800138000", sent.getDestinationAddress());
        assertTrue(sent.getText(), sent.getText().contains("AB12CD"));
        // resumed again and then destroyed by the system, the screen leaves no receiver behind
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(sms);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(sms);
        shadowOf(RuntimeEnvironment.getApplication()).assertNoBroadcastListenersOfActionRegistered(sms, "SENT_SMS_ACTION");
    }

    /** Matching the address book adds the merchants among its numbers as friends, and keeps the list. */
    @Test
    public void addressBookMatched() throws Exception {
        String friend = newPhone();
        register(friend, PWD);
        // The two columns the address book returns: the number and its data version.
        MatrixCursor contacts = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Data.DATA_VERSION});
        // The friend's number written as it might be stored in contacts: 13712345678 becomes "+86
        // 137-12345678", so the match has to see past the prefix, space and dash.
        contacts.addRow(new Object[] {"+86 " + friend.substring(0, 3) + "-" + friend.substring(3), 1});
        // A landline that belongs to no registered merchant, so it adds no friend.
        contacts.addRow(new Object[] {"010-12345678", 1});
        // Registers AddressBook under the contacts authority, so the sync service's queries are
        // answered from rows.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        AddressBook.rows = contacts;
        // Creates the service and runs one start with flags 0 and start id 1, which starts the
        // sync.
        Robolectric.buildService(SyncContactService.class).create().startCommand(0, 1);
        // Waits for the friend list that the account manager keeps locally to include the friend.
        waitUntil(() -> AccountManager.getInstance().bInfo.getFriendListJson().contains(friend));
        // Only the merchant's number became a friend; the landline did not.
        assertEquals(1, send(CommandBean.GETFRIENDLIST, new JSONObject().put("USERMP", phone)).getJSONArray("FRIENDS").length());
    }

    /** Scans the text with the add-friend screen; its result code once the server has answered. */
    private static int scan(String text) throws Exception {
        // On setup the add-friend screen starts the capture screen for a result.
        Activity scan = Robolectric.buildActivity(ScanningAddFriendActivity.class).setup().get();
        Intent capture = shadowOf(scan).getNextStartedActivityForResult().intent;
        // Answers that capture as if the camera had read the text.
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.EXTRA_TEXT, text));
        // The screen finishes only after the server has answered, so the result code is final.
        waitUntil(scan::isFinishing);
        return shadowOf(scan).getResultCode();
    }

    /** The phone's SMS service, which the host lacks: the SMS manager asks it for the subscription to send on. */
    @SuppressWarnings("unchecked")
    private static void smsService() throws Exception {
        // Loaded by name because the internal telephony interface is not part of the public SDK.
        Class<? extends IInterface> type = (Class<? extends IInterface>) Class.forName("com.android.internal.telephony.ISms");
        Binder binder = new Binder();
        // The proxy answers every call by its return type: the binder for IBinder, 1 for int (so a
        // subscription id of 1), false for boolean, null for anything else.
        Object service = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
                method.getReturnType() == IBinder.class ? binder : method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? false : null);
        // Registered as "isms" and marked available, so the service manager hands this proxy to
        // the SMS manager.
        ShadowServiceManager.addBinderService("isms", type, (IInterface) service);
        ShadowServiceManager.setServiceAvailability("isms", true);
    }
}
