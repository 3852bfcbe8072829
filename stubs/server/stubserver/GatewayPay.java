// Stand-in for the app's servers: gateway trade APIs — trade orders, reader main and work keys (the
// main key goes to a K100 under the transport key, to other readers RSA-encrypted under the key of their certificate request),
// card payment (MAC, PIN and funds checked as for the native app; the result is read with
// payQuery), QR payment (the payer's wallet confirms after stub.qr.delay.ms; the code must look
// like a payment code: 18 digits starting 10–15 or 25–30), insurance, sales slips.
// trans_status: "0" not paid, "1" pending, "2" success, "3" failure.
package stubserver;

import com.google.gson.JsonObject;

final class GatewayPay {
    static final long QR_DELAY = Long.getLong("stub.qr.delay.ms", 2000);
    static final String SCAN_KEY = System.getProperty("stub.scanpay.key", "YOUR_SCAN_CODE_PAY_KEY");

    private GatewayPay() {
    }

    static void register(Gateway g) {
        g.on("trans-srv/createPayOrder", r -> {
            long amount = Json.num(r.need("amount"));
            JsonObject o = Trades.newOrder(r.st, r.user(), amount, r.need("trans_type"));
            boolean face = "PAY".equals(Json.s(o, "TYPE")) && amount >= Trades.FACE_LIMIT;
            Json.put(o, "FACE", face ? "1" : "0");
            return Json.o("order_id", Json.s(o, "ORDERID"), "face_flag", face ? "1" : "0");
        });
        g.on("trans-srv/posTmk", r -> {
            Store.Reader reader = Trades.reader(r.st, r.user(), r.need("pos_sn"), true);
            java.security.PublicKey readerKey = reader.k100() ? null : csrKey(r.need("pk_csr"), reader.serial);
            Trades.newMainKey(reader);
            if (reader.k100()) {
                byte[] tek2 = Crypto.des(true, Crypto.unhex(reader.tmk), Crypto.unhex(reader.tek2));
                return Json.o("tek1", Crypto.b64(Trades.encTmk(reader)), "cv_tek1", Crypto.b64(Trades.cv(reader.tmk)),
                        "tek2", Crypto.b64(tek2), "cv_tek2", Crypto.b64(Trades.cv(reader.tek2)), "camsg", "00");
            }
            javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(javax.crypto.Cipher.ENCRYPT_MODE, readerKey);
            return Json.o("term_no", reader.termNo, "pos_sn", reader.serial, "pk", "",
                    "tmk", Crypto.b64(rsa.doFinal(Crypto.unhex(reader.tmk))), "camsg", "00");
        });
        g.on("trans-srv/posSignCert", r -> {
            java.security.KeyFactory.getInstance("RSA").generatePublic(new java.security.spec.X509EncodedKeySpec(Crypto.unb64(r.need("csr"))));
            r.user().certSn = Crypto.hex(Crypto.randomBytes(8));
            r.user().certKey = r.s("csr");
            return Json.o("cert_sn", r.user().certSn, "csr", r.s("csr"), "camsg", "00");
        });
        g.on("trans-srv/posWorkKey", r -> {
            Store.Reader reader = Trades.reader(r.st, r.user(), r.need("pos_sn"), false);
            String key = Trades.newWorkKey(reader, reader.k100());
            return key == null ? Json.o("resp_code", "L0", "work_key", "", "state", "")
                    : Json.o("resp_code", "00", "work_key", key, "state", "03");
        });
        g.on("trans-srv/pay", GatewayPay::pay);
        g.on("trans-srv/payQuery", r -> {
            JsonObject o = Trades.order(r.st, r.user(), r.need("order_id"));
            // No payer's wallet is contacted. A QR order that qrpay left pending becomes a
            // success, with the R1 fee and no card, on the first payQuery after its DUE time,
            // which was set from QR_DELAY. A live QR payment instead waits for the payer to
            // confirm.
            if ("1".equals(Json.s(o, "STATUS")) && System.currentTimeMillis() >= Json.l(o, "DUE")) {
                Trades.settle(r.user(), o, "", Trades.fee("R1", Json.l(o, "AMOUNT")), null);
                Json.put(o, "TRANS_CODE", "00");
                Json.put(o, "TRANS_MSG", "交易成功");
            }
            return Json.o("order_id", Json.s(o, "ORDERID"), "trans_status", Json.s(o, "STATUS"),
                    "trans_code", Json.s(o, "TRANS_CODE"), "trans_msg", Json.s(o, "TRANS_MSG"),
                    "trans_time", Json.s(o, "TRANS_TIME"), "trans_fee", Json.s(o, "FEE"), "amount", Json.s(o, "AMOUNT"));
        });
        g.on("trans-srv/qrpay", r -> {
            JsonObject o = unpaid(r);
            String amount = Crypto.unb64Text(r.need("amount"));
            String code = Crypto.unb64Text(r.need("auth_code"));
            String sign = Crypto.b64Text(Crypto.hex(Crypto.digest("SHA-256",
                    Crypto.utf8(r.user().customerId + "|" + code + "|" + amount + "|" + SCAN_KEY))).toUpperCase());
            if (!sign.equals(r.need("trans_sign"))) {
                throw new Json.Fail("A0", "签名校验失败");
            }
            if (Json.num(amount) != Json.l(o, "AMOUNT")) {
                throw new Json.Fail("43", "订单金额不符");
            }
            // Only the shape of the payment code is checked: 10–15, 25–29 or 30, followed by 16
            // more digits, which makes 18 in all. No wallet is asked whether the code is real, so
            // any code of that shape yields a pending order.
            if (!code.matches("(1[0-5]|2[5-9]|30)\\d{16}")) {
                Trades.fail(o, new String[] {"Q1", "付款码无效"});
                return Json.o("order_id", Json.s(o, "ORDERID"), "trans_status", "3", "trans_msg", "付款码无效");
            }
            Json.put(o, "STATUS", "1");
            Json.put(o, "DUE", String.valueOf(System.currentTimeMillis() + QR_DELAY));
            return Json.o("order_id", Json.s(o, "ORDERID"), "trans_status", "1", "trans_msg", "等待用户支付");
        });
        g.on("trans-srv/insCalc", r -> {
            long amount = Json.num(r.need("amount"));
            return Json.o("status", amount >= 100000 ? "1" : "0", "ins_fee", String.valueOf(insFee(amount)));
        });
        g.on("trans-srv/salesSlip", r -> {
            JsonObject o = Trades.order(r.st, r.user(), r.need("order_id"));
            if (!"2".equals(Json.s(o, "STATUS"))) {
                throw new Json.Fail("45", "交易未成功，无签购单");
            }
            String sign = Json.s(o, "SIGNPIC");
            String merch = Json.s(r.user().merchant, "MER_NAME").isEmpty() ? r.user().name() : Json.s(r.user().merchant, "MER_NAME");
            return Json.o("trans_time", Json.s(o, "TRANS_TIME"), "amount", Json.s(o, "AMOUNT"),
                    "sign_pic_path", sign.isEmpty() ? "" : Files.url(r.server, Files.file(sign)),
                    "bank_name", Json.s(o, "BANKNAME"), "card_no", Store.mask(Json.s(o, "CARDNO")), "merch_name", merch,
                    "merch_no", r.user().merNo, "order_id", Json.s(o, "ORDERID"), "term_no", Json.s(o, "TERMNO"));
        });
    }

    /** The public key of a reader's certificate request (Base64 DER PKCS#10), signed by that key for its serial. */
    static java.security.PublicKey csrKey(String b64, String serial) {
        try {
            org.bouncycastle.jce.PKCS10CertificationRequest csr = new org.bouncycastle.jce.PKCS10CertificationRequest(Crypto.unb64(b64));
            if (csr.verify() && ("CN=" + serial).equals(csr.getCertificationRequestInfo().getSubject().toString())) {
                return csr.getPublicKey();
            }
        } catch (Exception e) {
            // not a certificate request
        }
        throw new Json.Fail("A2", "证书请求无效");
    }

    /** Whether sign (Base64 SHA256withRSA) is the signature of data by the user's gateway certificate certNo. */
    static boolean signedBy(Store.User u, String certNo, String data, String sign) throws Exception {
        if (!certNo.equals(u.certSn) || u.certKey.isEmpty()) {
            return false;
        }
        java.security.Signature s = java.security.Signature.getInstance("SHA256withRSA");
        s.initVerify(java.security.KeyFactory.getInstance("RSA").generatePublic(new java.security.spec.X509EncodedKeySpec(Crypto.unb64(u.certKey))));
        s.update(Crypto.utf8(data));
        return s.verify(Crypto.unb64(sign));
    }

    static long insFee(long amount) {
        return Math.max(100, amount / 1000);
    }

    private static JsonObject unpaid(Gateway.Request r) {
        JsonObject o = Trades.order(r.st, r.user(), r.need("order_id"));
        if (!"0".equals(Json.s(o, "STATUS"))) {
            throw new Json.Fail("43", "订单已支付或已关闭");
        }
        return o;
    }

    /** A card payment: checks and books it; the outcome is read with payQuery. */
    private static JsonObject pay(Gateway.Request r) throws Exception {
        JsonObject o = unpaid(r);
        Store.Reader reader = Trades.reader(r.st, r.user(), r.need("pos_sn"), false);
        String pan = Crypto.unb64Text(r.need("card_no")).trim();
        String amount = Crypto.unb64Text(r.s("amount"));
        if (Json.num(amount) != Json.l(o, "AMOUNT")) {
            throw new Json.Fail("43", "订单金额不符");
        }
        JsonObject custom = Json.obj(r.biz, "custom_field");
        if ("1".equals(Json.s(o, "FACE")) && !Json.s(o, "FACE_TOKEN").equals(Json.s(custom, "face_token"))) {
            Trades.fail(o, new String[] {"F2", "未通过人脸核验"});
            return new JsonObject();
        }
        String pin = Crypto.unb64Text(r.s("pin"));
        String macInput = pan + "|" + amount + "|" + Crypto.unb64Text(r.s("track2")) + "|" + Crypto.unb64Text(r.s("track3"))
                + "|" + pin + "|";
        // the MAC's 8 characters as the reader gives them (LD) or in Base64 (the others)
        String macValue = r.s("mac_value");
        byte[] mac = macValue.isEmpty() ? null : macValue.length() == 8 ? Crypto.utf8(macValue) : Crypto.unb64(macValue);
        String[] res = mac != null && !r.s("cert_no").isEmpty() && !signedBy(r.user(), r.s("cert_no"), macInput + new String(mac, java.nio.charset.StandardCharsets.UTF_8), r.s("trans_sign"))
                ? new String[] {"A3", "交易签名校验失败"} : Trades.authorize(r.st, reader, pan, Json.l(o, "AMOUNT"), pin, macInput, mac);
        if (!"00".equals(res[0])) {
            Trades.fail(o, res);
            return new JsonObject();
        }
        long fee = Trades.fee("R1", Json.l(o, "AMOUNT")) + ("1".equals(Json.s(custom, "ins_flag")) ? insFee(Json.l(o, "AMOUNT")) : 0);
        Trades.settle(r.user(), o, pan, fee, reader);
        Json.put(o, "TRANS_CODE", "00");
        Json.put(o, "TRANS_MSG", "交易成功");
        Json.put(o, "SIGNPIC", r.s("sign_pic"));
        return new JsonObject();
    }
}
