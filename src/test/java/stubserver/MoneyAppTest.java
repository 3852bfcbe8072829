package stubserver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.elrinex.mpos.user.AccountManager;
import com.google.gson.JsonObject;
import com.renvora.base.NativeAppTest;
import com.renvora.businessdeal.CustomProgressDialog;
import com.renvora.main.MainFragmentActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.MessageDigest;
import java.util.List;

/**
 * What the money screens' tests share: in the server stand-in's store, a merchant who is verified
 * (settlement card 6222021234567890128 of 中国工商银行) and has the trade password 123456, registered
 * and logged in as the app does; a device with no certificate yet; his money, points and records,
 * booked as the server books them; and a way to open a screen and let its requests be answered.
 */
public abstract class MoneyAppTest extends NativeAppTest {
    protected static final String TRADE_PASSWORD = "123456";

    private Store.User user;

    @Before
    public void logInMerchant() throws Exception {
        String phone = newPhone();
        register(phone, "login-pass");
        user = server.store.user(phone);
        user.status = "01";
        Json.put(user.realname, "USERNAME", "测试商户");
        Json.put(user.realname, "IDCARDNO", "110101199003070011");
        Json.put(user.realname, "CARDNO", "6222021234567890128");
        Json.put(user.realname, "BANKCODE", "0102");
        Json.put(user.realname, "BANKNAME", "中国工商银行");
        user.tradePwd = md5(TRADE_PASSWORD);
        logIn(phone, "login-pass");
    }

    /** Opens the screen and waits until the requests it sent are answered (no progress dialog showing). */
    protected static <T extends Activity> T show(Class<T> type, Intent intent) throws Exception {
        T screen = open(intent.setClass(RuntimeEnvironment.getApplication(), type));
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof CustomProgressDialog && d.isShowing()) {
                    return false;
                }
            }
            return true;
        });
        return screen;
    }

    /** Opens the main screen, clicks the row or tile with that id on it and returns the screen it starts. */
    protected static Intent fromMainScreen(int id) throws Exception {
        MainFragmentActivity main = open(new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class));
        waitUntil(() -> main.findViewById(id) != null);
        main.findViewById(id).performClick();
        return waitForScreen(main);
    }

    protected long cash() {
        return user.cash;
    }

    protected void setCash(long fen) {
        user.cash = fen;
    }

    protected void setFrozen(long fen) {
        user.frozen = fen;
    }

    /** A credit card authorised, as the server and the logged-in app know it: instant cash-out is open. */
    protected void authoriseCreditCard() {
        user.cardStatus = "1";
        AccountManager.getInstance().bInfo.setCARDSTATUS("1");
    }

    protected long points() {
        return user.score;
    }

    protected void setPoints(long points) {
        user.score = points;
    }

    protected int tempLevel() {
        return user.tempLevel;
    }

    /** The account record, newest first. */
    protected List<JsonObject> records() {
        return user.records;
    }

    protected List<JsonObject> telOrders() {
        return user.telOrders;
    }

    protected List<JsonObject> creditCards() {
        return user.creditCards;
    }

    /** A card trade booked as the server books a paid order (cash, record, points). */
    protected void trade(long amountFen, long feeFen) {
        JsonObject order = Trades.newOrder(server.store, user, amountFen, "CONSUME");
        Trades.settle(user, order, "6222021234567890128", feeFen, null);
    }

    /** A line of the account record of the given type, booked as the server books one. */
    protected void record(String type, String typeMsg, long amountFen, long feeFen) {
        user.record(type, typeMsg, server.store.id("T"), amountFen, feeFen);
    }

    /**
     * A friend for whom this merchant bought a reader trades with it: the server shares the
     * trade's fee with the merchant.
     */
    protected void friendTrades(String friendPhone, long amountFen, long feeFen) {
        Store.User friend = server.store.register(friendPhone, "x");
        Json.put(friend.realname, "USERNAME", "好友甲");
        user.shopOrders.add(Json.o("ORDER_ID", "D1", "GIVETEL", friend.phone));
        JsonObject order = Trades.newOrder(server.store, friend, amountFen, "CONSUME");
        Trades.settle(friend, order, "6222021234567890128", feeFen, null);
        NativeMoney.shareProfit(server.store, friend, order);
    }

    /** What the trade-password keyboard gives for a typed password: its MD5, in hex. */
    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
