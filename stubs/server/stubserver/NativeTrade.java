// Stand-in for the app's servers: native card trades — rates and fees, trade orders, reader
// sign-in and key download, consume and balance enquiry (MAC, PIN and funds checked against the
// reader's keys and the test card), frozen funds and the identity check, sales slips.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

final class NativeTrade {
    static final long SINGLE_LIMIT = 5000000;
    static final long DAY_LIMIT = 20000000;
    static final long SINGLE_MIN = 100;

    private NativeTrade() {
    }

    static void register(NativeEnvelope c) {
        c.on(0x063C, r -> {                                   // GET_RATE_LIST
            JsonArray list = new JsonArray();
            for (String[] rate : Trades.RATES) {
                list.add(Json.o("CHANNELCODE", rate[0], "CHANNELNAME", rate[1], "CHANNELVALUE", rate[2],
                        "CHANNELRATECEIL", "0".equals(rate[3]) ? "" : rate[3]));
            }
            return Json.o("SINGLELIMIT", String.valueOf(SINGLE_LIMIT), "DAYLIMIT", String.valueOf(DAY_LIMIT - soldToday(r)),
                    "SINGLEMIN", String.valueOf(SINGLE_MIN), "RATELIST", list);
        });
        c.on(0x0723, r -> Json.o("FEE", String.valueOf(Trades.fee(r.need("RATEID"), Json.l(r.body, "AMOUNT"))))); // TRADE_SHUA_FEE
        c.on(0x0629, r -> {                                   // CREATE_ORDER
            long amount = Json.l(r.body, "PAYMONEY");
            if (!verified(r.user())) {
                throw new Json.Fail("40", "请先完成实名认证");
            }
            if (amount < SINGLE_MIN || amount > SINGLE_LIMIT || amount > DAY_LIMIT - soldToday(r)) {
                throw new Json.Fail("41", "金额超出交易限额");
            }
            return Json.o("ORDERID", Json.s(Trades.newOrder(r.st, r.user(), amount, "CONSUME"), "ORDERID"));
        });
        c.on(0x0641, r -> {                                   // MPOS_SIGN
            String key = Trades.newWorkKey(Trades.reader(r.st, r.user(), r.need("POSSN"), false));
            return key == null ? Json.o("BIT39", "L0") : Json.o("WORKKEY", key, "BIT39", "00");
        });
        c.on(0x0726, r -> {                                   // K100
            Store.Reader reader = Trades.reader(r.st, r.user(), r.need("POSSN"), false);
            Trades.newMainKey(reader);
            return Json.o("ENC_TEK1", Crypto.b64(Trades.encTmk(reader)), "CV_TEK1", Crypto.b64(Trades.cv(reader.tmk)));
        });
        c.on(0x0642, r -> card(r, true));                     // MPOS_CONSUME
        c.on(0x0643, r -> card(r, false));                    // MPOS_QUERY
        c.on(0x0730, r -> {                                   // MPOS_TC_UPLOAD
            Json.put(Trades.order(r.st, r.user(), r.need("ORDERID")), "TC", r.s("TC"));
            return new JsonObject();
        });
        c.on(0x0729, r -> {                                   // TRADECARD_FREEZE_FLAG
            JsonObject o = Trades.order(r.st, r.user(), r.need("ORDERID"));
            String pan = Crypto.unb64Text(r.need("CARDNO"));
            boolean check = Json.l(o, "AMOUNT") >= Trades.FREEZE_LIMIT && !r.user().certified.contains(pan);
            return Json.o("FLAG", check ? "1" : "0");
        });
        c.on(0x0661, NativeTrade::certificate);               // MPOS_CERTIFICATE
        c.on(0x0664, r -> {                                   // UNFREEZE_FUNDS
            Store.User u = r.user();
            JsonObject o = Trades.order(r.st, u, r.need("ORDERID"));
            String pan = Crypto.unb64Text(r.need("BIT2"));
            if (!"1".equals(Json.s(o, "FUNDSTATE")) || !pan.equals(Json.s(o, "CARDNO"))) {
                throw new Json.Fail("42", "该笔交易没有冻结资金");
            }
            checkHolder(r.st, pan, r.need("NAME"));
            long net = Json.l(o, "AMOUNT") - Json.l(o, "FEE");
            u.frozen -= net;
            u.cash += net;
            u.certified.add(pan);
            Json.put(o, "FUNDSTATE", "0");
            u.record("1", "资金解冻", Json.s(o, "ORDERID"), net, 0);
            return Json.o("MESSAGE", "资金已解冻，可提现");
        });
        c.on(0x071D, r -> {                                   // POS_SALE_SLIP
            JsonObject o = paid(r);
            File slip = slip(r.server, r.user(), o);
            return Json.o("RECEIPT", "data:image/png;base64," + Crypto.b64(java.nio.file.Files.readAllBytes(slip.toPath())),
                    "URL", Files.url(r.server, slip));
        });
        c.on(0x0720, r -> {                                   // SEND_POS_SLIP
            JsonObject o = paid(r);
            String mobile = r.need("MOBILE");
            StubServer.log("SMS to " + mobile + ": 签购单 " + Files.url(r.server, slip(r.server, r.user(), o)));
            return Json.o("MESSAGE", "签购单已发送至 " + mobile);
        });
    }

    static boolean verified(Store.User u) {
        return u.status.matches("01|05|06|11|12|13");
    }

    private static long soldToday(NativeEnvelope.Request r) {
        long sum = 0;
        String today = Store.now().substring(0, 10);
        for (JsonObject o : r.st.orders.values()) {
            if (Json.s(o, "OWNER").equals(r.user().phone) && "2".equals(Json.s(o, "STATUS"))
                    && Json.s(o, "TIME").startsWith(today)) {
                sum += Json.l(o, "AMOUNT");
            }
        }
        return sum;
    }

    /** MPOS_CONSUME (sale) and MPOS_QUERY (balance): the card operation behind the trade body. */
    private static JsonObject card(NativeEnvelope.Request r, boolean sale) throws IOException {
        Store.User u = r.user();
        if (u.certSn.isEmpty()) {
            return Json.o("KSTATUS", "01", "BIT39", "", "RETURNMSG", "请先申请证书");
        }
        Store.Reader reader = Trades.reader(r.st, u, r.need("POSSN"), false);
        String pan = Crypto.unb64Text(r.need("BIT2"));
        String amountText = Crypto.unb64Text(r.s("BIT4"));
        long amount = sale ? Json.num(amountText) : 0;
        String pin = Crypto.unb64Text(r.s("BIT52"));
        String macInput = pan + "|" + amountText + "|" + Crypto.unb64Text(r.s("BIT35")) + "|" + Crypto.unb64Text(r.s("BIT36"))
                + "|" + pin + "|";
        byte[] mac = r.s("BIT64").isEmpty() ? null : Crypto.unb64(r.s("BIT64"));
        JsonObject o = null;
        if (sale) {
            String id = r.s("ORDERID");
            o = id.isEmpty() || id.matches("0+") ? Trades.newOrder(r.st, u, amount, "CONSUME") : Trades.order(r.st, u, id);
            if (!"0".equals(Json.s(o, "STATUS")) || Json.l(o, "AMOUNT") != amount) {
                throw new Json.Fail("43", "订单状态或金额不符");
            }
        }
        String[] res = Trades.authorize(r.st, reader, pan, amount, pin, macInput, mac);
        if (!"00".equals(res[0])) {
            if (o != null) {
                Trades.fail(o, res);
            }
            return Json.o("KSTATUS", "00", "BIT39", res[0], "RETURNMSG", res[1]);
        }
        if (!sale) {
            return Json.o("KSTATUS", "00", "BIT39", "00", "AMT", String.valueOf(r.st.cards.get(pan).balance),
                    "TRADETIME", Store.now(), "FUNDSTATE", "", "RETURNMSG", "查询成功");
        }
        Trades.settle(u, o, pan, Trades.fee(r.s("RATEID").isEmpty() ? "R1" : r.s("RATEID"), amount), reader);
        NativeMoney.shareProfit(r.st, u, o);
        Json.put(o, "SIGNPIC", Files.storeDataUri(r.s("SIGNPIC")));
        int uses = 0;
        for (JsonObject x : r.st.orders.values()) {
            uses += Json.s(x, "OWNER").equals(u.phone) && pan.equals(Json.s(x, "CARDNO")) ? 1 : 0;
        }
        JsonObject b = Json.o("KSTATUS", "00", "BIT39", "00", "FUNDSTATE", Json.s(o, "FUNDSTATE"), "FLAG", uses > 2 ? "1" : "0",
                "RETURNMSG", "交易成功", "ORDERID", Json.s(o, "ORDERID"));
        if (!r.s("BIT55").isEmpty()) {
            byte[] arpc = Crypto.digest("SHA-256", Crypto.utf8(r.s("BIT55")));
            byte[] tlv = Crypto.unhex("910A" + Crypto.hex(arpc).substring(0, 16) + "3030");
            Json.put(b, "BIT55", Crypto.b64(tlv));
        }
        return b;
    }

    private static void checkHolder(Store st, String pan, String name) {
        Store.Card card = st.cards.get(pan);
        if (card == null || !card.holder.equals(name.trim())) {
            throw new Json.Fail("44", "持卡人信息不符");
        }
    }

    /** The identity check of the card holder during a trade: FLAG 1 passed, 0 refused; AUDITNUM 1 after three refusals. */
    private static JsonObject certificate(NativeEnvelope.Request r) {
        JsonObject o = Trades.order(r.st, r.user(), r.need("ORDERID"));
        String pan = Crypto.unb64Text(r.need("BIT2"));
        long fails = Json.l(o, "FAILS");
        try {
            checkHolder(r.st, pan, r.need("NAME"));
        } catch (Json.Fail f) {
            Json.put(o, "FAILS", String.valueOf(++fails));
            return Json.o("MESSAGE", f.getMessage(), "FLAG", "0", "AUDITNUM", fails >= 3 ? "1" : "0", "AUDIT", "0",
                    "BIT4", Crypto.b64Text(String.format("%012d", Json.l(o, "AMOUNT"))));
        }
        r.user().certified.add(pan);
        return Json.o("MESSAGE", "认证通过", "FLAG", "1", "AUDITNUM", "0", "AUDIT", "1",
                "BIT4", Crypto.b64Text(String.format("%012d", Json.l(o, "AMOUNT"))));
    }

    private static JsonObject paid(NativeEnvelope.Request r) {
        JsonObject o = Trades.order(r.st, r.user(), r.need("ORDERID"));
        if (!"2".equals(Json.s(o, "STATUS"))) {
            throw new Json.Fail("45", "交易未成功，无签购单");
        }
        return o;
    }

    /** Draws the sales slip of a paid order (with the signature) as files/slip/&lt;order&gt;.png. */
    static File slip(StubServer server, Store.User u, JsonObject o) throws IOException {
        File f = Files.file("slip/" + Json.s(o, "ORDERID") + ".png");
        BufferedImage img = new BufferedImage(384, 420, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 384, 420);
        g.setColor(Color.BLACK);
        String[] lines = {"SALES SLIP", "MERCHANT NO: " + u.merNo, "TERMINAL: " + Json.s(o, "TERMNO"),
                "CARD: " + Store.mask(Json.s(o, "CARDNO")), "AMOUNT: RMB " + String.format("%.2f", Json.l(o, "AMOUNT") / 100.0),
                "ORDER: " + Json.s(o, "ORDERID"), "TIME: " + Json.s(o, "TRANS_TIME"), "SIGNATURE:"};
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 16, 28 + 26 * i);
        }
        File sign = Files.file(Json.s(o, "SIGNPIC"));
        if (!Json.s(o, "SIGNPIC").isEmpty() && sign.isFile()) {
            BufferedImage s = ImageIO.read(new ByteArrayInputStream(java.nio.file.Files.readAllBytes(sign.toPath())));
            if (s != null) {
                g.drawImage(s, 16, 240, 352, 160, null);
            }
        }
        g.dispose();
        f.getParentFile().mkdirs();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        java.nio.file.Files.write(f.toPath(), out.toByteArray());
        return f;
    }
}
