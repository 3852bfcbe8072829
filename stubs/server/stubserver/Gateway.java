// Stand-in for the app's servers: the Weex app's gateway. POST /h/<service>/<api> takes
// {app_id, timestamp, …, biz_content} where biz_content is Base64 of GatewayCipher.encrypt(key,
// JSON text) with a key handed out by h/user-srv/downCypher (or a plain object when the client
// does not encrypt), and answers {ret_code, ret_msg, biz_context} with biz_context encrypted the
// same way (or plain JSON text for a plain request). The envelope ret_code is "00" when the
// request reached its API; the business result is the ret_code/ret_msg inside biz_context ("00"
// ok, "Z8" session expired). The session is the cookie GWSESSION set by h/user-srv/login.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class Gateway {
    static final String COOKIE = "GWSESSION";

    interface Api {
        JsonObject run(Request r) throws Exception;
    }

    /** One gateway call: the decrypted biz_content, the session user, the key it came with. */
    static final class Request {
        final StubServer server;
        final Store st;
        final JsonObject biz;
        final Store.User sessionUser;
        final String key;
        final HttpExchange ex;
        String setCookie;

        Request(StubServer server, JsonObject biz, Store.User user, String key, HttpExchange ex) {
            this.server = server;
            this.st = server.store;
            this.biz = biz;
            this.sessionUser = user;
            this.key = key;
            this.ex = ex;
        }

        String s(String k) {
            return Json.s(biz, k);
        }

        String need(String k) {
            String v = s(k).trim();
            if (v.isEmpty()) {
                throw new Json.Fail("96", "缺少参数 " + k);
            }
            return v;
        }

        Store.User user() {
            return sessionUser;
        }

        /** Decrypts a Base64 field encrypted with the gateway key (the Weex login password). */
        String decryptField(String b64) {
            for (String k : keysFor(key)) {
                try {
                    return new String(GatewayCipher.decrypt(k.getBytes(StandardCharsets.UTF_8), Crypto.unb64(b64)),
                            StandardCharsets.UTF_8);
                } catch (Exception ignored) {
                    // try the next key
                }
            }
            throw new Json.Fail("27", "密码无法解密，请重试");
        }

        private Iterable<String> keysFor(String first) {
            java.util.List<String> keys = new java.util.ArrayList<>(st.aesKeys);
            java.util.Collections.reverse(keys);
            if (first != null) {
                keys.remove(first);
                keys.add(0, first);
            }
            return keys;
        }
    }

    private final StubServer server;
    private final Map<String, Api> apis = new HashMap<>();
    private final Set<String> open = new HashSet<>();

    Gateway(StubServer server, HttpServer http) {
        this.server = server;
        http.createContext("/h/", this::handle);
    }

    /** Registers an API (path after "h/") that needs a logged-in session. */
    void on(String path, Api api) {
        apis.put(path, api);
    }

    /** Registers an API that runs without a session. */
    void open(String path, Api api) {
        apis.put(path, api);
        open.add(path);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/h/".length());
        JsonObject env = Json.parse(new String(StubServer.read(ex), StandardCharsets.UTF_8));
        JsonObject reply;
        String setCookie = null;
        synchronized (server.store) {
            Store st = server.store;
            if (path.equals("user-srv/downCypher")) {
                String key = Crypto.alnum(16);
                st.aesKeys.add(key);
                if (st.aesKeys.size() > 100) {
                    st.aesKeys.remove(0);
                }
                reply = Json.o("ret_code", "00", "ret_msg", "", "biz_context", key);
            } else {
                JsonElement content = env.get("biz_content");
                String key = null;
                JsonObject biz = null;
                if (content != null && content.isJsonPrimitive()) {
                    for (int i = st.aesKeys.size() - 1; i >= 0 && biz == null; i--) {
                        biz = decrypt(st.aesKeys.get(i), content.getAsString());
                        key = st.aesKeys.get(i);
                    }
                } else {
                    biz = content != null && content.isJsonObject() ? content.getAsJsonObject() : new JsonObject();
                }
                Api api = apis.get(path);
                if (biz == null) {
                    reply = Json.o("ret_code", "ERROR.GATEWAY.DECRYPT", "ret_msg", "请求解密失败");
                } else if (api == null) {
                    reply = Json.o("ret_code", "ERROR.GATEWAY.ROUTE", "ret_msg", "不支持的接口 " + path);
                } else {
                    Store.User user = st.sessionUser(cookie(ex));
                    JsonObject out;
                    try {
                        if (user == null && !open.contains(path)) {
                            throw new Json.Fail("Z8", "登录已过期，请重新登录");
                        }
                        Request r = new Request(server, biz, user, key, ex);
                        out = api.run(r);
                        setCookie = r.setCookie;
                        if (!out.has("ret_code")) {
                            out.addProperty("ret_code", "00");
                            out.addProperty("ret_msg", "成功");
                        }
                    } catch (Json.Fail f) {
                        out = Json.o("ret_code", f.code, "ret_msg", f.getMessage());
                    } catch (Exception e) {
                        out = Json.o("ret_code", "99", "ret_msg", "服务器处理失败: " + e);
                    }
                    reply = Json.o("ret_code", "00", "ret_msg", "", "biz_context", encrypt(key, out.toString()));
                    StubServer.log("gateway " + path + " -> " + Json.s(out, "ret_code") + " " + Json.s(out, "ret_msg"));
                }
            }
        }
        if (setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + setCookie + "; Path=/; HttpOnly");
        }
        StubServer.sendJson(ex, reply.toString());
    }

    /** The session id: the GWSESSION cookie. */
    private static String cookie(HttpExchange ex) {
        return StubServer.cookie(ex, COOKIE);
    }

    private static JsonObject decrypt(String key, String b64) {
        try {
            String text = new String(GatewayCipher.decrypt(key.getBytes(StandardCharsets.UTF_8), Crypto.unb64(b64)),
                    StandardCharsets.UTF_8).trim();
            return text.startsWith("{") && text.endsWith("}") ? Json.parse(text) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String encrypt(String key, String text) {
        if (key == null) {
            return text;
        }
        try {
            return Crypto.b64(GatewayCipher.encrypt(key.getBytes(StandardCharsets.UTF_8), text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
