// Stand-in for the app's servers: native account commands — identity codes, register, log in and
// out, passwords (login and trade), phone and e-mail, certificates for signed requests, versions.
// A login password is stored as the client sends it (Base64 of the MD5 of the password) and
// compared as is. The trade password is checked against the proof stored when it was set: PAYPWD
// when the client sends one, else the envelope Sign.
package stubserver;

import com.google.gson.JsonObject;

final class NativeAccount {
    private NativeAccount() {
    }

    static void register(NativeEnvelope c) {
        c.open(0x0601, NativeAccount::getIdentCode);          // GET_IDENTCODE
        c.open(0x0602, NativeAccount::checkIdentCode);        // CHK_IDENTCODE
        c.open(0x0603, NativeAccount::userRegister);          // USER_REGISTER
        c.open(0x0604, NativeAccount::queryUserInfo);         // QUERY_USERINFO
        c.open(0x061E, NativeAccount::login);                 // USER_LOGIN
        c.on(0x061F, r -> {                                   // USER_LOGOUT
            r.st.endSessions(r.user().phone);
            return Json.o("MESSAGE", "已退出");
        });
        c.open(0x0609, r -> {                                 // FIND_PWD
            Store.User u = r.st.user(r.need("USERMP"));
            r.st.useToken(r.token, u.phone, "ident");
            u.pwd = r.need("NEWPWD");
            r.st.endSessions(u.phone);
            return Json.o("MESSAGE", "登录密码已重置，请重新登录");
        });
        c.on(0x061B, r -> {                                   // MODIFY_PWD
            if (!r.user().pwd.equals(r.need("OLDPWD"))) {
                throw new Json.Fail("25", "原密码错误");
            }
            r.user().pwd = r.need("NEWPWD");
            return Json.o("MESSAGE", "登录密码已修改");
        });
        c.on(0x069E, NativeAccount::updatePhone);             // UPDATE_PHONE
        c.on(0x0647, NativeAccount::supplyInformation);       // SUPPLY_INFORMATION
        c.on(0x061D, r -> {                                   // CHECK_PAY_PWD
            String ca = camsg(r);
            if ("00".equals(ca)) {
                checkPayPwd(r, "PAYPWD");
                r.replyToken = r.st.newToken(r.user().phone, "paypwd");
            }
            return Json.o("CAMSG", ca);
        });
        c.on(0x061A, r -> {                                   // FIND_PAY_PWD
            String ca = camsg(r);
            if ("00".equals(ca)) {
                r.st.useToken(r.token, r.user().phone, "ident");
                r.user().tradePwd = proof(r, "NEWPAYPWD");
            }
            return Json.o("CAMSG", ca, "MESSAGE", "00".equals(ca) ? "交易密码已重置" : "");
        });
        c.on(0x061C, r -> {                                   // MODIFY_PAY_PWD
            checkPayPwd(r, "OLDPAYPWD");
            r.user().tradePwd = r.need("NEWPAYPWD");
            return Json.o("MESSAGE", "交易密码已修改");
        });
        c.on(0x0649, NativeAccount::signCsr);                 // SIGN_CSR
        c.open(0x0622, r -> Files.versionBody(r.server, Json.l(r.body, "VERID"))); // VERSION_QUERY
    }

    private static JsonObject getIdentCode(NativeEnvelope.Request r) {
        int type = (int) Json.l(r.body, "IDENTTYPE");
        String target = type == 2 ? r.need("EMAIL") : r.need("USERMP");
        r.st.newCode(target, type == 2 ? "e-mail" : type == 3 ? "voice" : "SMS");
        return Json.o("MESSAGE", (type == 2 ? "验证码已发送至邮箱 " : "验证码已发送至 ") + target);
    }

    private static JsonObject checkIdentCode(NativeEnvelope.Request r) {
        String phone = r.need("USERMP");
        int type = (int) Json.l(r.body, "IDENTTYPE");
        if (type == 3) {
            String id = Json.s(r.st.user(phone).realname, "IDCARDNO");
            if (id.isEmpty() || !id.equalsIgnoreCase(r.need("VERIFYNUM"))) {
                throw new Json.Fail("26", "身份证号码与实名信息不符");
            }
        } else {
            r.st.useCode(type == 2 ? r.need("EMAIL") : phone, r.need("VERIFYNUM"));
        }
        r.replyToken = r.st.newToken(phone, "ident");
        return new JsonObject();
    }

    private static JsonObject userRegister(NativeEnvelope.Request r) {
        String phone = r.need("USERMP");
        if (r.token.isEmpty()) {
            r.st.useCode(phone, r.need("CAPTCHA"));
        } else {
            r.st.useToken(r.token, phone, "ident");
        }
        Store.User u = r.st.register(phone, r.need("USERPWD"));
        u.tradePwd = r.s("PAYPWD");
        u.email = r.s("EMAIL");
        return Json.o("MESSAGE", "注册成功");
    }

    private static JsonObject queryUserInfo(NativeEnvelope.Request r) {
        String phone = r.need("USERMP");
        if (!"2".equals(r.s("TYPE"))) {
            return Json.o("EXIST", r.st.users.containsKey(phone) ? "1" : "0");
        }
        Store.User u = r.user();
        if (u == null) {
            throw new Json.Fail("10", "登录已过期，请重新登录");
        }
        JsonObject rn = u.realname;
        return Json.o("USERID", u.customerId, "USERNAME", u.name(), "IDCARDNO", Json.s(rn, "IDCARDNO"),
                "USERADDRESS", Json.s(rn, "USERADDRESS"), "USERAREAID", Json.s(rn, "USERAREAID"), "EMAIL", u.email,
                "BANKCARDNO", Json.s(rn, "CARDNO"), "BRANCHNAME", Json.s(rn, "BRANCHNAME"),
                "SUBBANKCODE", Json.s(rn, "SUBBANKCODE"), "BANKCODE", Json.s(rn, "BANKCODE"),
                "BANKPROVINCENAME", Json.s(rn, "PROVINCE"), "BANKCITYNAME", Json.s(rn, "CITY"),
                "BANKNAME", Json.s(rn, "BANKNAME"), "USER_STATUS", NativeVerify.oldStatus(u.status));
    }

    private static JsonObject login(NativeEnvelope.Request r) {
        Store.User u = r.st.users.get(r.need("USERMP"));
        if (u == null || !u.pwd.equals(r.need("USERPWD"))) {
            throw new Json.Fail("27", "手机号或密码错误");
        }
        r.setCookie = r.st.newSession(u);
        Store.Reader reader = r.st.readers.get(u.possn);
        JsonObject b = Json.o("CUSTOMER_ID", u.customerId, "MERNO", u.merNo, "POSSN", u.possn,
                "TERMNO", reader == null ? "" : reader.termNo, "EMAIL", u.email, "USER_STATUS", u.status,
                "INVITECODE", u.inviteCode, "NICKNAME", u.nickname, "USERIMG", u.img, "REALNAME", u.name(),
                "HASPWD", u.tradePwd.isEmpty() ? "0" : "1", "LEVEL", String.valueOf(u.level()),
                "LEVELNAME", "VIP" + u.level(), "CARD_STATUS", u.cardStatus,
                "ISQUICK", reader != null && reader.k100() ? "1" : "0");
        JsonObject v = Files.versionBody(r.server, -1);
        for (String k : v.keySet()) {
            b.add(k, v.get(k));
        }
        return b;
    }

    private static JsonObject updatePhone(NativeEnvelope.Request r) {
        Store.User u = r.user();
        String phone = r.need("NEWPHONE");
        if (r.st.users.containsKey(phone)) {
            throw new Json.Fail("24", "该手机号已注册");
        }
        r.st.useCode(phone, r.need("NEWPHONECAPTCHA"));
        r.st.useToken(r.token, u.phone, "ident");
        r.st.users.remove(u.phone);
        r.st.endSessions(u.phone);
        for (Store.Reader reader : r.st.readers.values()) {
            if (reader.owner.equals(u.phone)) {
                reader.owner = phone;
            }
        }
        u.phone = phone;
        r.st.users.put(phone, u);
        return Json.o("MESSAGE", "手机号已更换，请用新手机号登录");
    }

    private static JsonObject supplyInformation(NativeEnvelope.Request r) {
        Store.User u = r.user();
        if (!r.s("NICKNAME").isEmpty()) {
            u.nickname = r.s("NICKNAME");
            return Json.o("MESSAGE", "昵称已修改");
        }
        if (!r.s("USERIMG").isEmpty()) {
            u.img = r.s("USERIMG");
            return Json.o("MESSAGE", "头像已修改");
        }
        if (!r.s("EMAIL").isEmpty()) {
            r.st.useCode(r.s("EMAIL"), r.need("EMAILCAPTCHA"));
            r.st.useToken(r.token, u.phone, "ident");
            u.email = r.s("EMAIL");
            return Json.o("MESSAGE", "邮箱已绑定");
        }
        String ca = camsg(r);
        if ("00".equals(ca)) {
            r.st.useToken(r.token, u.phone, "ident");
            u.tradePwd = proof(r, "PAYPWD");
        }
        return Json.o("CAMSG", ca, "MESSAGE", "00".equals(ca) ? "交易密码已设置" : "");
    }

    /** "00" when the request names the certificate issued to the user, else "01" (ask for a new one). */
    static String camsg(NativeEnvelope.Request r) {
        String sn = r.s("DATA_CERTNO").isEmpty() ? r.s("CERTNO") : r.s("DATA_CERTNO");
        return !r.user().certSn.isEmpty() && r.user().certSn.equals(sn) ? "00" : "01";
    }

    /** What stands for the trade password in a request: the given key's value, else the envelope Sign. */
    static String proof(NativeEnvelope.Request r, String key) {
        String p = r.s(key).isEmpty() ? r.sign : r.s(key);
        if (p.isEmpty()) {
            throw new Json.Fail("96", "缺少交易密码");
        }
        return p;
    }

    static void checkPayPwd(NativeEnvelope.Request r, String key) {
        if (r.user().tradePwd.isEmpty()) {
            throw new Json.Fail("28", "请先设置交易密码");
        }
        if (!r.user().tradePwd.equals(proof(r, key))) {
            throw new Json.Fail("29", "交易密码错误");
        }
    }

    /**
     * Issues a certificate for the CSR: Base64 of the JSON {"serial", "subject", "csr"}; its serial
     * becomes the one the user's signed requests must name.
     */
    private static JsonObject signCsr(NativeEnvelope.Request r) {
        String csr = r.need("CSR_FILE");
        String serial = Crypto.hex(Crypto.randomBytes(8));
        String cert = Crypto.b64(Crypto.utf8(Json.o("serial", serial, "subject", r.s("DATA_IDENTITY"), "csr", csr).toString()));
        r.user().certSn = serial;
        return Json.o("CSR", cert, "CERT_SN", serial, "CAMSG", "00");
    }
}
