// Stand-in for the app's servers: native shop commands — the card-reader catalogue, coupons on an
// order, device orders (an order that costs nothing after coupons is paid at once and shipped with
// new reader serials added to the server's readers; payment services answer unpaid, so other
// orders wait for payment until cancelled), shipping addresses, quick-pay cards.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class NativeShop {
    static final String[] STATUS_NAMES = {"待付款", "待发货", "待收货", "已完成", "已取消"};
    static final int MAXNUM = 10;

    private NativeShop() {
    }

    static void register(NativeEnvelope c) {
        c.on(0x072E, r -> {                                   // GOODS_LIST
            JsonArray list = new JsonArray();
            for (JsonObject g : Store.GOODS) {
                list.add(goods(g));
            }
            return Json.o("GOODS", list);
        });
        c.on(0x072F, r -> goods(goods(r.need("GOODSID"))));  // GOODS_DETAIL
        c.on(0x0681, r -> quote(r, goods(r.need("GOODSID")), null)); // ADENTER
        c.on(0x0667, r -> quote(r, goods(r.need("GOODSID")), coupon(r.user(), r.need("CUSGIFTID")))); // USECOUPONS
        c.on(0x0682, NativeShop::payOrder);                   // PAYORDER
        c.on(0x0668, r -> {                                   // MY_ORDER
            List<JsonObject> rows = new ArrayList<>();
            String filter = r.s("STATUS");
            String type = r.s("ORDER_TYPE");                  // "" all, "1" bought for oneself, "2" given to a friend
            for (JsonObject o : r.user().shopOrders) {
                long s = Json.l(o, "ORDER_STATUS");
                if ((filter.isEmpty() || "A".equals(filter) && s < 3 || "B".equals(filter) && s == 3 || "D".equals(filter) && s == 4)
                        && (type.isEmpty() || type.equals(Json.s(o, "BUY_STATUS")))) {
                    rows.add(o);
                }
            }
            return Json.o("CUSORDER", Json.o("PAGE", Math.max(1, Json.l(r.body, "PAGE")), "TOTAL", rows.size(),
                    "ORDER", Json.a(NativeMoney.page(rows, r))));
        });
        c.on(0x067E, r -> {                                   // ORDERDETAIL
            JsonObject o = order(r);
            JsonObject order = o.deepCopy();
            Json.put(order, "ORDER_STATUS_NAME", Json.s(o, "STATUS_NAME"));
            order.remove("ADDRESS");
            order.remove("STORE");
            order.remove("GIFT");
            JsonObject detail = Json.o("ORDER", order, "GIFT", o.get("GIFT"), "ADDRESS", Json.obj(o, "ADDRESS"), "STORE", Json.obj(o, "STORE"));
            if (!Json.s(o, "GIVETEL").isEmpty()) {
                detail.add("GIVE_PERSON", Json.o("PHONE", Json.s(o, "GIVETEL"), "GIVE_DATE", Json.s(o, "ORDER_DATE"), "OVER_DATE", "",
                        "FLAG", 0, "RECEIVE_DATE", Json.s(Json.obj(o, "ADDRESS"), "RECEIPT_DATE")));
            }
            return Json.o("ORDERDETAIL", detail);
        });
        c.on(0x069D, r -> {                                   // REGOODS
            JsonObject o = order(r);
            if (Json.l(o, "ORDER_STATUS") != 2) {
                throw new Json.Fail("49", "订单尚未发货");
            }
            status(o, 3);
            Json.put(Json.obj(o, "ADDRESS"), "RECEIPT_DATE", Store.now());
            return Json.o("MESSAGE", "已确认收货");
        });
        c.on(0x069F, r -> {                                   // CANCELORDER
            JsonObject o = order(r);
            if (Json.l(o, "ORDER_STATUS") != 0) {
                throw new Json.Fail("49", "订单已支付，不能取消");
            }
            status(o, 4);
            for (JsonObject x : r.user().coupons) {
                if (Json.s(x, "CUSGIFTID").equals(Json.s(o, "CUSGIFTID"))) {
                    Json.put(x, "USED", "0");
                }
            }
            return Json.o("MESSAGE", "订单已取消");
        });
        c.on(0x0700, r -> {                                   // ALIPAY: the order as Alipay takes it
            JsonObject o = unpaid(r);
            return Json.o("OUT_TRADE_NO", Json.s(o, "ORDER_ID"), "PARTNER", "", "SELLER_ID", "", "SUBJECT", Json.s(o, "GOODSNAME"),
                    "BODY", Json.s(o, "GOODSNAME") + " x" + Json.s(o, "NUM"), "TOTAL_FEE", String.format("%.2f", Double.parseDouble(Json.s(o, "DISCOUNT_AMOUNT"))),
                    "NOTIFY_URL", r.server.baseUrl() + "pay/" + Json.s(o, "ORDER_ID"), "IT_B_PAY", "30m");
        });
        c.on(0x070A, r -> {                                   // WXPAY
            JsonObject o = unpaid(r);
            String prepay = "wx" + Json.s(o, "ORDER_ID");
            return Json.o("APPID", "", "PARTNERID", "", "PREPAYID", prepay, "PACKAGE", "Sign=WXPay",
                    "NONCESTR", Crypto.alnum(16), "TIMESTAMP", String.valueOf(System.currentTimeMillis() / 1000),
                    "SIGN", Crypto.hex(Crypto.digest("MD5", Crypto.utf8(prepay))));
        });
        c.on(0x0701, r -> {                                   // ALIPAY_CALLBACK
            JsonObject o = order(r);
            return Json.o("ORDER_STATUS", Json.l(o, "ORDER_STATUS"), "MESSAGE", Json.s(o, "STATUS_NAME"));
        });
        c.on(0x067B, r -> Json.o("ADDR", Json.a(r.user().addresses).toString())); // ADDR
        c.on(0x067C, r -> {                                   // ADDR_ADD
            JsonObject a = Json.o("ADDRESS_ID", Integer.parseInt(r.st.id("")), "ZIP_CODE", r.s("ZIP_CODE"));
            fillAddress(r, a);
            r.user().addresses.add(a);
            return Json.o("ADDR_ID", Json.s(a, "ADDRESS_ID"));
        });
        c.on(0x0680, r -> {                                   // ADDR_SAVE
            fillAddress(r, address(r));
            return Json.o("MESSAGE", "地址已保存");
        });
        c.on(0x067F, r -> {                                   // ADDR_DEL
            r.user().addresses.remove(address(r));
            return Json.o("MESSAGE", "地址已删除");
        });
        c.on(0x0689, r -> {                                   // GETMYCARD
            JsonArray quick = new JsonArray();
            JsonArray white = new JsonArray();
            for (JsonObject x : r.user().payCards) {
                ("1".equals(Json.s(x, "CARD_TYPE")) ? white : quick).add(x.deepCopy());
            }
            return Json.o("QUICK", quick.toString(), "WHITE", white.toString());
        });
        c.on(0x0688, r -> Json.o("CARD", Json.a(r.user().payCards).toString())); // GETPAYCARD
        c.on(0x069B, r -> {                                   // CHBINDBANK
            String pan = r.need("BANKCARD").replace(" ", "");
            Store.bank(pan);
            for (JsonObject x : r.user().payCards) {
                if (pan.equals(Json.s(x, "CARDNO"))) {
                    return Json.o("bind", 1);                 // already a quick-pay card
                }
            }
            return Json.o("bind", 2);                         // may be bound for quick pay
        });
        c.on(0x0686, NativeShop::payCard);                    // PAYCARD
        c.on(0x069A, r -> {                                   // UNBINDCARD
            String id = r.need("BANKID");
            if (!r.user().payCards.removeIf(x -> id.equals(Json.s(x, "BANKID")))) {
                throw new Json.Fail("37", "未找到该银行卡");
            }
            return Json.o("MESSAGE", "已解绑");
        });
    }

    static String yuan(long fen) {
        return String.format("%.2f", fen / 100.0);
    }

    /** A catalogue entry as the app reads it (price in yuan). */
    private static JsonObject goods(JsonObject g) {
        JsonObject x = g.deepCopy();
        Json.put(x, "GOODSPRICE", yuan(Json.l(g, "PRICE")));
        Json.put(x, "GOODSDETAIL_IMG", Json.s(g, "IMG"));
        return x;
    }

    private static JsonObject goods(String id) {
        for (JsonObject g : Store.GOODS) {
            if (Json.s(g, "GOODSID").equals(id)) {
                return g;
            }
        }
        throw new Json.Fail("50", "商品不存在");
    }

    static boolean usable(JsonObject coupon) {
        return !"1".equals(Json.s(coupon, "USED")) && Json.s(coupon, "END_DATE").compareTo(Store.now().substring(0, 10)) >= 0;
    }

    private static JsonObject coupon(Store.User u, String id) {
        for (JsonObject x : u.coupons) {
            if (Json.s(x, "CUSGIFTID").equals(id) && usable(x)) {
                return x;
            }
        }
        throw new Json.Fail("51", "优惠券不可用");
    }

    /**
     * The price of the goods for one reader with the coupon's value taken off (RequestOrder, G_TYPE 1:
     * G_VALUE yuan off the order). OPGIFT 1 lets the buyer choose among usable coupons.
     */
    private static JsonObject quote(NativeEnvelope.Request r, JsonObject g, JsonObject coupon) {
        long price = Json.l(g, "PRICE");
        long off = coupon == null ? 0 : Math.min(price, Json.l(coupon, "FEN"));
        String waiting = "";
        for (JsonObject o : r.user().shopOrders) {
            waiting = Json.l(o, "ORDER_STATUS") == 0 && Json.s(o, "GOODSID").equals(Json.s(g, "GOODSID")) ? Json.s(o, "ORDER_ID") : waiting;
        }
        boolean choice = coupon != null;
        for (JsonObject x : r.user().coupons) {
            choice |= usable(x);
        }
        return Json.o("G_TYPE", 1, "BUYSTATUS", 1, "AMOUNT", price / 100.0, "DISAMOUNT", (price - off) / 100.0,
                "GOODSNAME", Json.s(g, "GOODSNAME"), "CUSGIFTID", coupon == null ? "" : Json.s(coupon, "CUSGIFTID"), "ACTID", 1,
                "GIFT_TYPE", coupon == null ? "" : Json.s(coupon, "GIFT_TYPE"), "OPGIFT", choice ? 1 : 0,
                "GOODSID", Json.s(g, "GOODSID"), "GOODSTYPE", Json.l(g, "GOODSTYPE"), "ORDER_ISEXIST", waiting.isEmpty() ? 0 : 1,
                "ORDER_EXPLAIN", waiting.isEmpty() ? "" : "您有一笔待支付的订单", "WAIT_PAY_ORDER_ID", waiting,
                "G_VALUE", off / 100.0, "OPNUM", 1, "MAXNUM", MAXNUM);
    }

    private static JsonObject payOrder(NativeEnvelope.Request r) {
        Store.User u = r.user();
        JsonObject g = goods(r.s("GOODSID").isEmpty() ? "G1" : r.s("GOODSID"));
        long num = Math.max(1, Json.l(r.body, "NUM"));
        if (num > MAXNUM) {
            throw new Json.Fail("54", "数量超过限制，最多可以购买" + MAXNUM + "台");
        }
        String giftId = "-1".equals(r.s("CUSGIFTID")) ? "" : r.s("CUSGIFTID");  // "-1": no coupon chosen
        JsonObject coupon = giftId.isEmpty() ? null : coupon(u, giftId);
        long total = Json.l(g, "PRICE") * num;
        long off = coupon == null ? 0 : Math.min(total, Json.l(coupon, "FEN"));
        JsonObject address = new JsonObject();
        if (!r.s("ADDRESS_ID").isEmpty()) {
            for (JsonObject a : u.addresses) {
                address = Json.s(a, "ADDRESS_ID").equals(r.s("ADDRESS_ID")) ? a.deepCopy() : address;
            }
            if (address.size() == 0) {
                throw new Json.Fail("52", "收货地址不存在");
            }
        } else if (r.s("GIVETEL").isEmpty()) {
            throw new Json.Fail("52", "请选择收货地址");
        }
        String id = r.st.id("D");
        JsonObject o = Json.o("ORDER_ID", id, "ORDER_NUMBER", id, "GOODSID", Json.s(g, "GOODSID"), "GOODSNAME", Json.s(g, "GOODSNAME"),
                "GOODSTYPE", Json.l(g, "GOODSTYPE"), "NUM", num, "PRICE", Json.l(g, "PRICE") / 100.0,
                "ORDER_AMOUNT", total / 100.0, "DISCOUNT_AMOUNT", (total - off) / 100.0, "PAY_MODE", r.s("PAY_MODE"),
                "PAY_MODE_NAME", "1".equals(r.s("PAY_MODE")) ? "易宝支付" : "2".equals(r.s("PAY_MODE")) ? "支付宝" : "微信支付",
                "ORDER_DATE", Store.now(), "PAY_DATE", "", "BUY_STATUS", r.s("BUYSTATUS").isEmpty() ? "1" : r.s("BUYSTATUS"),
                "GIVETEL", r.s("GIVETEL"), "ACCEPT_PERSON_PHONE", Json.s(address, "PHONE"),
                "GOODS_COLOR", Json.l(r.body, "COLOR"), "CUSGIFTID", giftId, "ORDER_SRC", coupon == null ? 1 : 3, "GIFT", coupon == null ? new JsonArray()
                        : Json.a(java.util.Collections.singletonList(Json.o("GIFTNAME", Json.s(coupon, "GIFTVALUE") + "元" + Json.s(coupon, "GIFT_TYPE"),
                        "VALUE", off / 100.0, "GIFT_TYPE", Json.s(coupon, "GIFT_TYPE")))), "ADDRESS", Json.o(
                        "ACCEPT_PERSON", Json.s(address, "ACCEPT_PERSON"), "PHONE", Json.s(address, "PHONE"),
                        "ADDRESS_DETAIL", Json.s(address, "ADDRESS_DETAIL"), "ZIP_CODE", Json.s(address, "ZIP_CODE"),
                        "LOGISTIC_NO", "", "LOGISTIC_COMPANY", "", "SEND_DATE", "", "RECEIPT_DATE", ""), "STORE", new JsonObject());
        if (coupon != null) {
            Json.put(coupon, "USED", "1");
        }
        u.shopOrders.add(0, o);
        status(o, 0);
        if (total == off) {
            ship(r.st, o, Json.s(g, "MODEL"));
        }
        return Json.o("ORDERID", id, "OPEN", total == off ? 2 : 1, "PAY_URL", total == off ? "" : r.server.baseUrl() + "pay/" + id);
    }

    /** Pays the order and sends it: new reader serials of the model join the server's readers. */
    private static void ship(Store st, JsonObject o, String model) {
        Json.put(o, "PAY_DATE", Store.now());
        StringBuilder serials = new StringBuilder();
        for (long i = 0; i < Json.l(o, "NUM"); i++) {
            String serial = model + Crypto.digits(16 - model.length());
            st.readers.put(serial, new Store.Reader(serial));
            serials.append(serials.length() == 0 ? "" : ",").append(serial);
        }
        JsonObject a = Json.obj(o, "ADDRESS");
        Json.put(a, "LOGISTIC_NO", "SF" + Crypto.digits(12));
        Json.put(a, "LOGISTIC_COMPANY", "顺丰速运");
        Json.put(a, "SEND_DATE", Store.now());
        o.add("STORE", Json.o("TERMPHYNO", serials.toString(), "ISKEYBORD", "0", "TERMKEYPAD", ""));
        status(o, 2);
        StubServer.log("shipped order " + Json.s(o, "ORDER_ID") + " with readers " + serials);
    }

    private static void status(JsonObject o, int s) {
        Json.put(o, "ORDER_STATUS", s);
        Json.put(o, "STATUS_NAME", STATUS_NAMES[s]);
    }

    private static JsonObject order(NativeEnvelope.Request r) {
        for (JsonObject o : r.user().shopOrders) {
            if (Json.s(o, "ORDER_ID").equals(r.need("ORDER_ID"))) {
                return o;
            }
        }
        throw new Json.Fail("36", "订单不存在");
    }

    private static JsonObject unpaid(NativeEnvelope.Request r) {
        JsonObject o = order(r);
        if (Json.l(o, "ORDER_STATUS") != 0) {
            throw new Json.Fail("49", "订单无需支付");
        }
        return o;
    }

    private static JsonObject address(NativeEnvelope.Request r) {
        for (JsonObject a : r.user().addresses) {
            if (Json.s(a, "ADDRESS_ID").equals(r.need("ADDR_ID"))) {
                return a;
            }
        }
        throw new Json.Fail("52", "收货地址不存在");
    }

    private static void fillAddress(NativeEnvelope.Request r, JsonObject a) {
        for (String k : new String[] {"ADDRESS_DETAIL", "PROVINCE", "CITY", "ACCEPT_PERSON", "PHONE"}) {
            Json.put(a, k, r.need(k));
        }
        Json.put(a, "DISTRICT", r.s("DISTRICT"));             // cities without districts have none
        if (r.body.has("ZIP_CODE")) {
            Json.put(a, "ZIP_CODE", r.s("ZIP_CODE"));
        }
    }

    /** Quick pay of an order with a bank card: BINDTYPE 1 binds the card for quick pay; the payment page answers unpaid. */
    private static JsonObject payCard(NativeEnvelope.Request r) {
        JsonObject o = unpaid(r);
        String pan = r.need("BANKCARD").replace(" ", "");
        String[] b = Store.bank(pan);
        boolean known = false;
        for (JsonObject x : r.user().payCards) {
            known |= pan.equals(Json.s(x, "CARDNO"));
        }
        if (!known && "1".equals(r.s("BINDTYPE"))) {
            r.user().payCards.add(Json.o("BANKID", r.st.id("B"), "CARDNO", pan, "BANKCODE", b[0], "BANKNAME", b[1],
                    "BANK_ACC_NAME", r.need("NAME"), "IDENTCARD", r.need("IDENTCARD"), "CARD_TYPE", "借记卡".equals(b[2]) ? "0" : "1"));
        }
        return Json.o("PAY_URL", r.server.baseUrl() + "pay/" + Json.s(o, "ORDER_ID"));
    }
}
