// Stand-in for the app's servers: the calls of the Weex pages' modules that go beside the gateway —
// the signing ticket that the face and ID-card SDKs start with (POST auth/sdk_oauth2_ticket, plain
// JSON {user_id, sdk_type} → {ret_code, ret_msg, ticket, expire_in}).
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class GatewayModules {
    static final long TICKET_SECONDS = 7200;

    private GatewayModules() {
    }

    static void register(HttpServer http) {
        http.createContext("/auth/sdk_oauth2_ticket", GatewayModules::ticket);
    }

    private static void ticket(HttpExchange ex) throws IOException {
        JsonObject req = Json.parse(new String(StubServer.read(ex), StandardCharsets.UTF_8));
        String user = Json.s(req, "user_id").trim();
        JsonObject reply;
        if (user.isEmpty()) {
            reply = Json.o("ret_code", "96", "ret_msg", "缺少参数 user_id");
        } else {
            reply = Json.o("ret_code", "00", "ret_msg", "成功", "ticket", Crypto.alnum(32), "expire_in", String.valueOf(TICKET_SECONDS));
        }
        StubServer.log("sdk ticket for " + user + " (" + Json.s(req, "sdk_type") + ") -> " + Json.s(reply, "ret_code"));
        StubServer.sendJson(ex, reply.toString());
    }
}
