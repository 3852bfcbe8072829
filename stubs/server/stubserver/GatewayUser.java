// Stand-in for the app's servers: gateway user APIs — log in (password, SMS code, third-party
// account) with the GWSESSION cookie, SMS codes, binding a third-party account (h/user-srv/register),
// third-party access tokens and signatures, and the Weex home page of the product (app-manage-api).
// The password-login phone is Base64 of the lowercase hex SHA-256 of the phone number; the
// password is Base64 of GatewayCipher.encrypt(key, password), checked against the account's
// stored Base64(MD5(password)).
package stubserver;

import com.google.gson.JsonObject;

final class GatewayUser {
    private GatewayUser() {
    }

    static void register(Gateway g) {
        g.open("user-srv/login", GatewayUser::login);
        g.open("user-srv/captcha", r -> {
            String phone = r.need("user_mp");
            r.st.newCode(phone, "SMS");
            return Json.o("token_id", r.st.newToken(phone, "captcha"), "message", "验证码已发送至 " + phone);
        });
        g.open("user-srv/register", GatewayUser::bind);
        g.open("user-srv/getAccessToken", GatewayUser::accessToken);
        g.open("user-srv/getAppSign", r -> {
            String context = r.need("context");
            String sign = Crypto.b64(Crypto.digest("SHA-256", Crypto.utf8(context + r.need("third_app_type"))));
            return Json.o("context", context + "&sign=" + java.net.URLEncoder.encode(sign, "UTF-8"),
                    "sign_data", sign, "sign_method", "SHA256");
        });
        g.on("app-manage-api/app", r -> {
            byte[] home = Files.bundle("index/home.js");
            String md5 = Files.md5(home);
            return Json.o("force_update", "0", "ver_id", md5.substring(0, 8),
                    "full_url", r.server.baseUrl() + "weex/index/home.js", "full_abstract", md5);
        });
        g.on("user-srv/invitationUrl", r -> Json.o("url", r.server.baseUrl() + "weex/invite.js?code=" + r.user().inviteCode));
    }

    /** The account whose phone hashes to the Base64 SHA-256 hex value, or null. */
    static Store.User byHashedPhone(Store st, String b64) {
        String hash = Crypto.unb64Text(b64);
        for (Store.User u : st.users.values()) {
            if (Crypto.hex(Crypto.digest("SHA-256", Crypto.utf8(u.phone))).equalsIgnoreCase(hash)) {
                return u;
            }
        }
        return null;
    }

    private static Store.User byPassword(Gateway.Request r) {
        Store.User u = byHashedPhone(r.st, r.need("user_mp"));
        if (u == null || !u.pwd.equals(Crypto.md5Base64(r.decryptField(r.need("user_pwd"))))) {
            throw new Json.Fail("27", "手机号或密码错误");
        }
        return u;
    }

    private static Store.User bySms(Gateway.Request r, boolean create) {
        String phone = r.need("user_mp");
        r.st.useCode(phone, r.need("captcha"));
        if (!r.s("token_id").isEmpty()) {
            r.st.useToken(r.s("token_id"), phone, "captcha");
        }
        Store.User u = r.st.users.get(phone);
        if (u == null && create) {
            u = r.st.register(phone, "");
        }
        if (u == null) {
            throw new Json.Fail("20", "该手机号未注册");
        }
        return u;
    }

    private static JsonObject login(Gateway.Request r) {
        String type = r.need("login_type");
        Store.User u;
        if ("1".equals(type)) {
            u = byPassword(r);
        } else if ("2".equals(type)) {
            u = bySms(r, true); // the app tells the user an SMS login creates the account
        } else {
            u = null;
            String platform = "3".equals(type) ? "weixin" : "4".equals(type) ? "qq" : "alipay";
            for (Store.User x : r.st.users.values()) {
                if (r.need("user_mp").equals(x.third.get(platform))) {
                    u = x;
                }
            }
            if (u == null) {
                throw new Json.Fail("1002", "第三方账号未绑定");
            }
        }
        r.setCookie = r.st.newSession(u);
        Store.Reader reader = r.st.readers.get(u.possn);
        String merchName = Json.s(u.merchant, "MER_NAME").isEmpty() ? u.name() : Json.s(u.merchant, "MER_NAME");
        return Json.o("customer_id", u.customerId, "email", u.email, "merch_name", merchName, "merch_no", u.merNo,
                "nick_name", u.nickname, "user_img", u.img, "has_pwd", u.tradePwd.isEmpty() ? "0" : "1",
                "reg_method", u.third.isEmpty() ? "1" : "2", "deposit_status", "01".equals(u.status) ? "1" : "0",
                "pid", "MPOS", "pos_sn", reader == null ? "" : reader.serial);
    }

    /** Binds a third-party account to an account proven by password (reg_type 2) or SMS code (3). */
    private static JsonObject bind(Gateway.Request r) {
        Store.User u = "3".equals(r.s("reg_type")) ? bySms(r, true) : byPassword(r);
        String platform = r.need("third_app_type");
        String account = r.need("third_app_account");
        for (Store.User x : r.st.users.values()) {
            if (account.equals(x.third.get(platform)) && x != u) {
                throw new Json.Fail("1003", "该第三方账号已绑定其他手机号");
            }
        }
        u.third.put(platform, account);
        return new JsonObject();
    }

    /**
     * The union id of a third-party authorisation: derived from the authorisation code (QQ sends the
     * JSON {id, expire_in, access_token}, whose id is used), so the same account gives the same id.
     */
    private static JsonObject accessToken(Gateway.Request r) {
        String platform = r.need("third_app_type");
        String code = r.need("auth_code");
        JsonObject qq = Json.parse(code);
        String subject = qq.has("id") ? Json.s(qq, "id") : code;
        String union = platform + "_" + Crypto.hex(Crypto.digest("SHA-256", Crypto.utf8(subject))).substring(0, 16).toLowerCase();
        boolean bound = false;
        for (Store.User x : r.st.users.values()) {
            bound |= union.equals(x.third.get(platform));
        }
        return Json.o("bind_status", bound ? "1" : "0", "access_token", Crypto.alnum(32), "union_id", union,
                "platform", platform);
    }
}
