// Stand-in for the app's servers: the one in-memory store behind every handler. It starts with
// nothing but the test card(s) and card-reader serials a tester needs to trade (settings
// stub.card and stub.readers); users, sessions, codes, keys and records come from requests.
package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {
    static final long SESSION_MS = Long.getLong("stub.session.minutes", 30) * 60_000L;
    static final long TOKEN_MS = 10 * 60_000L;

    /** The server's card BIN table: prefix → {bank code, bank name, card kind}. */
    static final String[][] BINS = {
            {"622202", "0102", "中国工商银行", "借记卡"}, {"622848", "0103", "中国农业银行", "借记卡"},
            {"621661", "0104", "中国银行", "借记卡"}, {"621700", "0105", "中国建设银行", "借记卡"},
            {"622588", "0308", "招商银行", "借记卡"}, {"436742", "0105", "中国建设银行", "信用卡"},
            {"622575", "0308", "招商银行", "信用卡"}, {"622206", "0102", "中国工商银行", "准贷记卡"}};
    /** Points earned that each VIP level needs, as the app's level table shows them. */
    static final long[] LEVELS = {0, 2000, 7500, 15000, 30000, 60000, 90000, 150000, 300000};
    /**
     * The shop's catalogue (card readers), prices in fen; GOODSTYPE 2 is the K100 (in two colours), 1 other models.
     * Pictures (list and detail) are plain placeholders: a solid blue (K100) or green (K200) PNG.
     */
    static final List<JsonObject> GOODS = java.util.Arrays.asList(
            Json.o("GOODSID", "G1", "GOODSNAME", "K100 蓝牙刷卡器", "PRICE", "29900", "GOODSTYPE", "2", "MODEL", "K100",
                    "IMG", "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAKAAAAB4CAIAAAD6wG44AAAAzklEQVR42u3RAQ0AAAjDsCtBGAqRiY+nyRSsmT0VFwsAC7AAC7AAC7AAAxZgARZgARZgAQYswAIswAIswAIswIAFWIAFWIAFWIABC7AAC7AAC7AAAxZgARZgARZgARZgwAIswAIswAIswIAFWIAFWIAFWIABuwBYgAVYgAVYgAUYsAALsAALsAALMGABFmABFmABFmABBizAAizAAizAAgxYgAVYgAVYgAUYsAALsAALsAALsAADFmABFmABFmABBizAAizAAizAAgzYheYeaTxk7Z3xkYcAAAAASUVORK5CYII="),
            Json.o("GOODSID", "G2", "GOODSNAME", "K200 刷卡器", "PRICE", "19900", "GOODSTYPE", "1", "MODEL", "K200",
                    "IMG", "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAKAAAAB4CAIAAAD6wG44AAAAzklEQVR42u3RAQ0AAAjDsCvCDqIwjY+nyRSsmVsVFwsAC7AAC7AAC7AAAxZgARZgARZgAQYswAIswAIswAIswIAFWIAFWIAFWIABC7AAC7AAC7AAAxZgARZgARZgARZgwAIswAIswAIswIAFWIAFWIAFWIABuwBYgAVYgAVYgAUYsAALsAALsAALMGABFmABFmABFmABBizAAizAAizAAgxYgAVYgAVYgAUYsAALsAALsAALsAADFmABFmABFmABBizAAizAAizAAgzYheYenXC0ovSiMK8AAAAASUVORK5CYII="));

    final Map<String, User> users = new LinkedHashMap<>();
    /** Identity codes by phone number or e-mail address: {code, issue time}. */
    final Map<String, String[]> codes = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** One-time TokenIDs (identity checked, trade password checked): token → {subject, purpose, time}. */
    final Map<String, String[]> tokens = new HashMap<>();
    final Map<String, Reader> readers = new LinkedHashMap<>();
    final Map<String, Card> cards = new LinkedHashMap<>();
    /** Card-trade orders (native CREATE_ORDER, gateway createPayOrder) by order id. */
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    /** Gateway AES keys handed out by downCypher, newest last. */
    final List<String> aesKeys = new ArrayList<>();
    private long seq = 1000;

    Store() {
        for (String c : System.getProperty("stub.card", "6222021234567890128:123456:100000000:测试持卡人").split(",")) {
            String[] p = c.trim().split(":");
            cards.put(p[0], new Card(p[0], p[1], Long.parseLong(p[2]), p.length > 3 ? p[3] : "测试持卡人"));
        }
        StringBuilder testReaders = new StringBuilder(); // the test reader's serial in each family
        for (String family : new String[] {"K100", "K200", "LD", "GW", "FA"}) {
            testReaders.append(family).append(System.getProperty("testreader.serial", "000000000001")).append(',');
        }
        for (String r : System.getProperty("stub.readers", testReaders.toString()).split(",")) {
            readers.put(r.trim(), new Reader(r.trim()));
        }
    }

    /** {BANKCODE, BANKNAME, CARDTYPE} of a card number from the BIN table. */
    static String[] bank(String cardNo) {
        String n = cardNo.replace(" ", "");
        for (String[] b : BINS) {
            if (n.startsWith(b[0]) && n.length() >= 15) {
                return new String[] {b[1], b[2], b[3]};
            }
        }
        throw new Json.Fail("31", "暂不支持该银行卡");
    }

    static String mask(String cardNo) {
        return cardNo.length() < 10 ? cardNo : cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4);
    }

    synchronized String id(String prefix) {
        return prefix + (++seq);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String compact(String time) {
        return time.replaceAll("[^0-9]", "");
    }

    // identity codes -------------------------------------------------------------------------

    /** Makes a new six-digit code for the phone or e-mail, logs it and remembers it. */
    String newCode(String target, String how) {
        String code = Crypto.digits(6);
        codes.put(target, new String[] {code, String.valueOf(System.currentTimeMillis())});
        StubServer.LAST_CODES.put(target, code);
        StubServer.log("identity code (" + how + ") for " + target + ": " + code);
        return code;
    }

    /** Checks and uses up the code last sent to the target (the old register screen sends it hashed as a password). */
    void useCode(String target, String code) {
        String[] c = codes.get(target);
        if (c == null || System.currentTimeMillis() - Long.parseLong(c[1]) > TOKEN_MS) {
            throw new Json.Fail("21", "请先获取验证码");
        }
        if (!c[0].equals(code.trim()) && !Crypto.md5Base64(c[0]).equals(code.trim())) {
            throw new Json.Fail("22", "验证码错误");
        }
        codes.remove(target);
    }

    // tokens and sessions ---------------------------------------------------------------------

    String newToken(String subject, String purpose) {
        String t = Crypto.alnum(24);
        tokens.put(t, new String[] {subject, purpose, String.valueOf(System.currentTimeMillis())});
        return t;
    }

    /** Uses up a token issued for the subject and purpose. */
    void useToken(String token, String subject, String purpose) {
        String[] t = tokens.remove(token == null ? "" : token);
        if (t == null || !t[0].equals(subject) || !t[1].equals(purpose)
                || System.currentTimeMillis() - Long.parseLong(t[2]) > TOKEN_MS) {
            throw new Json.Fail("23", "验证已失效，请重新验证");
        }
    }

    String newSession(User u) {
        String id = Crypto.alnum(32);
        sessions.put(id, new Session(u.phone));
        return id;
    }

    /** The user of a live session, or null; a live session is kept alive by the call. */
    User sessionUser(String id) {
        Session s = id == null ? null : sessions.get(id);
        if (s == null) {
            return null;
        }
        if (System.currentTimeMillis() - s.seen > SESSION_MS || !users.containsKey(s.phone)) {
            sessions.remove(id);
            return null;
        }
        s.seen = System.currentTimeMillis();
        return users.get(s.phone);
    }

    void endSessions(String phone) {
        sessions.values().removeIf(s -> s.phone.equals(phone));
    }

    User user(String phone) {
        User u = users.get(phone);
        if (u == null) {
            throw new Json.Fail("20", "该手机号未注册");
        }
        return u;
    }

    User register(String phone, String pwd) {
        if (users.containsKey(phone)) {
            throw new Json.Fail("24", "该手机号已注册");
        }
        User u = new User(phone, pwd, id("C"), id("M"));
        users.put(phone, u);
        u.message("1", "欢迎注册", "您的账户 " + phone + " 已开通。");
        StubServer.log("registered " + phone);
        return u;
    }

    static final class Session {
        final String phone;
        long seen = System.currentTimeMillis();

        Session(String phone) {
            this.phone = phone;
        }
    }

    /** A test card: its PIN, the money on it (fen) and its holder's name. */
    static final class Card {
        final String pan;
        final String pin;
        final String holder;
        long balance;

        Card(String pan, String pin, long balance, String holder) {
            this.pan = pan;
            this.pin = pin;
            this.balance = balance;
            this.holder = holder;
        }
    }

    /** A card reader known to the server, its owner and the keys issued to it (hex). */
    static final class Reader {
        final String serial;
        String owner = "";
        String termNo = "";
        String tmk = "";
        String tek2 = "";
        String pik = "";
        String mak = "";
        String tdk = "";
        /** K100: the AES key of the PIN typed on the phone. */
        String aes = "";

        Reader(String serial) {
            this.serial = serial;
        }

        boolean k100() {
            int i = serial.indexOf("K100");
            return i >= 0 && i < 5;
        }
    }

    /** A merchant account; money in fen. */
    static final class User {
        String phone;
        final String customerId;
        final String merNo;
        final String inviteCode = Crypto.alnum(6).toUpperCase();
        final String created = now();
        String pwd;
        String tradePwd = "";
        String certSn = "";
        /** The public key (Base64 X.509) of the gateway certificate certSn, which signs card payments. */
        String certKey = "";
        String email = "";
        String nickname = "";
        String img = "";
        String possn = "";
        /** 04 not verified, 02 under review, 01 verified, 03 rejected (codes of the native app). */
        String status = "04";
        /** Real-name record as submitted: USERNAME, IDCARDNO, CARDNO, BANKCODE, BRANCHNAME, photos, REASON. */
        final JsonObject realname = new JsonObject();
        /** Credit-card authorisation: 0 none, 1 passed, 2 failed, 3 under review. */
        String cardStatus = "0";
        String privacy = "1";
        long cash;
        long frozen;
        /** Points available; every change is in scores. */
        long score;
        int tempLevel;
        String tempUntil = "";
        final List<JsonObject> authCards = new ArrayList<>();
        final List<JsonObject> creditCards = new ArrayList<>();
        final List<JsonObject> payCards = new ArrayList<>();
        final List<JsonObject> addresses = new ArrayList<>();
        final List<JsonObject> shopOrders = new ArrayList<>();
        final List<JsonObject> telOrders = new ArrayList<>();
        final List<JsonObject> coupons = new ArrayList<>();
        final List<JsonObject> records = new ArrayList<>();
        final List<JsonObject> messages = new ArrayList<>();
        final List<JsonObject> scores = new ArrayList<>();
        final List<JsonObject> profits = new ArrayList<>();
        final List<String> certified = new ArrayList<>();
        final List<String> feedback = new ArrayList<>();
        /** Friends added by invitation QR code or by the address book (both ways). */
        final java.util.Set<User> friends = new java.util.LinkedHashSet<>();
        /** Third-party accounts bound to this one: platform (weixin, qq, alipay) → union id. */
        final Map<String, String> third = new HashMap<>();
        JsonObject merchant = new JsonObject();

        User(String phone, String pwd, String customerId, String merNo) {
            this.phone = phone;
            this.pwd = pwd;
            this.customerId = customerId;
            this.merNo = merNo;
        }

        String name() {
            return Json.s(realname, "USERNAME");
        }

        long balance() {
            return cash + frozen;
        }

        /** Points earned in all (spent ones count too). */
        long earned() {
            long sum = 0;
            for (JsonObject s : scores) {
                sum += "1".equals(Json.s(s, "FLAG")) ? Json.l(s, "SCORE") : 0;
            }
            return sum;
        }

        /** The VIP level (0 none, 1 to 8) of the points earned (LEVELS), or a higher one bought for a while. */
        int level() {
            int lv = 0;
            while (lv < 8 && earned() >= LEVELS[lv + 1]) {
                lv++;
            }
            return tempUntil.compareTo(now()) > 0 ? Math.max(lv, tempLevel) : lv;
        }

        /** Adds (or, negative, takes) points and records it. */
        void addScore(long n, String name) {
            if (score + n < 0) {
                throw new Json.Fail("53", "积分不足");
            }
            score += n;
            scores.add(0, Json.o("SCORE_NAME", name, "SCORE", String.valueOf(Math.abs(n)), "SCORE_TIME", now(),
                    "FLAG", n >= 0 ? "1" : "0"));
        }

        void message(String type, String title, String content) {
            messages.add(0, Json.o("ID", String.valueOf(messages.size() + 1), "NOTI_TITLE", title, "CONTENT", content,
                    "NOTI_DATE", now(), "HAS_READ", "0", "TYPE", type, "IMG", ""));
        }

        /** Adds a line to the account record (TRADE_LIST) and returns it. */
        JsonObject record(String type, String typeMsg, String orderId, long amount, long fee) {
            JsonObject r = Json.o("ID", String.valueOf(records.size() + 1), "TYPE", type, "TYPEMSG", typeMsg,
                    "TIME", now(), "ORDERID", orderId, "AMOUNT", String.valueOf(amount), "FEE", String.valueOf(fee),
                    "AMOUNT_BAL", String.valueOf(balance()), "STATUS", "0");
            records.add(0, r);
            return r;
        }
    }
}
