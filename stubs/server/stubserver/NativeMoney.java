// Stand-in for the app's servers: native money commands — balances, cash out (lowers the
// withdrawable cash and adds a record), the account record and its details, profits, coupons,
// phone top-up paid from the balance, credit-card repayment. Amounts in fen unless the app reads
// yuan (phone top-up prices).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class NativeMoney {
    static final int PAGE_SIZE = 20;

    private NativeMoney() {
    }

    static void register(NativeEnvelope c) {
        c.on(0x0684, r -> {                                   // ACCOUNT_DATA
            Store.User u = r.user();
            long profit = 0;
            long today = 0;
            for (JsonObject p : u.profits) {
                profit += Json.l(p, "FEN");
                today += Json.s(p, "PROFIT_DATE").startsWith(Store.now().substring(0, 10)) ? Json.l(p, "FEN") : 0;
            }
            return Json.o("CASH", String.valueOf(u.cash), "BALANCE", String.valueOf(u.balance()),
                    "PROFIT", String.valueOf(profit), "CURPROFIT", String.valueOf(today));
        });
        c.on(0x072C, r -> {                                   // QUERY_CASH_BASE_INFO
            Store.User u = r.user();
            String card = Json.s(u.realname, "CARDNO");
            return Json.o("TIPFLAG", card.isEmpty() ? "1" : "0", "TIPMSG", card.isEmpty() ? "请先完成实名认证并绑定结算卡" : "",
                    "CASHMSG", Json.o("QUICK", "实时到账，手续费0.50%+2元", "COMMON", "T+1到账，免手续费"),
                    "BANK", Json.o("BANKCODE", Json.s(u.realname, "BANKCODE"), "BANKNAME", Json.s(u.realname, "BANKNAME"),
                            "CARDNO", card));
        });
        c.on(0x071E, r -> Json.o("FEE", String.valueOf(cashFee(r.s("ORDERTYPE"), Json.l(r.body, "TXAMT"))))); // TRADE_FEE
        c.on(0x0731, r -> cashCheck(r, true));                // CASH_STATUS_AND_FEE
        c.on(0x072A, r -> cashCheck(r, false));               // CASH_FLAG
        c.on(0x063A, NativeMoney::cashOut);                   // USER_CASH_OUT
        c.on(0x0663, r -> {                                   // TRADE_LIST
            int type = (int) Json.l(r.body, "TYPE");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject x : r.user().records) {
                if (type == 0 || Json.l(x, "TYPE") == type) {
                    rows.add(x);
                }
            }
            return Json.o("TRADES", byDate(page(rows, r), "TIME"), "total", rows.size(), "PAGESIZE", PAGE_SIZE);
        });
        c.on(0x072D, r -> {                                   // TRADE_TRADETIAL
            for (JsonObject x : r.user().records) {
                if (Json.s(x, "ID").equals(r.s("ID")) || !r.s("ORDERID").isEmpty() && Json.s(x, "ORDERID").equals(r.s("ORDERID"))
                        && Json.s(x, "TYPE").equals(r.s("TYPE"))) {
                    return Json.o("TIME", Json.s(x, "TIME"), "CARDNO", Json.s(x, "CARDNO"), "AMOUNT_BAL", Json.s(x, "AMOUNT_BAL"),
                            "ORDER", Json.s(x, "ORDERID"), "BANKNAME", Json.s(x, "BANKNAME"), "AMOUNT", Json.s(x, "AMOUNT"),
                            "STATUS", Json.s(x, "STATUS"), "FEE", Json.s(x, "FEE"));
                }
            }
            throw new Json.Fail("36", "记录不存在");
        });
        c.on(0x065D, r -> {                                   // REQUEST_PROFIT
            double sum = 0;
            for (JsonObject p : r.user().profits) {
                sum += Json.l(p, "FEN") / 100.0;
            }
            return Json.o("TOTAL", r.user().profits.size(), "PAGE", Math.max(1, Json.l(r.body, "PAGE")), "SUM", sum,
                    "PROFIT", byDate(page(r.user().profits, r), "PROFIT_DATE"));
        });
        c.on(0x065C, r -> { // GETGIFT: the coupons still to be used
            JsonArray coupons = new JsonArray();
            r.user().coupons.stream().filter(NativeShop::usable).forEach(coupons::add);
            return Json.o("COUPONS", coupons);
        });
        c.on(0x0703, r -> {                                   // TEL_QUERY
            long face = Json.l(r.body, "CARDNUM");
            return Json.o("CARRIER", carrier(r.need("PHONE")), "INPIRCE", telPrice(face) / 100.0);
        });
        c.on(0x0704, r -> {                                   // TEL_CHECK
            carrier(r.need("PHONE"));
            return Json.o("CASH", r.user().cash / 100.0);
        });
        c.on(0x0705, NativeMoney::telOrder);                  // TEL_ORDER
        c.on(0x0706, r -> Json.o("CUSORDER", Json.o("PAGE", Math.max(1, Json.l(r.body, "PAGE")), // TEL_LIST
                "TOTAL", r.user().telOrders.size(), "ORDER", Json.a(page(r.user().telOrders, r)))));
        c.on(0x0715, r -> {                                   // ADD_CREDIT_CARD
            String pan = r.need("CARDNO").replace(" ", "");
            String[] b = Store.bank(pan);
            if ("借记卡".equals(b[2])) {
                throw new Json.Fail("38", "请添加信用卡");
            }
            for (JsonObject x : r.user().creditCards) {
                if (pan.equals(Json.s(x, "CARDNO"))) {
                    throw new Json.Fail("39", "此卡号已添加");
                }
            }
            r.user().creditCards.add(Json.o("CARDNO", pan, "CARDHOLDER", r.need("CARDHOLDER"), "BANKNAME", b[1], "BANKCODE", b[0],
                    "REMIND", r.s("REMIND"), "REMINDTIP", remindTip(r.s("REMIND"))));
            return Json.o("MESSAGE", "信用卡已添加");
        });
        c.on(0x0716, r -> Json.o("DATA", Json.a(r.user().creditCards))); // CREDIT_CARD_LIST
        c.on(0x0717, r -> {                                   // DELETE_CREDIT_CARD
            creditCard(r).addProperty("CARDNO", "");
            r.user().creditCards.removeIf(x -> Json.s(x, "CARDNO").isEmpty());
            return Json.o("MESSAGE", "已删除");
        });
        c.on(0x0718, r -> {                                   // REMIND_CREDIT_CARD
            JsonObject card = creditCard(r);
            Json.put(card, "REMIND", r.s("REMIND"));
            Json.put(card, "REMINDTIP", remindTip(r.s("REMIND")));
            return Json.o("MESSAGE", "还款提醒已设置");
        });
        c.on(0x0719, r -> {                                   // PAYMENT_CREDIT_CARD
            JsonObject card = creditCard(r);
            NativeAccount.checkPayPwd(r, "PAYPWD");
            long amount = Json.l(r.body, "AMOUNT");
            spend(r.user(), amount, "8", "信用卡还款", Json.s(card, "CARDNO"));
            return Json.o("MESSAGE", "还款已提交，预计当日到账");
        });
    }

    /** Cash-out fee: ORDERTYPE 2 (instant) 0.5% + 2 yuan, 1 (next day) free. */
    static long cashFee(String orderType, long amount) {
        return "2".equals(orderType) ? (long) Math.ceil(amount * 0.005) + 200 : 0;
    }

    private static JsonObject cashCheck(NativeEnvelope.Request r, boolean withFee) {
        Store.User u = r.user();
        long amount = Json.l(r.body, "TXAMT");
        String type = r.s("ORDERTYPE");
        if (Json.s(u.realname, "CARDNO").isEmpty()) {
            return Json.o("FLAG", "2", "MESSAGE", "请先完成实名认证并绑定结算卡");
        }
        if (amount <= 0 || amount > u.cash) {
            return Json.o("FLAG", "2", "MESSAGE", "可提现余额不足");
        }
        if ("2".equals(type) && !"1".equals(u.cardStatus)) {
            return Json.o("FLAG", "1", "MESSAGE", "实时提现需先认证一张信用卡");
        }
        if (!withFee) {
            return Json.o("FLAG", "0", "MESSAGE", "");
        }
        long fee = cashFee(type, amount);
        return Json.o("FLAG", "3", "MESSAGE", fee == 0 ? "0" : "本次提现将收取" + String.format("%.2f", fee / 100.0) + "元的手续费，是否继续提现？");
    }

    private static JsonObject cashOut(NativeEnvelope.Request r) {
        Store.User u = r.user();
        r.st.useToken(r.token, u.phone, "paypwd");
        JsonObject check = cashCheck(r, false);
        if (!"0".equals(Json.s(check, "FLAG"))) {
            throw new Json.Fail("46", Json.s(check, "MESSAGE"));
        }
        long amount = Json.l(r.body, "TXAMT");
        long fee = cashFee(r.s("ORDERTYPE"), amount);
        if (amount <= fee) {
            throw new Json.Fail("46", "提现金额须大于手续费");
        }
        u.cash -= amount;
        String id = r.st.id("W");
        JsonObject rec = u.record("2", "提现", id, amount, fee);
        String card = Json.s(u.realname, "CARDNO");
        Json.put(rec, "CARDNO", Store.mask(card));
        Json.put(rec, "BANKNAME", Json.s(u.realname, "BANKNAME"));
        String when = "2".equals(r.s("ORDERTYPE")) ? "预计2小时内到账" : "预计下一个工作日到账";
        u.message("2", "提现申请已受理", String.format("提现 %.2f 元，%s", amount / 100.0, when));
        return Json.o("MESSAGE", when, "CARDNO", Store.mask(card), "BANKNAME", Json.s(u.realname, "BANKNAME"),
                "AMOUNT", String.valueOf(amount), "FEE", String.valueOf(fee), "TIME", Json.s(rec, "TIME"),
                "ORDERTYPE", r.s("ORDERTYPE"));
    }

    static List<JsonObject> page(List<JsonObject> rows, NativeEnvelope.Request r) {
        int page = (int) Math.max(1, Json.l(r.body, "PAGE"));
        int size = r.body.has("PERPAGE") ? (int) Math.max(1, Json.l(r.body, "PERPAGE")) : PAGE_SIZE;
        return rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size));
    }

    /** Groups rows by the day of a time field: [{DATE, DATA: [rows]}]. */
    private static JsonArray byDate(List<JsonObject> rows, String timeKey) {
        Map<String, JsonArray> days = new LinkedHashMap<>();
        for (JsonObject x : rows) {
            days.computeIfAbsent(Json.s(x, timeKey).substring(0, 10), d -> new JsonArray()).add(x.deepCopy());
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> e : days.entrySet()) {
            out.add(Json.o("DATE", e.getKey(), "DATA", e.getValue()));
        }
        return out;
    }

    static String carrier(String phone) {
        if (!phone.matches("1\\d{10}")) {
            throw new Json.Fail("47", "手机号码不正确");
        }
        String p = phone.substring(0, 3);
        return "130 131 132 145 155 156 166 175 176 185 186".contains(p) ? "中国联通"
                : "133 149 153 173 177 180 181 189 199".contains(p) ? "中国电信" : "中国移动";
    }

    /** Price in fen of a phone top-up of the given face value in yuan (0.5% off). */
    static long telPrice(long faceYuan) {
        if (faceYuan <= 0) {
            throw new Json.Fail("47", "充值面额不正确");
        }
        return faceYuan * 100 - faceYuan / 2;
    }

    /** Pays from the withdrawable cash and records it. */
    static JsonObject spend(Store.User u, long amount, String type, String what, String ref) {
        if (amount <= 0 || amount > u.cash) {
            throw new Json.Fail("48", "账户可用余额不足");
        }
        u.cash -= amount;
        JsonObject rec = u.record(type, what, ref, amount, 0);
        Json.put(rec, "CARDNO", ref);
        return rec;
    }

    /**
     * Profit sharing: whoever bought the trading user's reader (GIVETEL of a device order) gets a
     * fifth of the trade's fee into the withdrawable cash, as a profit and a reward record (TYPE 3)
     * naming the contributing friend.
     */
    static void shareProfit(Store st, Store.User trader, JsonObject order) {
        long share = Json.l(order, "FEE") / 5;
        for (Store.User u : st.users.values()) {
            for (JsonObject o : u.shopOrders) {
                if (share > 0 && u != trader && trader.phone.equals(Json.s(o, "GIVETEL"))) {
                    u.cash += share;
                    String who = trader.name().isEmpty() ? trader.phone : trader.name();
                    u.profits.add(0, Json.o("PROFIT_TYPE_NAME", "交易分润", "USER_NAME", who, "PROFIT_AMOUNT", share / 100.0,
                            "FEN", share, "PROFIT_DATE", Store.now(), "STATUS", "1", "STATUS_NAME", "已到账"));
                    Json.put(u.record("3", "交易分润", Json.s(order, "ORDERID"), share, 0), "BANKNAME", who);
                    return;
                }
            }
        }
    }

    private static JsonObject telOrder(NativeEnvelope.Request r) {
        String ca = NativeAccount.camsg(r);
        if (!"00".equals(ca)) {
            return Json.o("CAMSG", ca, "MESSAGE", "");
        }
        NativeAccount.checkPayPwd(r, "PAYPWD");
        String phone = r.need("PHONE");
        String carrier = carrier(phone);
        long face = Json.l(r.body, "CARDNUM");
        long price = telPrice(face);
        String id = r.st.id("P");
        Json.put(spend(r.user(), price, "5", "话费充值", phone), "STATUS", "1");
        r.user().telOrders.add(0, Json.o("ORDER_ID", id, "ORDER_NUMBER", id, "CARRIER", carrier, "ORDER_AMOUNT", face,
                "DISCOUNT_AMOUNT", price / 100.0, "ORDER_STATUS", "2", "STATUS_NAME", "充值成功", "ORDER_DATE", Store.now(),
                "PHONE", phone, "PAY_MODE", 1));
        StubServer.log("phone top-up " + phone + " " + face + " yuan");
        return Json.o("CAMSG", "00", "MESSAGE", "充值成功，" + phone + " 到账 " + face + " 元");
    }

    private static JsonObject creditCard(NativeEnvelope.Request r) {
        String pan = r.need("CARDNO").replace(" ", "");
        for (JsonObject x : r.user().creditCards) {
            if (pan.equals(Json.s(x, "CARDNO"))) {
                return x;
            }
        }
        throw new Json.Fail("37", "未找到该信用卡");
    }

    private static String remindTip(String day) {
        return day.isEmpty() || "0".equals(day) ? "未设置还款提醒" : "每月" + day + "日提醒还款";
    }
}
