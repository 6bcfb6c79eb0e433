package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoWSD;

/**
 * Stand-in for the app's backend server, written from the app's callers: the HTTP API and the
 * chat websocket on one port, with its state in memory (Store) and uploaded files on disk under
 * target/stub-server/. Paths: /api/ (Contants.SERVER), /login/ (SERVER_LOGIN), /upload/
 * (SERVER_PHTOT), /chat (SERVER_CHAT, websocket), /special/, /facemall/, /paypal, /files/
 * (uploads), /art/ (catalogue placeholders) and /download/ (an update). Every API reply is
 * HTTP 200 with a JSON object.
 */
public class StubServer {
    public final Store store = new Store();
    final Chat chat = new Chat(this);
    final Api api = new Api(this);
    final File dir = new File("target/stub-server");
    /** Registration style reg/check/email answers: "strict" (SMS code) or "easy" (captcha only). */
    public volatile String regStyle = "strict";
    /** Whether reg/check/email asks for the women's video check (easy path). */
    public volatile boolean videoCheck;
    /** The newer app package the server offers at /download/ (login's update answer); null: none. */
    public volatile File release;

    private final Http http;

    public StubServer(int port) {
        http = new Http(port);
    }

    /** Starts a server on 127.0.0.1 at port (0 = a free port); port() tells which. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.dir.mkdirs();
        // No socket read timeout: the chat socket stays open between heartbeats.
        s.http.start(0, true);
        System.out.println("[stub-server] listening on http://127.0.0.1:" + s.port());
        return s;
    }

    public int port() {
        return http.getListeningPort();
    }

    public void stop() {
        http.stop();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.join();
    }

    private synchronized void join() throws InterruptedException {
        while (true) {
            wait();
        }
    }

    /** The last SMS code the stand-in sender wrote to the log for this phone number. */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    /** The code of the captcha image last handed out, with or without a session. */
    public String captcha(String token) {
        synchronized (store) {
            Store.Session s = token == null ? null : store.sessions.get(token);
            return s != null ? s.captcha : store.anonymous.captcha;
        }
    }

    /** NanoHTTPD's server: plain requests come to serveHttp, websocket upgrades go to Chat. */
    private class Http extends NanoWSD {
        Http(int port) {
            super("127.0.0.1", port);
        }

        @Override
        protected WebSocket openWebSocket(IHTTPSession handshake) {
            return chat.open(handshake);
        }

        @Override
        protected boolean useGzipWhenAccepted(Response r) {
            return false;
        }

        @Override
        protected Response serveHttp(IHTTPSession s) {
            return StubServer.this.serveHttp(s);
        }
    }

    private Response serveHttp(IHTTPSession s) {
        try {
            String uri = s.getUri();
            String host = s.getHeaders().get("host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            if (uri.startsWith("/files/")) {
                File f = new File(dir, uri.substring(7).replaceAll("_[pr]\\d+(\\.\\w+)$", "_p0$1"));
                return f.isFile() ? file(new FileInputStream(f), f.length(), uri) : notFound();
            } else if (uri.startsWith("/art/") || uri.startsWith("/special/")) {
                return art(uri.replaceAll("_[pr]\\d+(\\.\\w+)$", "$1"));
            } else if (uri.startsWith("/facemall/")) {
                String[] p = uri.split("/");
                if (p.length < 4) {
                    return notFound();
                }
                String kind = p[3].startsWith("banner") ? "-banner.png" : p[3].startsWith("icon") ? "-icon.png" : ".gif";
                return art("/facemall/" + p[2] + kind);
            } else if (uri.startsWith("/download/")) {
                File f = release;
                return f != null && uri.equals("/download/" + f.getName()) ? file(new FileInputStream(f), f.length(), uri) : notFound();
            } else if (uri.startsWith("/paypal")) {
                Map<String, String> q = new HashMap<>();
                form(s.getQueryParameterString(), q);
                return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html; charset=UTF-8",
                        PaymentPage.html(value(q, "income"), value(q, "type")));
            }
            Req req = request(s, base);
            if (req == null) {
                return notFound();
            }
            JsonObject reply;
            byte[] image = null;
            synchronized (store) {
                if (req.route.equals("img")) {
                    image = captchaImage(req);
                    reply = null;
                } else {
                    reply = api.handle(req);
                }
            }
            Response r = image != null
                    ? NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "image/png", new java.io.ByteArrayInputStream(image), image.length)
                    : NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", reply.toString());
            if (req.setToken != null) {
                r.addHeader("Set-Cookie", "token=" + req.setToken + "; Path=/");
            }
            return r;
        } catch (Exception e) {
            e.printStackTrace();
            return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", "{\"status\":500}");
        }
    }

    /** One API call: its route (path without the base prefix), parameters and uploaded files. */
    static class Req {
        String route, base, cookie, setToken;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, File> files = new LinkedHashMap<>();

        String p(String key) {
            return value(params, key);
        }
    }

    private Req request(IHTTPSession s, String base) throws Exception {
        String uri = s.getUri();
        Req req = new Req();
        for (String prefix : new String[] {"/api/", "/login/", "/upload/"}) {
            if (uri.startsWith(prefix)) {
                req.route = uri.substring(prefix.length());
            }
        }
        if (uri.equals("/upload") || uri.equals("/upload/")) {
            req.route = "upload";
        }
        if (req.route == null) {
            return null;
        }
        while (req.route.endsWith("/")) {
            req.route = req.route.substring(0, req.route.length() - 1);
        }
        req.base = base;
        req.cookie = s.getCookies().read("token");
        form(s.getQueryParameterString(), req.params);
        String type = s.getHeaders().get("content-type");
        if (s.getMethod() == Method.POST && type != null && type.toLowerCase().startsWith("multipart/")) {
            Map<String, String> tmp = new HashMap<>();
            // The app's multipart fields are UTF-8 without a charset; NanoHTTPD would read them as US-ASCII.
            s.getHeaders().put("content-type", type + "; charset=UTF-8");
            s.parseBody(tmp);
            for (Map.Entry<String, List<String>> e : s.getParameters().entrySet()) {
                req.params.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
            }
            for (Map.Entry<String, String> e : tmp.entrySet()) {
                // NanoHTTPD's temporary file lasts until the reply is out; save() copies it.
                req.files.put(e.getKey(), new File(e.getValue()));
            }
        } else if (s.getMethod() == Method.POST) {
            String length = s.getHeaders().get("content-length");
            int n = length == null ? 0 : Integer.parseInt(length.trim());
            byte[] body = new byte[n];
            InputStream in = s.getInputStream();
            for (int off = 0, k; off < n && (k = in.read(body, off, n - off)) > 0; off += k) {
            }
            form(new String(body, StandardCharsets.UTF_8), req.params);
        }
        System.out.println("[stub-server] " + req.route + " " + req.params.keySet());
        return req;
    }

    static String value(Map<String, String> m, String key) {
        String v = m.get(key);
        return v == null ? "" : v.trim();
    }

    /**
     * Lenient form parsing for the app's bodies, which are mostly not URL-encoded: split on '&',
     * then on the first '='; percent escapes are decoded where they are valid, others kept.
     */
    static void form(String body, Map<String, String> out) {
        if (body == null) {
            return;
        }
        for (String part : body.split("&")) {
            if (!part.isEmpty()) {
                int i = part.indexOf('=');
                out.put(decode(i < 0 ? part : part.substring(0, i)), decode(i < 0 ? "" : part.substring(i + 1)));
            }
        }
    }

    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); ) {
            char c = s.charAt(i);
            if (c == '%' && i + 3 <= s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 3;
            } else if (c == '+') {
                b.write(' ');
                i++;
            } else {
                int cp = s.codePointAt(i);
                byte[] bytes = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
                b.write(bytes, 0, bytes.length);
                i += Character.charCount(cp);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Copies an upload into the file store as port-id_p0.ext and returns its path on this server. */
    String save(File upload, String original) throws IOException {
        String ext = "jpg";
        int dot = original == null ? -1 : original.lastIndexOf('.');
        if (dot >= 0 && original.substring(dot + 1).matches("\\w{1,5}")) {
            ext = original.substring(dot + 1).toLowerCase();
        }
        String name = port() + "-" + store.next() + "_p0." + ext;
        Files.copy(upload.toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return "/files/" + name;
    }

    private Response art(String path) {
        InputStream in = StubServer.class.getResourceAsStream("/stubserver" + path);
        return in == null ? notFound() : file(in, -1, path);
    }

    private Response file(InputStream in, long length, String name) {
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg";
        if (length < 0) {
            try {
                byte[] bytes = in.readAllBytes();
                return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, type, new java.io.ByteArrayInputStream(bytes), bytes.length);
            } catch (IOException e) {
                return notFound();
            }
        }
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, type, in, length);
    }

    private Response notFound() {
        return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
    }

    // ---- captcha: four digits drawn as seven-segment figures into a grey PNG ----

    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

    private byte[] captchaImage(Req req) throws IOException {
        Store.Session session = req.cookie == null ? null : store.sessions.get(req.cookie);
        if (session == null) {
            session = new Store.Session();
            session.token = Api.token();
            store.sessions.put(session.token, session);
            req.setToken = session.token;
        }
        String code = String.format("%04d", (int) (Math.random() * 10000));
        session.captcha = code;
        session.captchaOk = false;
        store.anonymous.captcha = code;
        store.anonymous.captchaOk = false;
        int w = 120, h = 48;
        byte[] px = new byte[w * h];
        java.util.Arrays.fill(px, (byte) 230);
        for (int d = 0; d < 4; d++) {
            int x0 = 10 + d * 27, y0 = 8, sw = 18, sh = 16, t = 3;
            int bits = SEGMENTS[code.charAt(d) - '0'];
            int[][] seg = {{x0, y0, sw, t}, {x0 + sw - t, y0, t, sh}, {x0 + sw - t, y0 + sh, t, sh}, {x0, y0 + 2 * sh - t, sw, t},
                    {x0, y0 + sh, t, sh}, {x0, y0, t, sh}, {x0, y0 + sh - 1, sw, t}};
            for (int k = 0; k < 7; k++) {
                if ((bits >> k & 1) != 0) {
                    for (int y = seg[k][1]; y < seg[k][1] + seg[k][3]; y++) {
                        for (int x = seg[k][0]; x < seg[k][0] + seg[k][2]; x++) {
                            px[y * w + x] = 40;
                        }
                    }
                }
            }
        }
        System.out.println("[stub-server] captcha " + code);
        return png(w, h, px);
    }

    /** An 8-bit greyscale PNG. */
    static byte[] png(int w, int h, byte[] px) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                z.write(px, y * w, w);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 0, 0, 0, 0});
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[] {(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    // ---- JSON helpers ----

    /** A JSON object from key, value pairs; values may be strings, numbers, booleans or JSON. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], j(kv[i + 1]));
        }
        return o;
    }

    static JsonElement j(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object x : (Iterable<?>) v) {
                a.add(j(x));
            }
            return a;
        }
        return new JsonPrimitive(v.toString());
    }
}
