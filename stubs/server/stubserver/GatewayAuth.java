// Stand-in for the app's servers: gateway identity APIs — the merchant's verification and
// binding state, the face risk check of a trade (the face photo must have been uploaded), the
// freeze check of a card and the authentication of a card by its holder.
package stubserver;

import com.google.gson.JsonObject;

/**
 * Registers session-only gateway APIs. bindCredit replaces the user's entry for a card and passes
 * it (status "4") only for a Luhn-valid number with an uploaded photo and a matching holder name.
 * A passed card joins certified, which freezeCardQuery checks for amounts at or above
 * FREEZE_LIMIT.
 */
final class GatewayAuth {
    private GatewayAuth() {
    }

    static void register(Gateway g) {
        g.on("auth-srv/authAndBindQuery", GatewayAuth::authInfo);
        g.on("auth-srv/faceAuthRisk", r -> {
            JsonObject o = Trades.order(r.st, r.user(), r.need("order_id"));
            java.io.File face = Files.file(r.need("pic_data"));
            if (!face.isFile() || face.length() == 0) {
                throw new Json.Fail("F1", "人脸照片不存在，请重新拍摄");
            }
            String token = Crypto.alnum(24);
            Json.put(o, "FACE_TOKEN", token);
            return Json.o("face_token", token);
        });
        g.on("auth-srv/freezeCardQuery", r -> {
            boolean check = Json.num(r.need("amount")) >= Trades.FREEZE_LIMIT && !r.user().certified.contains(r.need("card_no"));
            return Json.o("flag", check ? "1" : "0");
        });
        g.on("auth-srv/bindCredit", r -> {
            String pan = r.need("card_no");
            String[] b = Store.bank(pan);
            Store.Card card = r.st.cards.get(pan);
            boolean ok = NativeVerify.luhn(pan) && Files.file(r.need("card_pic")).isFile()
                    && (card == null ? r.need("name").trim().equals(r.user().name()) : card.holder.equals(r.need("name").trim()));
            r.user().authCards.removeIf(x -> pan.equals(Json.s(x, "CARDNO")));
            r.user().authCards.add(Json.o("AUTHCARD_ID", r.st.id("A"), "CARDNO", pan, "BRANCHNAME", b[1],
                    "BANKACCNAME", r.s("name"), "CARD_TYPE", b[2], "STATUS", ok ? "4" : "5", "BANKCODE", b[0],
                    "CARDFLAG", ok && !"借记卡".equals(b[2]) ? "1" : "0", "BANKNAME", b[1]));
            if (ok) {
                r.user().certified.add(pan);
            }
            NativeVerify.updateCardStatus(r.user());
            return new JsonObject();
        });
    }

    private static JsonObject authInfo(Gateway.Request r) {
        Store.User u = r.user();
        if ("1".equals(r.s("query_type"))) {
            String pan = r.need("card_no");
            for (JsonObject c : u.authCards) {
                if (pan.equals(Json.s(c, "CARDNO"))) {
                    boolean ok = "4".equals(Json.s(c, "STATUS"));
                    return Json.o("card_status", ok ? "1" : "2", "card_desc", ok ? "认证通过" : "持卡人信息不符或卡片照片缺失");
                }
            }
            return Json.o("card_status", "0", "card_desc", "");
        }
        Store.Reader reader = r.st.readers.get(u.possn);
        boolean hasCard = !Json.s(u.realname, "CARDNO").isEmpty();
        return Json.o("user_status", u.status, "user_desc", NativeProfile.statusText(u.status),
                "card_status", hasCard ? "1" : "0", "card_desc", hasCard ? "结算卡已绑定" : "未绑定结算卡",
                "bank_code", Json.s(u.realname, "BANKCODE"), "bank_name", Json.s(u.realname, "BANKNAME"),
                "auth_msg", Json.s(u.realname, "REASON"), "pos_sn", u.possn, "term_no", reader == null ? "" : reader.termNo,
                "pid", "MPOS", "trans_status", NativeTrade.verified(u) ? "1" : "0");
    }
}
