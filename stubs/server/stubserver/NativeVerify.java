// Stand-in for the app's servers: native verification commands — real name and settlement card
// (NEW_MER_REG is reviewed at once: a valid 18-digit ID number, a name, a debit card of the BIN
// table and four legible photos (at least 200 x 120 pixels) make the account verified "01"; otherwise
// "03", or "12" when only photos fail), bank lookups from the BIN table, authenticated cards (a card swiped for
// authorisation is authenticated at once), card readers, merchant applications (reviewed at once:
// status 1 opened, 2 rejected).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

final class NativeVerify {
    static final String[] PHOTOS = {"ID_FRONT", "ID_BACK", "HAND_IDCARD", "BANK_FRONT"};
    static final String[][] REGIONS = {{"11", "北京", ""}, {"31", "上海", ""}, {"44", "广东", ""}, {"1100", "北京市", "11"},
            {"3100", "上海市", "31"}, {"4401", "广州市", "44"}, {"4403", "深圳市", "44"}};
    static final String[][] MCC = {{"5411", "超市"}, {"5812", "餐饮"}, {"5999", "其他零售"}};

    private NativeVerify() {
    }

    static void register(NativeEnvelope c) {
        c.on(0x0733, NativeVerify::merInfo);                  // NEW_MER_INFO
        c.on(0x0732, NativeVerify::merReg);                   // NEW_MER_REG
        c.on(0x0607, NativeVerify::oldRealName);              // REAL_NAME_AUTH
        c.on(0x0644, NativeVerify::oldRealName);              // SUBMIT_AUDIT
        c.on(0x0605, r -> {                                   // MODIFY_USERINFO
            Store.User u = r.user();
            if (u.tradePwd.isEmpty() || !(u.tradePwd.equals(r.s("PAYPWD")) || hexToBase64(u.tradePwd).equals(r.s("PAYPWD")))) {
                throw new Json.Fail("29", "交易密码错误");
            }
            setCard(u, r.need("CARDNO"), r.s("BRANCHNAME"));
            keepOld(u, r, "SUBBANKCODE", "PROVINCE", "CITY");
            keepPhoto(u, "BANK_FRONT", r.s("BANK_FRONT"));
            return Json.o("MESSAGE", "结算账户已修改");
        });
        c.on(0x0721, r -> {                                   // CHECKBANK_AUTH_CHECKBANK
            String pan = r.need("CARDNO").replace(" ", "");
            Store.Card card = r.st.cards.get(pan);
            if (!luhn(pan)) {
                throw new Json.Fail("32", "银行卡号无效");
            }
            if (card != null && !r.s("USERNAME").isEmpty() && !card.holder.equals(r.s("USERNAME").trim())) {
                throw new Json.Fail("33", "持卡人姓名与银行卡不符");
            }
            return bankBody(pan);
        });
        c.on(0x0746, r -> bankBody(r.need("CARDNO")));       // REDIT_CARD_AUTH
        c.on(0x0620, r -> {                                   // FIND_BANK_BY_CARDNO
            String[] b = Store.bank(r.need("CARDNO"));
            return Json.o("BANKCODE", b[0], "BANKNAME", b[1], "CARDTYPE", b[2]);
        });
        c.on(0x071A, r -> Json.o("BANKNAME", Store.bank(r.need("CARDNO"))[1])); // GET_BANKCODE
        c.on(0x0625, r -> {                                   // QUERY_BANK
            JsonArray list = new JsonArray();
            java.util.Set<String> seen = new java.util.HashSet<>();
            for (String[] b : Store.BINS) {
                if (seen.add(b[1])) {
                    list.add(Json.o("BANK_CODE", b[1], "BANK_NAME", b[2]));
                }
            }
            return Json.o("BANK_INFOS", list);
        });
        c.on(0x0627, r -> {                                   // QUERY_PROVINCE_CITY
            JsonArray list = new JsonArray();
            for (String[] a : REGIONS) {
                boolean province = "1".equals(r.s("AREALEVEL"));
                if (province ? a[2].isEmpty() : a[2].equals(r.s("AREACODE"))) {
                    list.add(Json.o("CODE", a[0], "NAME", a[1]));
                }
            }
            return Json.o("INFOS", list);
        });
        c.on(0x0626, r -> {                                   // QUERY_SUBBANK
            String bank = "";
            for (String[] b : Store.BINS) {
                bank = b[1].equals(r.s("BANKCODE")) ? b[2] : bank;
            }
            String city = "";
            for (String[] a : REGIONS) {
                city = a[0].equals(r.s("AREACODE")) ? a[1] : city;
            }
            JsonArray list = new JsonArray();
            String name = bank + city + "分行营业部";
            if (!bank.isEmpty() && name.contains(r.s("STR_KEY"))) {
                list.add(Json.o("SUBBANK_CODE", r.s("BANKCODE") + r.s("AREACODE") + "01", "SUBBANK_NAME", name));
            }
            return Json.o("SUBBANK_LST", list);
        });
        c.on(0x0645, NativeVerify::addAuthCard);              // ADD_AUTH_CARD
        c.on(0x0608, r -> Json.o("CARDLIST", Json.a(r.user().authCards))); // BANKCARD_BROW
        c.on(0x0648, r -> {                                   // DEL_AUTH_CARD
            String pan = r.need("CARDNO");
            if (!r.user().authCards.removeIf(x -> pan.equals(Json.s(x, "CARDNO")))) {
                throw new Json.Fail("37", "未找到该银行卡");
            }
            updateCardStatus(r.user());
            return Json.o("MESSAGE", "已删除");
        });
        c.on(0x0745, r -> Json.o("AUTHSTATUS", r.user().cardStatus)); // CREDIT_CARD_STATUS
        c.on(0x0747, r -> {                                   // SWIPE_AUTH
            String pan = r.need("CARDNO");
            String[] b = Store.bank(pan);
            boolean done = false;
            for (JsonObject x : r.user().authCards) {
                done |= pan.equals(Json.s(x, "CARDNO")) && "4".equals(Json.s(x, "STATUS"));
            }
            String flag = done ? "3" : "借记卡".equals(b[2]) ? "2" : "1".equals(Json.s(addAuthCard(r), "AUTHSTATUS")) ? "1" : "2";
            String msg = done ? "该卡已认证" : "借记卡".equals(b[2]) ? "请使用信用卡进行认证"
                    : "1".equals(flag) ? "信用卡认证成功" : "持卡人与账户实名不符或卡号无效";
            return Json.o("AUTHFLAG", flag, "MESSAGE", msg, "msgtip", msg, "CARDTYPE", b[2], "CARDNO", pan, "BANKNAME", b[1],
                    "BANKCODE", b[0]);
        });
        c.on(0x0606, NativeVerify::bindReader);               // BIND_MPOS
        c.on(0x0722, r -> {                                   // MIMER_STATUS (4: real name first)
            long status = Json.l(r.user().merchant, "STATUS");
            return Json.o("STATUS", status == 0 && !NativeTrade.verified(r.user()) ? 4 : status,
                    "STATUS_INFO", Json.s(r.user().merchant, "STATUS_INFO"));
        });
        c.on(0x0713, r -> {                                   // MIMER_INFO
            JsonObject m = r.user().merchant.deepCopy();
            Json.put(m, "STATUS", String.valueOf(Json.l(m, "STATUS")));
            Json.put(m, "DOOR_PIC", photo(Json.s(m, "DOOR_PIC")));
            return m;
        });
        c.on(0x0712, r -> {                                   // MIMER_SCOPE
            JsonArray list = new JsonArray();
            for (String[] m : MCC) {
                list.add(Json.o("MCCCODE", m[0], "MCCNAME", m[1]));
            }
            return Json.o("LIST", list);
        });
        c.on(0x0711, NativeVerify::merchantApply);            // MIMER_APPLY
    }

    static JsonObject bankBody(String cardNo) {
        String[] b = Store.bank(cardNo);
        return Json.o("BANKCODE", b[0], "BRANCHNAME", b[1], "CARDTYPE", b[2], "BANKNAME", b[1],
                "SUPPORT", "借记卡".equals(b[2]) ? "1" : "0");
    }

    static boolean validId(String id) {
        if (!id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    static boolean luhn(String pan) {
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int d = pan.charAt(pan.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return pan.matches("\\d{13,19}") && sum % 10 == 0;
    }

    /** The old screens' one-digit status (0 not verified, 1 under review, 2 verified, 3 rejected) of a two-digit one. */
    static String oldStatus(String status) {
        return "02".equals(status) ? "1" : "03".equals(status) ? "3" : "04".equals(status) ? "0" : "2";
    }

    /** The old screens' form of a trade password: Base64 of the MD5 bytes that the hex form spells. */
    static String hexToBase64(String hex) {
        return hex.matches("[0-9a-fA-F]{32}") ? Crypto.b64(Crypto.unhex(hex)) : "";
    }

    /** A data URI's picture stored as a file ("" for none or an empty one). */
    static String storePhoto(String value) throws Exception {
        return value.substring(value.indexOf(',') + 1).trim().isEmpty() ? "" : Files.storeDataUri(value);
    }

    /** Copies the old screens' settlement fields that were given into the real-name record. */
    private static void keepOld(Store.User u, NativeEnvelope.Request r, String... keys) {
        for (String k : keys) {
            if (!r.s(k).isEmpty()) {
                Json.put(u.realname, k, r.s(k));
            }
        }
    }

    /**
     * Stores a photo sent as a data URI and tells whether it is legible: a picture of at least
     * 200 x 120 pixels; "" keeps the old one.
     */
    private static boolean keepPhoto(Store.User u, String key, String value) throws Exception {
        String path = storePhoto(value);
        if (path.isEmpty()) {
            return !Json.s(u.realname, key).isEmpty() && "1".equals(Json.s(u.realname, key + "_AUDIT"));
        }
        Json.put(u.realname, key, path);
        java.awt.image.BufferedImage image = ImageIO.read(new ByteArrayInputStream(java.nio.file.Files.readAllBytes(Files.file(path).toPath())));
        boolean ok = image != null && Math.max(image.getWidth(), image.getHeight()) >= 200 && Math.min(image.getWidth(), image.getHeight()) >= 120;
        Json.put(u.realname, key + "_AUDIT", ok ? "1" : "2");
        return ok;
    }

    /** A stored photo as a data URI ("" when there is none). */
    static String photo(String path) {
        File f = Files.file(path);
        try {
            return path.isEmpty() || !f.isFile() ? ""
                    : "data:image/jpg;base64," + Crypto.b64(java.nio.file.Files.readAllBytes(f.toPath()));
        } catch (java.io.IOException e) {
            return "";
        }
    }

    static void setCard(Store.User u, String cardNo, String branch) {
        String pan = cardNo.replace(" ", "");
        String[] b = Store.bank(pan);
        if (!"借记卡".equals(b[2]) || !luhn(pan)) {
            throw new Json.Fail("38", "结算卡须为有效的借记卡");
        }
        Json.put(u.realname, "CARDNO", pan);
        Json.put(u.realname, "BANKCODE", b[0]);
        Json.put(u.realname, "BANKNAME", b[1]);
        Json.put(u.realname, "BRANCHNAME", branch.isEmpty() ? b[1] : branch);
    }

    private static JsonObject merInfo(NativeEnvelope.Request r) {
        Store.User u = r.user();
        if (!"2".equals(r.s("TYPE"))) {
            return Json.o("USER_STATUS", u.status);
        }
        JsonObject rn = u.realname;
        JsonObject b = Json.o("USERID", u.customerId, "USERNAME", u.name(), "IDCARDNO", Json.s(rn, "IDCARDNO"),
                "EMAIL", u.email, "USER_STATUS", u.status, "CARDNO", Json.s(rn, "CARDNO"),
                "BRANCHNAME", Json.s(rn, "BRANCHNAME"), "BANKCODE", Json.s(rn, "BANKCODE"), "REASON", Json.s(rn, "REASON"));
        for (String p : PHOTOS) {
            Json.put(b, p, photo(Json.s(rn, p)));
            Json.put(b, p + "_AUDIT", Json.s(rn, p + "_AUDIT"));
        }
        return b;
    }

    /** Real name: a full submission, a new settlement card (with a trade-password token), or new photos. */
    private static JsonObject merReg(NativeEnvelope.Request r) throws Exception {
        Store.User u = r.user();
        if (!r.token.isEmpty()) {
            r.st.useToken(r.token, u.phone, "paypwd");
            try {
                setCard(u, r.need("CARDNO"), r.s("BRANCHNAME"));
                keepPhoto(u, "BANK_FRONT", r.s("BANK_FRONT"));
                u.status = "01";
            } catch (Json.Fail f) {
                u.status = "06";
                Json.put(u.realname, "REASON", f.getMessage());
                throw f;
            }
            return Json.o("USER_STATUS", u.status, "MESSAGE", "结算卡已变更");
        }
        java.util.List<String> reasons = new java.util.ArrayList<>();
        if (!r.s("USERNAME").isEmpty() || !r.s("IDCARDNO").isEmpty()) {
            Json.put(u.realname, "USERNAME", r.s("USERNAME").trim());
            Json.put(u.realname, "IDCARDNO", r.s("IDCARDNO").trim().toUpperCase());
            if (u.name().length() < 2) {
                reasons.add("姓名不正确");
            }
            if (!validId(Json.s(u.realname, "IDCARDNO"))) {
                reasons.add("身份证号码不正确");
            }
        }
        if (!r.s("CARDNO").isEmpty()) {
            try {
                setCard(u, r.s("CARDNO"), r.s("BRANCHNAME"));
            } catch (Json.Fail f) {
                reasons.add(f.getMessage());
            }
        }
        boolean photos = true;
        for (String p : PHOTOS) {
            photos &= keepPhoto(u, p, r.s(p));
        }
        boolean identity = reasons.isEmpty() && validId(Json.s(u.realname, "IDCARDNO")) && !Json.s(u.realname, "CARDNO").isEmpty();
        u.status = !identity ? "03" : photos ? "01" : "12";
        if (!photos) {
            reasons.add("证件照片无法识别，请重新上传");
        }
        Json.put(u.realname, "REASON", String.join("；", reasons));
        u.message("1", "实名认证", "01".equals(u.status) ? "实名认证已通过" : "实名认证未通过：" + Json.s(u.realname, "REASON"));
        return Json.o("NAME", u.name(), "CUSTOMER_ID", u.customerId, "USER_STATUS", u.status,
                "MESSAGE", "01".equals(u.status) ? "实名认证已通过" : Json.s(u.realname, "REASON"));
    }

    /** The old three-step verification: the same review over the old field names. */
    private static JsonObject oldRealName(NativeEnvelope.Request r) throws Exception {
        keepOld(r.user(), r, "USERAREAID", "USERADDRESS", "SUBBANKCODE", "PROVINCE", "CITY");
        merReg(r);
        return Json.o("CUSTOMER_ID", r.user().customerId, "NAME", r.user().name());
    }

    static void updateCardStatus(Store.User u) {
        String status = "0";
        for (JsonObject x : u.authCards) {
            status = "1".equals(Json.s(x, "CARDFLAG")) ? "1" : status;
        }
        u.cardStatus = status;
    }

    /**
     * Adds an authenticated card: the number must be valid and in the BIN table, the account
     * verified, and a test card must belong to the account holder.
     */
    static JsonObject addAuthCard(NativeEnvelope.Request r) {
        Store.User u = r.user();
        String pan = r.need("CARDNO").replace(" ", "");
        String[] b = Store.bank(pan);
        if (!NativeTrade.verified(u)) {
            throw new Json.Fail("40", "请先完成实名认证");
        }
        Store.Card card = r.st.cards.get(pan);
        boolean ok = luhn(pan) && (card == null || card.holder.equals(u.name()));
        boolean credit = "信用卡".equals(b[2]);
        u.authCards.removeIf(x -> pan.equals(Json.s(x, "CARDNO")));
        u.authCards.add(Json.o("AUTHCARD_ID", r.st.id("A"), "CARDNO", pan, "BRANCHNAME", r.s("BRANCHNAME").isEmpty() ? b[1]
                : r.s("BRANCHNAME"), "BANKACCNAME", u.name(), "CARD_TYPE", b[2], "STATUS", ok ? "4" : "5", "BANKCODE", b[0],
                "CARDFLAG", ok && credit ? "1" : "0", "BANKNAME", b[1]));
        if (ok) {
            u.certified.add(pan);
        }
        updateCardStatus(u);
        return Json.o("AUTHSTATUS", ok ? "1" : "2", "CARDFLAG", ok && credit ? "1" : "0",
                "MESSAGE", ok ? "银行卡认证成功" : "持卡人与账户实名不符或卡号无效");
    }

    private static JsonObject bindReader(NativeEnvelope.Request r) {
        Store.User u = r.user();
        String serial = r.need("POSSN");
        Store.Reader reader = r.st.readers.get(serial);
        int exist = reader == null ? 2 : !reader.owner.isEmpty() && !reader.owner.equals(u.phone) ? 1
                : !u.possn.isEmpty() && !u.possn.equals(serial) ? 3 : 0;
        if (!"2".equals(r.s("TYPE"))) {
            return Json.o("EXIST", exist);
        }
        if (exist != 0) {
            throw new Json.Fail("39", "该设备不能绑定");
        }
        Trades.reader(r.st, u, serial, true);
        return Json.o("TERMO", reader.termNo, "ISQUICK", reader.k100() ? "1" : "0");
    }

    private static JsonObject merchantApply(NativeEnvelope.Request r) throws Exception {
        Store.User u = r.user();
        if (!NativeTrade.verified(u)) {
            throw new Json.Fail("40", "请先完成实名认证");
        }
        String mcc = r.need("MCCCODE");
        String mccName = "";
        for (String[] m : MCC) {
            mccName = m[0].equals(mcc) ? m[1] : mccName;
        }
        JsonObject m = Json.o("MER_NAME", r.need("MER_NAME"), "ADDRESS", r.need("ADDRESS"), "MCCCODE", mcc, "MCCNAME", mccName);
        boolean photos = true;
        for (String p : new String[] {"DOOR_PIC", "ROOM_PIC", "TABLE_PIC", "LICENSE"}) {
            String path = storePhoto(r.s(p));
            Json.put(m, p, path);
            // the table photo may be left out (the app asks for the other three)
            photos &= path.isEmpty() ? "TABLE_PIC".equals(p) : ImageIO.read(Files.file(path)) != null;
        }
        boolean ok = photos && !mccName.isEmpty();
        Json.put(m, "STATUS", ok ? 1 : 2);
        Json.put(m, "STATUS_INFO", ok ? "商户认证已通过" : "资料不完整或照片无法识别");
        u.merchant = m;
        return Json.o("MESSAGE", Json.s(m, "STATUS_INFO"));
    }
}
