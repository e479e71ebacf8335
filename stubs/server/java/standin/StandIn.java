/*
 * Stand-in server: one local server in place of every remote host the app calls (tests and the
 * launcher start it in-process with StandIn.start(); `main` runs it alone).
 *
 * It listens with HTTPS on 443 and HTTP on 80 at the address of the system property
 * standin.address (default 127.0.0.1). The build's hosts file (-Djdk.net.hosts.file) maps the
 * host names to that address and its certificate store (-Djavax.net.ssl.trustStore, also the key
 * store here; standin.keystore overrides) makes the certificate trusted. Requests are routed by
 * their Host header: Own (the app's API, substitute, mock and commons detail hosts), Cms (the
 * community CMS), Outside (Google Maps, GSI, Person Finder, translation, log collector). Every
 * answer is computed from the data files (system property standin.data, default
 * stubs/server/data) and from the request.
 *
 * What tests may read or set (enrolled tokens, posted logs, the request lines, Person Finder
 * records, the CMS password switch) is kept as text in system properties, so that every
 * Robolectric sandbox and the plain class loader of one JVM share it.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIn {

    private StandIn() {
    }

    interface Handler {
        void handle(Req r) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The zone of the local times it writes (CMS, commons); standin.timezone overrides. */
    static final ZoneId JST = ZoneId.of(System.getProperty("standin.timezone", "Asia/Tokyo"));
    private static final Map<String, JsonObject> DATA = new ConcurrentHashMap<>();

    // ---- start ----

    public static String address() {
        return System.getProperty("standin.address", "127.0.0.1");
    }

    /** Starts the server once per JVM; later calls (from any class loader) do nothing. */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty("standin.running") != null) {
                return;
            }
            // Started from a daemon thread, so that the servers' dispatcher threads are daemons too
            // and never keep the JVM alive.
            FutureTask<Void> task = new FutureTask<>(() -> {
                listen();
                return null;
            });
            Thread thread = new Thread(task, "standin-start");
            thread.setDaemon(true);
            thread.start();
            try {
                task.get();
            } catch (Exception e) {
                throw new IllegalStateException("The stand-in server could not start on " + address(), e);
            }
            System.setProperty("standin.running", address());
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on " + address() + " (https 443, http 80)");
        Thread.sleep(Long.MAX_VALUE);
    }

    private static void listen() throws Exception {
        InetAddress address = InetAddress.getByName(address());
        String storePath = System.getProperty("standin.keystore", System.getProperty("javax.net.ssl.trustStore"));
        if (storePath == null) {
            throw new IllegalStateException("No key store: set javax.net.ssl.trustStore or standin.keystore");
        }
        char[] password = System.getProperty("standin.keystore.password", "standin").toCharArray();
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(storePath)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);

        ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "standin");
            thread.setDaemon(true);
            return thread;
        });
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", exchange -> dispatch(exchange, true));
        https.setExecutor(pool);
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
        http.createContext("/", exchange -> dispatch(exchange, false));
        http.setExecutor(pool);
        https.start();
        http.start();
    }

    private static Handler route(String host) {
        switch (host) {
            case "api.kcv1.example":
            case "substitute.kcv1.example":
            case "mock.kcv1.example":
            case "commons-cdn.example":
            case "commons-cdn-debug.example":
                return Own::handle;
            case "cms.kcv1.example":
                return Cms::handle;
            case "maps.googleapis.com":
            case "maps.google.co.jp":
                return Outside::google;
            case "cyberjapandata.gsi.go.jp":
            case "cyberjapandata2.gsi.go.jp":
                return Outside::gsi;
            case "google.org":
            case "www.google.org":
                return Outside::personFinder;
            case "translate.kcv1.example":
                return Outside::translate;
            case "log.kcv1.example":
                return Outside::log;
            default:
                return null;
        }
    }

    private static void dispatch(HttpExchange exchange, boolean secure) {
        Req r = null;
        try {
            r = new Req(exchange, secure);
            remember("standin.requests", r.method + " " + (secure ? "https://" : "http://") + r.host + exchange.getRequestURI(), 500);
            Handler handler = route(r.host);
            // A host that is really unreachable gives the client a failed connection and no HTTP
            // answer at all. Here the connection still succeeds and the client gets a 503 with the
            // body "down", so a client sees a server error rather than a network error.
            if (System.getProperty("standin.down") != null || System.getProperty("standin.down." + r.host) != null) {
                r.send(503, "text/plain", "down");
            } else if (handler == null) {
                r.send(404, "text/plain", "unknown host " + r.host);
            } else {
                handler.handle(r);
            }
            if (!r.sent) {
                r.send(404, "text/plain", "not found: " + r.path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (r != null && !r.sent) {
                    r.send(500, "text/plain", e.toString());
                }
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    // ---- what tests read and set (system properties, shared by every class loader) ----

    /** Device tokens enrolled through the token-api, latest last (one entry per token). */
    public static List<Map<String, String>> tokens() {
        return maps("standin.tokens");
    }

    /** Bodies posted to the log collector, oldest first ("tag", "body"). */
    public static List<Map<String, String>> logs() {
        return maps("standin.logs");
    }

    /** The last 500 requests, oldest first, as "METHOD scheme://host/path?query". */
    public static List<String> requests() {
        List<String> lines = new ArrayList<>();
        for (JsonElement e : recalled("standin.requests")) {
            lines.add(e.getAsString());
        }
        return lines;
    }

    /** Whether the CMS asks for its password (the data file's "password_required" until set). */
    public static void setCmsPasswordRequired(boolean required) {
        System.setProperty("standin.cms.password_required", Boolean.toString(required));
    }

    /** Whether every host answers (true) or every request gets 503, as if no host were reachable. */
    public static void setAnswering(boolean answering) {
        if (answering) {
            System.clearProperty("standin.down");
        } else {
            System.setProperty("standin.down", "true");
        }
    }

    /** Whether one host answers (true) or gets 503 for every request, as if it alone were unreachable. */
    public static void setAnswering(String host, boolean answering) {
        if (answering) {
            System.clearProperty("standin.down." + host);
        } else {
            System.setProperty("standin.down." + host, "true");
        }
    }

    /** Forgets tokens, logs, requests, posted Person Finder records and the password switch. */
    public static void reset() {
        synchronized (System.getProperties()) {
            for (String key : Arrays.asList("standin.tokens", "standin.logs", "standin.requests",
                    "standin.persons", "standin.cms.password_required", "standin.down")) {
                System.clearProperty(key);
            }
            for (String key : System.getProperties().stringPropertyNames()) {
                if (key.startsWith("standin.down.")) {
                    System.clearProperty(key);
                }
            }
        }
    }

    static void remember(String key, Object entry, int cap) {
        synchronized (System.getProperties()) {
            JsonArray list = recalled(key);
            list.add(GSON.toJsonTree(entry));
            while (list.size() > cap) {
                list.remove(0);
            }
            System.setProperty(key, GSON.toJson(list));
        }
    }

    static JsonArray recalled(String key) {
        String text = System.getProperty(key);
        return text == null ? new JsonArray() : JsonParser.parseString(text).getAsJsonArray();
    }

    static void store(String key, JsonArray list) {
        System.setProperty(key, GSON.toJson(list));
    }

    private static List<Map<String, String>> maps(String key) {
        List<Map<String, String>> list = new ArrayList<>();
        for (JsonElement e : recalled(key)) {
            Map<String, String> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                map.put(field.getKey(), field.getValue().isJsonNull() ? null : field.getValue().getAsString());
            }
            list.add(map);
        }
        return list;
    }

    // ---- data ----

    static JsonObject data(String name) {
        return DATA.computeIfAbsent(name, n -> {
            File file = new File(System.getProperty("standin.data", "stubs/server/data"), n + ".json");
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read " + file.getAbsolutePath(), e);
            }
        });
    }

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (o.has(key)) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    static String str(JsonObject o, String key) {
        return str(o, key, "");
    }

    static String str(JsonObject o, String key, String fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static double dbl(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }

    static boolean has(JsonObject o, String key, int value) {
        if (!o.has(key)) {
            return false;
        }
        for (JsonElement e : o.getAsJsonArray(key)) {
            if (e.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    /** A JSON object from key, value pairs; values are strings, numbers, booleans or JSON. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object value = pairs[i + 1];
            if (value instanceof JsonElement) {
                o.add(key, (JsonElement) value);
            } else if (value instanceof Number) {
                o.addProperty(key, (Number) value);
            } else if (value instanceof Boolean) {
                o.addProperty(key, (Boolean) value);
            } else {
                o.addProperty(key, value == null ? null : value.toString());
            }
        }
        return o;
    }

    static JsonArray arr(List<? extends JsonElement> elements) {
        JsonArray a = new JsonArray();
        for (JsonElement e : elements) {
            a.add(e);
        }
        return a;
    }

    // ---- time, places, images ----

    static ZonedDateTime now() {
        return ZonedDateTime.now(JST).withNano(0);
    }

    static String format(ZonedDateTime time, String pattern) {
        return time.format(DateTimeFormatter.ofPattern(pattern));
    }

    static double parse(String number) {
        return Double.parseDouble(number.trim().replace(',', '.'));
    }

    /** Great-circle distance in metres. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** A colour of its own for each text. */
    static Color colour(String text, float saturation, float brightness) {
        return Color.getHSBColor((text.hashCode() & 0xffff) / 65536f, saturation, brightness);
    }

    /** A plain image: one background and, when mark is not null, a centred square of that colour. */
    static byte[] image(int width, int height, Color background, Color mark, String format) throws Exception {
        boolean alpha = background.getAlpha() < 255 && format.equals("png");
        BufferedImage image = new BufferedImage(width, height, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        if (mark != null) {
            g.setColor(mark);
            g.fillRect(width / 4, height / 4, width / 2, height / 2);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    /** Path segments read as key/value pairs from index `from`, e.g. lat/35.6/lng/139.7. */
    static Map<String, String> pairs(List<String> seg, int from) {
        Map<String, String> map = new HashMap<>();
        for (int i = from; i < seg.size(); i += 2) {
            map.put(seg.get(i), i + 1 < seg.size() ? seg.get(i + 1) : "");
        }
        return map;
    }

    // ---- one request ----

    static final class Req {
        final HttpExchange exchange;
        final boolean secure;
        final String method;
        final String host;
        final String path;
        /** Decoded path segments; "/" gives none, a trailing "/" an empty last one. */
        final List<String> seg = new ArrayList<>();
        final Map<String, String> query;
        final byte[] body;
        boolean sent;

        Req(HttpExchange exchange, boolean secure) throws Exception {
            this.exchange = exchange;
            this.secure = secure;
            this.method = exchange.getRequestMethod();
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.toLowerCase();
            this.host = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
            this.path = exchange.getRequestURI().getRawPath();
            String trimmed = path.startsWith("/") ? path.substring(1) : path;
            if (!trimmed.isEmpty()) {
                for (String s : trimmed.split("/", -1)) {
                    seg.add(decode(s));
                }
            }
            this.query = form(exchange.getRequestURI().getRawQuery());
            this.body = exchange.getRequestBody().readAllBytes();
        }

        String seg(int i) {
            return i < seg.size() ? seg.get(i) : "";
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Every value of the named cookie the request carries (clients may send several). */
        List<String> cookies(String name) {
            List<String> values = new ArrayList<>();
            List<String> headers = exchange.getRequestHeaders().get("Cookie");
            if (headers != null) {
                for (String header : headers) {
                    for (String part : header.split("[;,]")) {
                        String[] kv = part.trim().split("=", 2);
                        if (kv.length == 2 && kv[0].trim().equals(name)) {
                            values.add(kv[1].trim().replace("\"", ""));
                        }
                    }
                }
            }
            return values;
        }

        void header(String name, String value) {
            exchange.getResponseHeaders().add(name, value);
        }

        void send(int status, String type, byte[] bytes) throws Exception {
            sent = true;
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                exchange.getResponseBody().write(bytes);
            }
        }

        void send(int status, String type, String text) throws Exception {
            send(status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        void json(JsonElement json) throws Exception {
            json(200, json);
        }

        void json(int status, JsonElement json) throws Exception {
            send(status, "application/json", GSON.toJson(json));
        }

        void png(byte[] bytes) throws Exception {
            send(200, "image/png", bytes);
        }

        void html(String title, String body) throws Exception {
            send(200, "text/html", "<!DOCTYPE html><html lang=\"ja\"><head><meta charset=\"utf-8\"><title>" + escape(title)
                    + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>");
        }

        void fail(int status, String message) throws Exception {
            json(status, obj("error", message));
        }
    }
}
