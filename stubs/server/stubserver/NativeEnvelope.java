// Stand-in for the app's servers: the native app's protocol. GET /info?devid=… gives the server
// list (the value of R.string.info_prisator points here); POST /mpos/services takes the command
// envelope {CommandID, TokenID, Body, Sign, …} and answers {CommandID, RetCode, ErrorMsg, TokenID,
// Body}. The session is the cookie MPOSSESSION set by USER_LOGIN.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class NativeEnvelope {
    static final String COOKIE = "MPOSSESSION";
    static final int NACK_RESP = 0x8000;

    interface Command {
        JsonObject run(Request r) throws Exception;
    }

    /** One command call: the envelope's parts, the session user and what goes back besides the Body. */
    static final class Request {
        final StubServer server;
        final Store st;
        final JsonObject body;
        final String token;
        final String sign;
        final Store.User sessionUser;
        String replyToken = "";
        String setCookie;

        Request(StubServer server, JsonObject env, Store.User sessionUser) {
            this.server = server;
            this.st = server.store;
            this.body = Json.obj(env, "Body");
            this.token = Json.s(env, "TokenID");
            this.sign = Json.s(env, "Sign");
            this.sessionUser = sessionUser;
        }

        String s(String k) {
            return Json.s(body, k);
        }

        /** A required body value. */
        String need(String k) {
            String v = s(k).trim();
            if (v.isEmpty()) {
                throw new Json.Fail("96", "缺少参数 " + k);
            }
            return v;
        }

        /** The logged-in user (commands that need a session only run with one). */
        Store.User user() {
            return sessionUser;
        }
    }

    private final StubServer server;
    private final Map<Integer, Command> commands = new HashMap<>();
    private final Set<Integer> open = new HashSet<>();

    NativeEnvelope(StubServer server, HttpServer http) {
        this.server = server;
        http.createContext("/mpos/services", this::services);
        http.createContext("/info", this::info);
    }

    /** Registers a command that needs a logged-in session. */
    void on(int commandId, Command c) {
        commands.put(commandId, c);
    }

    /** Registers a command that runs without a session. */
    void open(int commandId, Command c) {
        commands.put(commandId, c);
        open.add(commandId);
    }

    private void services(HttpExchange ex) throws IOException {
        JsonObject env = Json.parse(new String(StubServer.read(ex), StandardCharsets.UTF_8));
        int id = env.has("CommandID") ? (int) Json.l(env, "CommandID") : 0;
        JsonObject reply;
        String setCookie = null;
        synchronized (server.store) {
            Store.User user = server.store.sessionUser(StubServer.cookie(ex, COOKIE));
            Command c = commands.get(id);
            try {
                if (c == null) {
                    throw new Json.Fail("99", "不支持的命令 " + id);
                }
                if (user == null && !open.contains(id)) {
                    throw new Json.Fail("10", "登录已过期，请重新登录");
                }
                Request r = new Request(server, env, user);
                JsonObject body = c.run(r);
                setCookie = r.setCookie;
                reply = Json.o("CommandID", NACK_RESP | id, "RetCode", "0", "ErrorMsg", "", "TokenID", r.replyToken,
                        "Body", body == null ? new JsonObject() : body);
            } catch (Json.Fail f) {
                reply = Json.o("CommandID", NACK_RESP, "RetCode", f.code, "ErrorMsg", f.getMessage(), "TokenID", "",
                        "Body", new JsonObject());
            } catch (Exception e) {
                reply = Json.o("CommandID", NACK_RESP, "RetCode", "99", "ErrorMsg", "服务器处理失败: " + e, "TokenID", "",
                        "Body", new JsonObject());
            }
        }
        StubServer.log("native 0x" + Integer.toHexString(id) + " -> " + Json.s(reply, "RetCode") + " " + Json.s(reply, "ErrorMsg"));
        if (setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + setCookie + "; Path=/; HttpOnly");
        }
        StubServer.sendJson(ex, reply.toString());
    }

    /** The notices of the server list: the newest release ("1") and the catalogue's goods ("2"). */
    static JsonArray notes() {
        JsonArray notes = new JsonArray();
        Object[] release = Files.latestRelease();
        if (release != null) {
            notes.add(Json.o("ID", "R" + release[0], "NOTI_TITLE", "新版本 " + release[1], "NOTETYPE", "1", "hasread", "0",
                    "CONTENT", Files.notes((java.io.File) release[3]), "NOTI_DATE", Store.now().substring(0, 10), "IMG", ""));
        }
        for (JsonObject g : Store.GOODS) {
            notes.add(Json.o("ID", "S" + Json.s(g, "GOODSID"), "NOTI_TITLE", Json.s(g, "GOODSNAME") + " 热销中", "NOTETYPE", "2",
                    "hasread", "0", "CONTENT", Json.s(g, "GOODSNAME") + " 售价 " + NativeShop.yuan(Json.l(g, "PRICE")) + " 元",
                    "NOTI_DATE", Store.now().substring(0, 10), "IMG", Json.s(g, "IMG")));
        }
        return notes;
    }

    /** The bootstrap server list: this server as the one enabled trade server; notices of the newest release and the catalogue; ads of the catalogue. */
    private void info(HttpExchange ex) throws IOException {
        JsonObject reply;
        synchronized (server.store) {
            JsonArray notes = notes();
            JsonArray ads = new JsonArray();
            for (JsonObject g : Store.GOODS) {
                ads.add(Json.o("ADID", "AD" + Json.s(g, "GOODSID"), "TAG", "GOODS", "EXCHANGE", "",
                        "SKIP_ADDRESS", "", "IMAGE_BIG", Json.s(g, "IMG"), "IMAGE_SMAILL", Json.s(g, "IMG")));
            }
            // Maintenance: while <stub.files>/maintenance.txt exists, its first line is the notice's title, the rest its text.
            java.io.File maintenance = Files.file("maintenance.txt");
            String[] notice = maintenance.isFile()
                    ? (new String(java.nio.file.Files.readAllBytes(maintenance.toPath()), StandardCharsets.UTF_8) + "\n").split("\n", 2)
                    : new String[]{"", ""};
            reply = Json.o(
                    "svrinfo", Json.o("state", maintenance.isFile() ? "1" : "0", "adver", String.valueOf(ads.size()),
                            "notever", String.valueOf(notes.size()), "trdver", "1", "title", notice[0].trim(),
                            "content", notice[1].trim(), "guide_page_ver", "0"),
                    "adlist", ads,
                    "notelist", notes,
                    "trdsvrlist", Json.a(java.util.Collections.singletonList(
                            Json.o("url", server.baseUrl(), "enable", "0", "name", "stub", "session", ""))),
                    "guide_page_list", new JsonArray());
        }
        StubServer.log("native info for devid " + ex.getRequestURI().getRawQuery());
        StubServer.sendJson(ex, reply.toString());
    }
}
