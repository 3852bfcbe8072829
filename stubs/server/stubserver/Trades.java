// Stand-in for the app's servers: the card-trade side shared by the native commands and the
// gateway — keys per card reader, MAC and PIN checks, fees, and booking a sale.
// Keys: every reader gets a main key TMK (16 random bytes), sent to the native app's readers and to a
// K100 encrypted under the transport key (setting stub.kek, shared with the test reader), by the
// gateway to the others RSA-encrypted under the key of their certificate request (GatewayPay). K100
// readers, and every reader of the native app: TMK is TEK1, TEK2 is sent under TEK1, and the work key
// has the length-prefixed layout LL AES | LL MAK MAK_CV | LL ENC_TDK TDK_CV | LL ENC_TEK2 TEK2_CV |
// LL RAND (MAK in clear, as the app computes the MAC itself; TDK under TEK2; the PIN is typed on the
// phone and comes as the hex of its AES/ECB/PKCS5 ciphertext under the AES key). Other readers of the
// gateway: three 20-byte groups ENC_KEY+CV, each key under TMK, in the order the family loads them:
// PIK | MAK | TDK (K200, LD), TDK | PIK | MAK (GW), TDK | MAK | PIK (FA). The MAC is ECBTool's UnionPay ECB MAC
// over "PAN|amount|track2|track3|pinblock|"; PIN blocks are ISO 9564 format 0.
package stubserver;

import com.google.gson.JsonObject;

final class Trades {
    static final byte[] KEK = Crypto.unhex(System.getProperty("stub.kek", "0123456789ABCDEFFEDCBA9876543210"));
    /** Sales of a card not yet identity-checked for the merchant from this amount on are frozen (fen). */
    static final long FREEZE_LIMIT = Long.getLong("stub.freeze.limit", 500000);
    /** Card sales from this amount on need a face check (fen). */
    static final long FACE_LIMIT = Long.getLong("stub.face.limit", 1000000);
    /** Sales up to this amount may go without a PIN (fen). */
    static final long NO_PIN_LIMIT = 100000;
    /** Merchant rates: code, name, percent, cap in fen (0: none). */
    static final String[][] RATES = {{"R1", "标准费率 0.60%", "0.60", "0"}, {"R2", "借记卡 0.50% 封顶25元", "0.50", "2500"}};

    private Trades() {
    }

    static long fee(String rateId, long amount) {
        for (String[] r : RATES) {
            if (r[0].equals(rateId)) {
                long fee = (long) Math.ceil(amount * Double.parseDouble(r[2]) / 100);
                long cap = Long.parseLong(r[3]);
                return cap > 0 ? Math.min(fee, cap) : fee;
            }
        }
        throw new Json.Fail("32", "费率不存在");
    }

    /** The reader with the serial, owned by the user (a free reader is bound to him when bind is set). */
    static Store.Reader reader(Store st, Store.User u, String serial, boolean bind) {
        Store.Reader r = st.readers.get(serial);
        if (r == null) {
            throw new Json.Fail("33", "刷卡器不存在");
        }
        if (r.owner.isEmpty() && bind) {
            r.owner = u.phone;
            r.termNo = st.id("T");
            u.possn = serial;
        }
        if (!r.owner.equals(u.phone)) {
            throw new Json.Fail("34", "该刷卡器未绑定到本账户");
        }
        return r;
    }

    static void newMainKey(Store.Reader r) {
        r.tmk = Crypto.hex(Crypto.randomBytes(16));
        r.tek2 = Crypto.hex(Crypto.randomBytes(16));
        r.pik = r.mak = r.tdk = r.aes = "";
        StubServer.log("main key issued for reader " + r.serial);
    }

    /** TMK (K100: TEK1) encrypted under the transport key. */
    static byte[] encTmk(Store.Reader r) {
        return Crypto.des(true, KEK, Crypto.unhex(r.tmk));
    }

    static byte[] cv(String hexKey) {
        return Crypto.unhex(Crypto.checkValue(Crypto.unhex(hexKey)));
    }

    private static String lv(String hex) {
        return String.format("%02X", hex.length() / 2) + hex;
    }

    private static String under(String keyHex, String hex) {
        return Crypto.hex(Crypto.des(true, Crypto.unhex(keyHex), Crypto.unhex(hex)));
    }

    /**
     * New work keys for a signed-in reader, as the Base64 work key in the K100 layout (phoneKeys:
     * the native app's one layout, PIN typed on the phone) or in the layout of the reader's family;
     * null without a main key.
     */
    static String newWorkKey(Store.Reader r, boolean phoneKeys) {
        if (r.tmk.isEmpty()) {
            return null;
        }
        r.mak = Crypto.hex(Crypto.randomBytes(16));
        r.tdk = Crypto.hex(Crypto.randomBytes(16));
        String layout;
        if (phoneKeys) {
            r.pik = r.tdk;
            r.aes = Crypto.hex(Crypto.randomBytes(16));
            layout = lv(r.aes) + lv(r.mak) + Crypto.checkValue(Crypto.unhex(r.mak))
                    + lv(under(r.tek2, r.tdk)) + Crypto.checkValue(Crypto.unhex(r.tdk))
                    + lv(under(r.tmk, r.tek2)) + Crypto.checkValue(Crypto.unhex(r.tek2))
                    + lv(Crypto.hex(Crypto.randomBytes(8)));
        } else {
            r.pik = Crypto.hex(Crypto.randomBytes(16));
            r.aes = "";
            String[] groups = {r.pik, r.mak, r.tdk};
            // the order in which each reader family loads the groups (P PIN, M MAC, T track data)
            String order = r.serial.startsWith("GW") ? "TPM" : r.serial.startsWith("FA") ? "TMP" : "PMT";
            layout = "";
            for (char c : order.toCharArray()) {
                String key = groups["PMT".indexOf(c)];
                layout += under(r.tmk, key) + Crypto.checkValue(Crypto.unhex(key));
            }
        }
        StubServer.log("work keys issued for reader " + r.serial);
        return Crypto.b64(Crypto.unhex(layout));
    }

    /**
     * Checks MAC, card, PIN and funds of a card operation and, for a sale (amount &gt; 0), takes the
     * amount off the card. Returns {code, message}: "00" ok, "L1" MAC error, "14" unknown card, "55"
     * wrong PIN, "51" not enough money.
     */
    static String[] authorize(Store st, Store.Reader r, String pan, long amount, String pinBlockHex, String macInput,
                              byte[] mac) {
        if (r.mak.isEmpty() || mac == null || mac.length != 8
                || !java.util.Arrays.equals(mac, Crypto.umMacEcb(Crypto.utf8(macInput), Crypto.unhex(r.mak)))) {
            return new String[] {"L1", "MAC校验错，请重新签到"};
        }
        Store.Card card = st.cards.get(pan);
        if (card == null) {
            return new String[] {"14", "无效卡号"};
        }
        if (pinBlockHex.isEmpty()) {
            if (amount == 0 || amount > NO_PIN_LIMIT) {
                return new String[] {"55", "请输入密码"};
            }
        } else {
            byte[] block = Crypto.unhex(pinBlockHex);
            String pin = Crypto.pinFromBlock(block, Crypto.unhex(r.pik), pan);
            if (pin == null && !r.tdk.equals(r.pik)) {
                pin = Crypto.pinFromBlock(block, Crypto.unhex(r.tdk), pan);
            }
            if (pin == null && !r.aes.isEmpty()) {
                pin = Crypto.aesText(block, Crypto.unhex(r.aes));
            }
            if (!card.pin.equals(pin)) {
                return new String[] {"55", "密码错"};
            }
        }
        if (card.balance < amount) {
            return new String[] {"51", "余额不足"};
        }
        card.balance -= amount;
        return new String[] {"00", "交易成功"};
    }

    /** A new card-trade order of the user; its id has at most 16 characters, as the readers take it. */
    static JsonObject newOrder(Store st, Store.User u, long amount, String type) {
        if (amount <= 0) {
            throw new Json.Fail("35", "金额不正确");
        }
        JsonObject o = Json.o("ORDERID", st.id(Store.compact(Store.now()).substring(2)), "OWNER", u.phone, "AMOUNT", String.valueOf(amount),
                "TYPE", type, "STATUS", "0", "TIME", Store.now(), "FEE", "0", "TRANS_CODE", "", "TRANS_MSG", "", "FAILS", "0");
        st.orders.put(Json.s(o, "ORDERID"), o);
        return o;
    }

    static JsonObject order(Store st, Store.User u, String id) {
        JsonObject o = st.orders.get(id);
        if (o == null || !Json.s(o, "OWNER").equals(u.phone)) {
            throw new Json.Fail("36", "订单不存在");
        }
        return o;
    }

    /** Books a paid order: the merchant gets amount less fee, frozen when the card needs an identity check. */
    static void settle(Store.User u, JsonObject o, String pan, long fee, Store.Reader r) {
        long amount = Json.l(o, "AMOUNT");
        boolean frozen = !pan.isEmpty() && amount >= FREEZE_LIMIT && !u.certified.contains(pan);
        if (frozen) {
            u.frozen += amount - fee;
        } else {
            u.cash += amount - fee;
        }
        String[] bank = bankOf(pan);
        Json.put(o, "STATUS", "2");
        Json.put(o, "FEE", String.valueOf(fee));
        Json.put(o, "CARDNO", pan);
        Json.put(o, "BANKNAME", bank[1]);
        Json.put(o, "FUNDSTATE", frozen ? "1" : "0");
        Json.put(o, "POSSN", r == null ? "" : r.serial);
        Json.put(o, "TERMNO", r == null ? "" : r.termNo);
        Json.put(o, "TRANS_TIME", Store.now());
        JsonObject rec = u.record("1", pan.isEmpty() ? "扫码收款" : "刷卡收款", Json.s(o, "ORDERID"), amount, fee);
        Json.put(rec, "CARDNO", Store.mask(pan));
        Json.put(rec, "BANKNAME", bank[1]);
        Json.put(rec, "STATUS", frozen ? "1" : "0");
        if (amount >= 100) {
            u.addScore(amount / 100, "交易积分");
        }
        u.message("2", "收款成功", "收款 " + String.format("%.2f", amount / 100.0) + " 元" + (frozen ? "，资金已冻结，请完成持卡人认证" : ""));
    }

    static String[] bankOf(String pan) {
        try {
            return Store.bank(pan);
        } catch (Json.Fail f) {
            return new String[] {"", "银行卡", ""};
        }
    }

    static void fail(JsonObject o, String[] result) {
        Json.put(o, "STATUS", "3");
        Json.put(o, "TRANS_CODE", result[0]);
        Json.put(o, "TRANS_MSG", result[1]);
        Json.put(o, "TRANS_TIME", Store.now());
    }
}
