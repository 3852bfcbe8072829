// Stand-in for the app's servers: native profile commands — messages, feedback, VIP level and
// points, the "official position" bought with points, the lucky wheel (prizes are coupons or
// points), privacy, friends (accounts linked by readers bought for one another, by a scanned
// invitation QR code or by the address book) and their ranking, invitations.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class NativeProfile {
    /** Lucky wheel prizes: name, kind (coupon / points / none), value (fen or points). */
    static final Object[][] PRIZES = {{"谢谢参与", "", 0L}, {"5元优惠券", "coupon", 500L}, {"20元优惠券", "coupon", 2000L},
            {"50积分", "points", 50L}};
    static final long SPIN_COST = 100;

    private NativeProfile() {
    }

    static String statusText(String status) {
        switch (status) {
            case "01": return "已实名认证";
            case "02": return "实名认证审核中";
            case "03": return "实名认证未通过";
            case "05": return "结算卡变更审核中";
            case "06": return "结算卡变更未通过";
            case "12": return "证件照片未通过";
            default: return "未实名认证";
        }
    }

    static void register(NativeEnvelope c) {
        c.on(0x065E, r -> {                                   // FEEDBACK_COMMIT
            r.user().feedback.add(r.need("MESSAGE"));
            StubServer.log("feedback from " + r.user().phone + ": " + r.s("MESSAGE"));
            return Json.o("MESSAGE", "感谢您的反馈");
        });
        c.on(0x071B, r -> {                                   // JPUSH_GETLIST
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : r.user().messages) {
                if (r.s("TYPE").isEmpty() || r.s("TYPE").equals(Json.s(m, "TYPE"))) {
                    rows.add(m);
                }
            }
            return Json.o("PAGE", Math.max(1, Json.l(r.body, "PAGE")), "COUNT", rows.size(), "PERPAGESIZE", NativeMoney.PAGE_SIZE,
                    "NOTI", Json.a(NativeMoney.page(rows, r)));
        });
        c.on(0x071C, r -> {                                   // JPUSH_GETDETAIL
            for (JsonObject m : r.user().messages) {
                if (Json.s(m, "ID").equals(r.need("ID"))) {
                    Json.put(m, "HAS_READ", "1");
                    return Json.o("NOTI", m.deepCopy());
                }
            }
            for (com.google.gson.JsonElement n : NativeEnvelope.notes()) {  // notices of the server list
                if (Json.s(n.getAsJsonObject(), "ID").equals(r.s("ID"))) {
                    return Json.o("NOTI", n);
                }
            }
            throw new Json.Fail("36", "消息不存在");
        });
        c.on(0x067D, r -> {                                   // MERINTER
            Store.User u = r.user();
            long total = u.earned();
            int lv = u.level();
            long from = Store.LEVELS[lv];
            long next = lv < 8 ? Store.LEVELS[lv + 1] : from;
            boolean bought = u.tempUntil.compareTo(Store.now()) > 0;
            return Json.o("LV", String.valueOf(lv + 1), "LEVELNAME", levelName(lv), "TOTALSCORE", String.valueOf(total),
                    "USESCORE", String.valueOf(u.score), "OVERSCORE", String.valueOf(Math.max(0, next - total)),
                    "PROP", String.valueOf(next == from ? 100 : Math.max(0, Math.min(100, (total - from) * 100 / (next - from)))),
                    "TEMPLV", bought ? "2" : "1", "TEMPLV_DATE", bought ? u.tempUntil : "");
        });
        c.on(0x0707, r -> Json.o("CURR_SCORE", String.valueOf(r.user().score), // SIGN_RECORD
                "USED_SCORE", String.valueOf(r.user().earned() - r.user().score), "COUNT", r.user().scores.size(),
                "SCORE", Json.a(NativeMoney.page(r.user().scores, r))));
        c.on(0x0708, NativeProfile::offers);                  // GOODS (official position)
        c.on(0x0709, r -> {                                   // BUY_GOODS
            int lv = (int) Json.l(r.body, "LV") - 1;
            String type = r.need("TYPE");
            int days = "DAY".equals(type) ? 1 : "WEEK".equals(type) ? 7 : "MONTH".equals(type) ? 30 : 0;
            if (lv < 1 || lv > 8 || days == 0) {
                throw new Json.Fail("96", "参数不正确");
            }
            if (lv <= r.user().level()) {
                throw new Json.Fail("54", "购买官职必须大于当前官职");
            }
            r.user().addScore(-lv * 100L * days, "兑换VIP" + lv + "特权");
            r.user().tempLevel = lv;
            r.user().tempUntil = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + days * 86400000L));
            return Json.o("MESSAGE", "兑换成功");
        });
        c.on(0x0666, NativeProfile::spin);                    // LUCKY_TABLE
        c.on(0x070C, r -> Json.o("SETTING", r.user().privacy)); // GETSECRET
        c.on(0x070B, r -> {                                   // SECRETSETTING
            r.user().privacy = r.need("SETTING");
            return Json.o("MESSAGE", "设置成功");
        });
        c.on(0x070E, NativeProfile::friendList);              // GETFRIENDLIST
        c.on(0x070D, r -> {                                   // ADD_FRIEND: CODE is the scanned invitation URL or code
            String code = r.need("CODE").replaceFirst("^.*[?&]code=", "").replaceFirst("&.*$", "");
            Store.User f = null;
            for (Store.User x : r.st.users.values()) {
                f = x.inviteCode.equalsIgnoreCase(code) ? x : f;
            }
            if (f == null) {
                throw new Json.Fail("37", "无效的邀请二维码");
            }
            if (f == r.user()) {
                throw new Json.Fail("38", "不能添加自己为好友");
            }
            link(r.user(), f);
            return Json.o("MESSAGE", "已添加好友 " + (f.nickname.isEmpty() ? f.phone : f.nickname));
        });
        c.on(0x070F, r -> {                                   // LIST_ADD_FRIEND: the merchants among the address book
            JsonArray phones = r.body.has("PHONES") ? r.body.getAsJsonArray("PHONES") : new JsonArray();
            for (com.google.gson.JsonElement p : phones) {
                Store.User f = r.st.users.get(p.getAsString());
                if (f != null && f != r.user()) {
                    link(r.user(), f);
                }
            }
            return friendList(r);
        });
        c.on(0x0710, NativeProfile::rank);                    // RANK
        c.on(0x072B, r -> {                                   // SHAREGETSCORE
            String today = Store.now().substring(0, 10);
            for (JsonObject s : r.user().scores) {
                if ("分享奖励".equals(Json.s(s, "SCORE_NAME")) && Json.s(s, "SCORE_TIME").startsWith(today)) {
                    return Json.o("MESSAGE", "今日已领取分享奖励");
                }
            }
            r.user().addScore(10, "分享奖励");
            return Json.o("MESSAGE", "分享成功，获得10积分");
        });
        c.on(0x0690, r -> {                                   // INVITE_URL
            String url = r.server.baseUrl() + "weex/invite.js?code=" + r.user().inviteCode;
            return Json.o("URL", url, "INVIDEURL", url);
        });
    }

    /**
     * The positions on offer above the user's level and their prices in points (a day costs 100
     * per VIP level). Levels go out 1-based as the app counts them (1 is no VIP). Buying is closed
     * (BUYSTATUS 1) at the top level or when the points pay for no day of the next one.
     */
    private static JsonObject offers(NativeEnvelope.Request r) {
        Store.User u = r.user();
        boolean active = u.tempUntil.compareTo(Store.now()) > 0;
        JsonArray goods = new JsonArray();
        for (int lv = u.level() + 1; lv <= 8; lv++) {
            goods.add(Json.o("NAME", "VIP" + lv, "LV", String.valueOf(lv + 1), "DAY", String.valueOf(lv * 100),
                    "WEEK", String.valueOf(lv * 700), "MONTH", String.valueOf(lv * 3000)));
        }
        String closed = goods.size() == 0 ? "您已是最高官职" : u.score < (u.level() + 1) * 100L ? "积分不足，暂不能购买官职" : "";
        return Json.o("CURRLEVEL", String.valueOf(u.level() + 1), "CURRLEVEL_NAME", "VIP" + u.level(),
                "BUYSTATUS", closed.isEmpty() ? "2" : "1", "BUYMSG", closed, "SCORE", String.valueOf(u.score),
                "TEMPLV", active ? "2" : "1", "TEMPLV_DATE", active ? u.tempUntil : "", "GOODS", goods);
    }

    private static JsonObject spin(NativeEnvelope.Request r) {
        Store.User u = r.user();
        JsonArray gifts = new JsonArray();
        for (Object[] p : PRIZES) {
            gifts.add(Json.o("GIFTNAME", p[0], "GIFTVALUE", String.valueOf(p[2]), "IMG", ""));
        }
        u.addScore(-SPIN_COST, "幸运转盘");
        Object[] prize = PRIZES[Crypto.RANDOM.nextInt(PRIZES.length)];
        long value = (Long) prize[2];
        if ("coupon".equals(prize[1])) {
            u.coupons.add(0, Json.o("CUSGIFTID", r.st.id("Q"), "START_DATE", Store.now().substring(0, 10),
                    "END_DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30 * 86400000L)),
                    "GIFT_TYPE", "代金券", "GIFTVALUE", NativeShop.yuan(value), "FEN", String.valueOf(value), "USED", "0"));
        } else if ("points".equals(prize[1])) {
            u.addScore(value, "幸运转盘奖励");
        }
        return Json.o("MESSAGE", value == 0 ? "很遗憾，没有中奖" : "恭喜获得" + prize[0],
                "PRIZE", Json.o("GIFTNAME", prize[0], "GIFTVALUE", String.valueOf(value)), "GIFT", gifts);
    }

    /** The app's name of a VIP level: 普通用户, VIP1 … VIP8. */
    static String levelName(int vip) {
        return vip == 0 ? "普通用户" : "VIP" + vip;
    }

    private static void link(Store.User a, Store.User b) {
        a.friends.add(b);
        b.friends.add(a);
    }

    private static JsonObject friendList(NativeEnvelope.Request r) {
        JsonArray list = new JsonArray();
        for (Store.User f : friends(r)) {
            list.add(Json.o("TELPHONE", f.phone, "NICKNAME", f.nickname, "LV_NAME", levelName(f.level()), "LV", String.valueOf(f.level() + 1)));
        }
        return Json.o("TOTAL", list.size(), "FRIENDS", list);
    }

    /** Accounts linked to the user: added as friends, or by a reader bought for one another (GIVETEL of device orders). */
    private static Set<Store.User> friends(NativeEnvelope.Request r) {
        Set<Store.User> out = new LinkedHashSet<>(r.user().friends);
        for (Store.User x : r.st.users.values()) {
            for (JsonObject o : x.shopOrders) {
                if (x == r.user() && r.st.users.containsKey(Json.s(o, "GIVETEL"))) {
                    out.add(r.st.users.get(Json.s(o, "GIVETEL")));
                } else if (r.user().phone.equals(Json.s(o, "GIVETEL"))) {
                    out.add(x);
                }
            }
        }
        out.remove(r.user());
        return out;
    }

    /** This month's card sales of the user and his friends (those whose privacy setting is not "2"), ranked. */
    private static JsonObject rank(NativeEnvelope.Request r) {
        List<Store.User> people = new ArrayList<>();
        people.add(r.user());
        for (Store.User f : friends(r)) {
            if (!"2".equals(f.privacy)) {
                people.add(f);
            }
        }
        String month = Store.now().substring(0, 7);
        List<JsonObject> rows = new ArrayList<>();
        for (Store.User p : people) {
            long sum = 0;
            for (JsonObject rec : p.records) {
                sum += "1".equals(Json.s(rec, "TYPE")) && Json.s(rec, "TIME").startsWith(month) ? Json.l(rec, "AMOUNT") : 0;
            }
            rows.add(Json.o("TELPHONE", p.phone, "NICKNAME", p.nickname, "LV_NAME", levelName(p.level()),
                    "LV", String.valueOf(p.level() + 1), "SUM", NativeShop.yuan(sum), "FEN", sum));
        }
        rows.sort((a, b) -> Long.compare(Json.l(b, "FEN"), Json.l(a, "FEN")));
        JsonObject curr = new JsonObject();
        for (int i = 0; i < rows.size(); i++) {
            Json.put(rows.get(i), "RANK", String.valueOf(i + 1));
            curr = Json.s(rows.get(i), "TELPHONE").equals(r.user().phone) ? rows.get(i) : curr;
        }
        return Json.o("CURR", curr.deepCopy(), "FRIEND", Json.a(NativeMoney.page(rows, r)));
    }
}
