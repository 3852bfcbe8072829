// Stand-in for the app's servers (they can't be had): a small working replacement on
// 127.0.0.1 that serves the native app's command protocol, the Weex app's gateway, and the
// files both download and upload, over one in-memory store (see README, "Stand-ins").
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StubServer {
    static final Map<String, String> LAST_CODES = new ConcurrentHashMap<>();
    private static final File LOG = new File(System.getProperty("stub.log", "target/stub-server.log"));

    private final HttpServer http;
    final Store store = new Store();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        NativeEnvelope commands = new NativeEnvelope(this, http);
        NativeAccount.register(commands);
        NativeProfile.register(commands);
        NativeVerify.register(commands);
        NativeMoney.register(commands);
        NativeShop.register(commands);
        NativeTrade.register(commands);
        Gateway gateway = new Gateway(this, http);
        GatewayUser.register(gateway);
        GatewayAuth.register(gateway);
        GatewayPay.register(gateway);
        Files.register(this, http);
        GatewayModules.register(http);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        log("stub server listening on " + s.baseUrl());
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:&lt;port&gt;/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        log("stub server stopped");
    }

    /** The last identity code (SMS, voice or e-mail) sent to a phone number or e-mail address, or null. */
    public static String lastCode(String phoneOrEmail) {
        return LAST_CODES.get(phoneOrEmail);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }

    static synchronized void log(String line) {
        String text = Store.now() + " " + line;
        System.out.println(text);
        File dir = LOG.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (PrintWriter w = new PrintWriter(new FileWriter(LOG, true))) {
            w.println(text);
        } catch (IOException e) {
            System.err.println("stub server: cannot write " + LOG + ": " + e);
        }
    }

    static byte[] read(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The value of a request cookie, or null. */
    static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList())) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }
}
