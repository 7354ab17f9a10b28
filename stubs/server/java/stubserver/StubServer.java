package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend server: the hosts behind UrlConstants.URL (IYSDingHuoApi),
 * UrlConstants.AIO_URL (IYSDingHuoAioAPI, served under /aio/) and UrlConstants.AIO_APP_CHECK_URL
 * (IYSDingHuoAioCheckAPI, served under /aiocheck/), which can't be had.
 * A JDK HTTP server on 127.0.0.1 at a free port; its data lives in memory, seeded from the *_seed.json
 * files beside this class. Every answer is an ElroLorResult in JSON ({"status","message","data"},
 * status 1 = success). It issues tokens at login and refuses them (HTTP 401) once logged out or expired,
 * and "sends" SMS codes by remembering them (see lastSms).
 * Each area of the backend is one class implementing Routes, listed in AREAS, with its own seed file.
 */
public final class StubServer {

    /** One area of the backend: the seed file it brings (or null) and the paths it answers. */
    public interface Routes {
        String seedFile();

        void register(StubServer server);
    }

    /** Answers one path: returns the data of a successful result (or a Result), or throws Failed / Unauthorized. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** Answers the paths under a prefix with raw bytes (pictures, uploaded files); null is 404. */
    public interface FileHandler {
        byte[] handle(String path) throws Exception;
    }

    private static final List<Routes> AREAS = Arrays.<Routes>asList(
            new OAuthRoutes(),
            new ConfigRoutes(),
            new SettingRoutes(),
            new DeployLightRoutes(),
            new HomeRoutes(),
            new PayRoutes(),
            new CustomerRoutes(),
            new OrderRoutes());

    /** Access tokens live this long, refresh tokens REFRESH_TTL. */
    public static final long TOKEN_TTL = 2 * 60 * 60 * 1000L;
    public static final long REFRESH_TTL = 30 * 24 * 60 * 60 * 1000L;
    public static final long CODE_TTL = 5 * 60 * 1000L;

    private static StubServer instance;

    private final Gson gson = new Gson();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, SmsCode> codes = new HashMap<>();
    private final List<String[]> outbox = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private JsonObject db;
    private long clockOffset;

    private StubServer() {
    }

    // ---------------------------------------------------------------- lifecycle

    /** Starts the server once (later calls reuse it) and returns its base URL, e.g. http://127.0.0.1:40123 */
    public static synchronized String start() {
        if (instance == null) {
            StubServer server = new StubServer();
            try {
                server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.http.createContext("/", server::serve);
            server.http.setExecutor(Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            for (Routes area : AREAS) {
                area.register(server);
            }
            server.reset();
            server.http.start();
            instance = server;
        }
        return url();
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance = null;
        }
    }

    /** Base URL of the API (UrlConstants.URL). */
    public static String url() {
        return "http://127.0.0.1:" + instance.http.getAddress().getPort();
    }

    /** Base URL of the AIO API (UrlConstants.AIO_URL). */
    public static String aioUrl() {
        return url() + "/aio/";
    }

    /** Base URL of the AIO version check (UrlConstants.AIO_APP_CHECK_URL). */
    public static String aioCheckUrl() {
        return url() + "/aiocheck/";
    }

    public static StubServer get() {
        return instance;
    }

    /** Back to the seed data: drops every write, token, code and clock change. */
    public synchronized void reset() {
        db = new JsonObject();
        for (Routes area : AREAS) {
            if (area.seedFile() != null) {
                for (Map.Entry<String, JsonElement> e : readSeed(area.seedFile()).entrySet()) {
                    db.add(e.getKey(), e.getValue());
                }
            }
        }
        sessions.clear();
        codes.clear();
        outbox.clear();
        clockOffset = 0;
    }

    private JsonObject readSeed(String name) {
        try {
            InputStream in = StubServer.class.getResourceAsStream(name);
            if (in == null) {
                File file = new File("stubs/server/data/stubserver/" + name);
                in = Files.newInputStream(file.toPath());
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed " + name, e);
        }
    }

    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public void onRaw(String prefix, FileHandler handler) {
        http.createContext(prefix, exchange -> {
            byte[] bytes;
            try {
                bytes = handler.handle(exchange.getRequestURI().getPath());
            } catch (Exception e) {
                bytes = null;
            }
            if (bytes == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                String type = java.net.URLConnection.guessContentTypeFromName(exchange.getRequestURI().getPath());
                exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(bytes);
                }
            }
            exchange.close();
        });
    }

    // ---------------------------------------------------------------- data

    /** A table of the seed data (a JSON array of objects); writes stay until reset. */
    public synchronized JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    /** A keyed record of the seed data (a JSON object). */
    public synchronized JsonObject record(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonObject());
        }
        return db.getAsJsonObject(name);
    }

    public static List<JsonObject> findAll(JsonArray table, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        if (value == null) {
            return found;
        }
        for (JsonElement e : table) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && value.equals(o.get(field).getAsString())) {
                found.add(o);
            }
        }
        return found;
    }

    public static JsonObject find(JsonArray table, String field, String value) {
        List<JsonObject> found = findAll(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public static long nextId(JsonArray table) {
        long max = 0;
        for (JsonElement e : table) {
            max = Math.max(max, e.getAsJsonObject().get("id_").getAsLong());
        }
        return max + 1;
    }

    public static String md5Lower(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- clock, tokens, SMS

    public synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Moves the server's clock on, e.g. past TOKEN_TTL so the tokens it issued expire. */
    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    private static final class Session {
        long userId;
        long expires;
        boolean refresh;
        String pair;
    }

    /** Issues a token pair for the user; returns a copy of the user (without password) carrying token_ and refresh_token_. */
    public synchronized JsonObject login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        long id = user.get("id_").getAsLong();
        Session s = new Session();
        s.userId = id;
        s.expires = now() + TOKEN_TTL;
        s.pair = refresh;
        sessions.put(token, s);
        Session r = new Session();
        r.userId = id;
        r.expires = now() + REFRESH_TTL;
        r.refresh = true;
        r.pair = token;
        sessions.put(refresh, r);
        JsonObject copy = publicUser(user);
        copy.addProperty("token_", token);
        copy.addProperty("refresh_token_", refresh);
        return copy;
    }

    /** Refuses the token and its refresh token from now on. */
    public synchronized void revoke(String token) {
        Session s = sessions.remove(token);
        if (s != null) {
            sessions.remove(s.pair);
        }
    }

    /** The user id a live token (or, with refresh, a live refresh token) belongs to, or 0. */
    synchronized long session(String token, boolean refresh) {
        Session s = token == null ? null : sessions.get(token);
        if (s == null || s.refresh != refresh || s.expires < now()) {
            return 0;
        }
        return s.userId;
    }

    public synchronized JsonObject userById(long id) {
        return find(table("users"), "id_", String.valueOf(id));
    }

    /** The user record without its password. */
    public static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password_");
        return copy;
    }

    /** Makes a 6-digit code for the phone and purpose and "sends" it (see lastSms). */
    public synchronized String sendCode(String purpose, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        SmsCode c = new SmsCode();
        c.code = code;
        c.expires = now() + CODE_TTL;
        codes.put(purpose + ":" + phone, c);
        outbox.add(new String[]{phone, code});
        return code;
    }

    /** Whether the code is the live one sent to the phone for the purpose; consume uses it up. */
    public synchronized boolean checkCode(String purpose, String phone, String code, boolean consume) {
        SmsCode c = codes.get(purpose + ":" + phone);
        boolean ok = c != null && c.expires >= now() && c.code.equals(code);
        if (ok && consume) {
            codes.remove(purpose + ":" + phone);
        }
        return ok;
    }

    private static final class SmsCode {
        String code;
        long expires;
    }

    /** The last code "sent" by SMS to the phone, or null. */
    public synchronized String lastSms(String phone) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i)[0].equals(phone)) {
                return outbox.get(i)[1];
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- requests

    /** A failed ElroLorResult (status 0 unless given) with the message. */
    public static class Failed extends Exception {
        final int status;

        public Failed(String message) {
            this(0, message);
        }

        public Failed(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Refused as unauthorized: HTTP 401. */
    public static class Unauthorized extends Exception {
        public Unauthorized(String message) {
            super(message);
        }
    }

    /** A full result, for answers other than plain success. */
    public static final class Result {
        final int status;
        final String message;
        final Object data;

        public Result(int status, String message, Object data) {
            this.status = status;
            this.message = message;
            this.data = data;
        }
    }

    /** One request: its path, parameters (query, form or JSON body), headers and the logged-in user. */
    public final class Call {
        public final String path;
        public final String body;
        private final Map<String, String> params;
        private final HttpExchange exchange;

        Call(HttpExchange exchange, String body) {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            this.body = body;
            this.params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String trimmed = body.trim();
            if (trimmed.startsWith("{") && (type == null || !type.contains("form"))) {
                JsonObject json = JsonParser.parseString(trimmed).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } else {
                parseForm(body);
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        /** A parameter, or null. */
        public String param(String name) {
            return params.get(name);
        }

        /** A parameter that must be there and not empty. */
        public String need(String name) throws Failed {
            String v = params.get(name);
            if (v == null || v.isEmpty()) {
                throw new Failed("缺少参数" + name);
            }
            return v;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The token sent in the "yunshltoken" header. */
        public String token() {
            return header("yunshltoken");
        }

        /** The user whose live token came with the request; otherwise the request is refused (401). */
        public JsonObject user() throws Unauthorized {
            JsonObject user = userById(session(token(), false));
            if (user == null) {
                throw new Unauthorized("登录已失效，请重新登录");
            }
            return user;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonObject out = new JsonObject();
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Handler handler = handlers.get(exchange.getRequestURI().getPath());
            if (handler == null) {
                code = 404;
                out.addProperty("status", 0);
                out.addProperty("message", "not found");
            } else {
                Object data;
                synchronized (this) {
                    data = handler.handle(new Call(exchange, body));
                }
                Result result = data instanceof Result ? (Result) data : new Result(1, "成功", data);
                out.addProperty("status", result.status);
                out.addProperty("message", result.message);
                out.add("data", gson.toJsonTree(result.data));
            }
        } catch (Failed e) {
            out.addProperty("status", e.status);
            out.addProperty("message", e.getMessage());
        } catch (Unauthorized e) {
            code = 401;
            out.addProperty("status", 0);
            out.addProperty("message", e.getMessage());
        } catch (Exception e) {
            code = 500;
            out.addProperty("status", 0);
            out.addProperty("message", String.valueOf(e));
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
