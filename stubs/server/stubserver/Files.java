// Stand-in for the app's servers: files. Downloads under /files/ (from the folder stub.files,
// default target/stub-files), uploads (multipart, stored there, answered with a URL that serves
// them), app releases (<code>-<name>[-force].apk in <stub.files>/updates, with an optional
// <same name>.txt as release notes) for both update checks, and Weex page bundles under /weex/.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Files {
    static final File ROOT = new File(System.getProperty("stub.files", "target/stub-files")).getAbsoluteFile();
    /** Weex pages the app names; each is served as a placeholder bundle unless a file replaces it. */
    static final String[] PAGES = {"index/home.js", "index/my.js", "index/cardPay.js", "setting/register.js",
            "setting/safesetting/forgetPassword.js"};

    private Files() {
    }

    static void register(StubServer server, HttpServer http) {
        http.createContext("/files/", ex -> download(ex, file(ex.getRequestURI().getPath().substring("/files/".length()))));
        http.createContext("/open/file/upload", ex -> upload(server, ex));
        http.createContext("/access/basedata/BDA001/", ex -> updateCheck(server, ex));
        http.createContext("/weex/", ex -> weex(server, ex));
        // Every request under /pay/ gets the same fixed page with status 200, saying that the test
        // server connects to no payment channel and that the order stays unpaid. Nothing is
        // charged and no order is touched, unlike a live payment page.
        http.createContext("/pay/", ex -> StubServer.send(ex, 200, "text/html;charset=UTF-8",
                "<html><body>测试服务器不接入支付通道，订单未支付。</body></html>".getBytes(StandardCharsets.UTF_8)));
    }

    static File file(String relative) {
        File f = new File(ROOT, relative).getAbsoluteFile();
        return f.toPath().normalize().startsWith(ROOT.toPath()) ? f : new File(ROOT, "-");
    }

    static String url(StubServer server, File f) {
        return server.baseUrl() + "files/" + ROOT.toPath().relativize(f.toPath()).toString().replace('\\', '/');
    }

    private static void download(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) {
            StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String n = f.getName().toLowerCase();
        String type = n.endsWith(".apk") ? "application/vnd.android.package-archive"
                : n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".js") ? "application/javascript" : "application/octet-stream";
        StubServer.send(ex, 200, type, java.nio.file.Files.readAllBytes(f.toPath()));
    }

    /** Stores bytes as a new file under upload/ and returns it. */
    static File store(String name, byte[] data) throws IOException {
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : ".bin";
        File f = new File(ROOT, "upload/" + System.currentTimeMillis() + Crypto.digits(4) + ext);
        f.getParentFile().mkdirs();
        java.nio.file.Files.write(f.toPath(), data);
        return f;
    }

    /** Stores the image of a "data:…;base64,…" value; returns its path under the files folder, or "". */
    static String storeDataUri(String value) throws IOException {
        int comma = value.indexOf(',');
        if (!value.startsWith("data:") || comma < 0) {
            return "";
        }
        String ext = value.startsWith("data:image/png") ? ".png" : ".jpg";
        return "upload/" + store("image" + ext, Crypto.unb64(value.substring(comma + 1))).getName();
    }

    private static void upload(StubServer server, HttpExchange ex) throws IOException {
        Map<String, byte[]> fields = new HashMap<>();
        Map<String, String> names = new HashMap<>();
        multipart(ex.getRequestHeaders().getFirst("Content-Type"), StubServer.read(ex), fields, names);
        JsonObject reply;
        if (!fields.containsKey("file")) {
            reply = Json.o("ret_code", "96", "ret_msg", "缺少文件");
        } else {
            String name = names.get("file").isEmpty() && fields.containsKey("pic_file")
                    ? new String(fields.get("pic_file"), StandardCharsets.UTF_8) : names.get("file");
            File f = store(name, fields.get("file"));
            reply = Json.o("ret_code", "00", "ret_msg", "上传成功", "pic_path", "upload/" + f.getName(), "pic_url", url(server, f));
            StubServer.log("upload " + f.getName() + " (" + f.length() + " bytes)");
        }
        StubServer.sendJson(ex, reply.toString());
    }

    /** Splits a multipart/form-data body into its fields (bytes) and their file names. */
    static void multipart(String contentType, byte[] body, Map<String, byte[]> fields, Map<String, String> names) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = attribute(head, "name");
            if (name != null) {
                byte[] value = new byte[Math.max(0, next - 2 - (headEnd + 4))];
                System.arraycopy(body, headEnd + 4, value, 0, value.length);
                fields.put(name, value);
                String fileName = attribute(head, "filename");
                names.put(name, fileName == null ? "" : fileName);
            }
            at = next;
        }
    }

    private static String attribute(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The newest release in updates/: {code, name, force, file}, or null. */
    static Object[] latestRelease() {
        File[] apks = new File(ROOT, "updates").listFiles((d, n) -> n.matches("\\d+-.+\\.apk"));
        Object[] best = null;
        for (File f : apks == null ? new File[0] : apks) {
            String base = f.getName().substring(0, f.getName().length() - 4);
            long code = Long.parseLong(base.substring(0, base.indexOf('-')));
            boolean force = base.endsWith("-force");
            String name = base.substring(base.indexOf('-') + 1, force ? base.length() - 6 : base.length());
            if (best == null || code > (Long) best[0]) {
                best = new Object[] {code, name, force, f};
            }
        }
        return best;
    }

    static String notes(File apk) {
        File txt = new File(apk.getParentFile(), apk.getName().replaceAll("\\.apk$", ".txt"));
        try {
            return txt.isFile() ? new String(java.nio.file.Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8).trim() : "";
        } catch (IOException e) {
            return "";
        }
    }

    /** VERSION_QUERY body: the newest release when it is newer than the caller's version, else {}. */
    static JsonObject versionBody(StubServer server, long current) {
        Object[] r = latestRelease();
        if (r == null || (Long) r[0] <= current) {
            return new JsonObject();
        }
        File f = (File) r[3];
        return Json.o("VERID", String.valueOf(r[0]), "VERNAME", r[1], "VERREMARK", notes(f), "SYSTEM", "android",
                "FORCEUPT", (Boolean) r[2] ? "1" : "0", "URL", Crypto.b64Text(url(server, f)),
                "SIZE", String.format("%.2f", f.length() / 1048576.0));
    }

    /** The Weex app's update check: plain JSON {app_id, version_code, platform} → the newest release. */
    private static void updateCheck(StubServer server, HttpExchange ex) throws IOException {
        JsonObject req = Json.parse(new String(StubServer.read(ex), StandardCharsets.UTF_8));
        Object[] r = latestRelease();
        JsonObject reply = r == null ? Json.o("ret_code", "00", "ret_msg", "", "version_code", 0)
                : Json.o("ret_code", "00", "ret_msg", "", "version_code", r[0], "version_name", r[1],
                "version_desc", notes((File) r[3]), "url", url(server, (File) r[3]), "force_update", (Boolean) r[2] ? 1 : 0);
        StubServer.log("update check from version " + Json.s(req, "version_code"));
        StubServer.sendJson(ex, reply.toString());
    }

    /** Text of a Weex page: the file under weex/ when there is one, else a placeholder bundle. */
    static byte[] bundle(String page) throws IOException {
        File f = file("weex/" + page);
        if (f.isFile()) {
            return java.nio.file.Files.readAllBytes(f.toPath());
        }
        String name = page.replace("\"", "");
        return ("// { \"framework\": \"Vue\" }\n// Placeholder page bundle served by the stub server for " + name + "\n"
                + "new Vue({ el: '#root', render: function (h) { return h('text', '" + name + "') } })\n")
                .getBytes(StandardCharsets.UTF_8);
    }

    static String md5(byte[] data) {
        return Crypto.hex(Crypto.digest("MD5", data)).toLowerCase();
    }

    private static void weex(StubServer server, HttpExchange ex) throws IOException {
        String page = ex.getRequestURI().getPath().substring("/weex/".length());
        if (page.equals("weex-mpos.json")) {
            JsonArray list = new JsonArray();
            for (String p : PAGES) {
                list.add(Json.o("url", server.baseUrl() + "weex/" + p, "token", md5(bundle(p))));
            }
            StubServer.sendJson(ex, list.toString());
        } else if (page.endsWith(".js")) {
            StubServer.send(ex, 200, "application/javascript", bundle(page));
        } else {
            download(ex, file("weex/" + page));
        }
    }
}
