/*
 * Stand-in for every server the app calls (api.*, sso.*, the two stats loggers, the ad server,
 * the update check and its APK): one small HTTP server, JDK only, state in memory. It routes by
 * path alone, whatever host the app named, and computes every reply from the request and its
 * state. Start it with `java stubs/server/ApiServer.java [port]` (default 8099): it prints its
 * base URL, which the app takes from the system property newsvideo.server. Tests start it
 * in-process on a free port with ApiServer.start(0).
 *
 * Paths:
 *   GET /logger.php   the stats loggers (co.stats and androidlog.stats hosts). A co log carries
 *                     its fields as URL-encoded JSON in "log"; an androidlog log carries them as
 *                     query parameters. Each log is kept by its ltype and printed. A request
 *                     line longer than 8192 characters is refused with 414, as a web server
 *                     would, and so is a "log" that is not JSON (400).
 *   GET /adclick.php  the ad click logger on the androidlog host: kept and printed like a log.
 *   GET /apk/NAME.apk[?size=N]  an APK download: N bytes (default 1 MiB) made from NAME, the same
 *                     for the same NAME and N. It honours Range (206 with Content-Range; an end
 *                     past the file is cut to its last byte; a start past it gives 416) and sends
 *                     Content-Length and Accept-Ranges, never gzip, at about 800 KB/s. Any other
 *                     name under /apk/ is missing (404).
 *   GET /track        an ad tracking ping: counted under its query.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {
    static final int MAX_REQUEST_LINE = 8192;

    private final HttpServer server;
    /** The logs received, by ltype. */
    public final Map<String, List<Map<String, Object>>> logs = new ConcurrentHashMap<>();
    /** How often each refused request line arrived. */
    public final Map<String, Integer> refused = new ConcurrentHashMap<>();
    /** The Range header of each APK request, in order ("" for none). */
    public final List<String> apkRanges = new CopyOnWriteArrayList<>();
    /** The tracking pings received, by their query. */
    public final Map<String, Integer> pings = new ConcurrentHashMap<>();

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer apiServer = new ApiServer(port);
        // The download SDK sends no Range to a URL that holds "56" (a video site's name), so a
        // free port is chosen again until it has none.
        while (port == 0 && apiServer.baseUrl().contains("56")) {
            apiServer.stop();
            apiServer = new ApiServer(0);
        }
        return apiServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Waits up to ten seconds for the first log of the type, or throws. */
    public Map<String, Object> awaitLog(String ltype) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<Map<String, Object>> received = logs.get(ltype);
            if (received != null && !received.isEmpty()) {
                return received.get(0);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + ltype + " log arrived");
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println(apiServer.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            String line = path + (query == null ? "" : "?" + query);
            if (line.length() > MAX_REQUEST_LINE) {
                refuse(exchange, line, 414);
                return;
            }
            Map<String, String> params = parseQuery(query);
            switch (path) {
                case "/logger.php":
                case "/adclick.php":
                    logger(exchange, line, params);
                    break;
                case "/track":
                    pings.merge(query == null ? "" : query, 1, Integer::sum);
                    reply(exchange, 200, "ok");
                    break;
                default:
                    if (path.startsWith("/apk/") && path.endsWith(".apk")) {
                        apk(exchange, path.substring(5), params.get("size"));
                    } else {
                        reply(exchange, 404, "not found");
                    }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, String.valueOf(e));
        }
    }

    private void logger(HttpExchange exchange, String line, Map<String, String> params) throws IOException {
        Map<String, Object> entry = new LinkedHashMap<>(params);
        if (params.containsKey("log")) {
            try {
                entry.put("log", Json.parse(params.get("log")));
            } catch (IllegalArgumentException e) {
                refuse(exchange, line, 400);
                return;
            }
        }
        String ltype = params.get("ltype");
        if (ltype == null) {
            refuse(exchange, line, 400);
            return;
        }
        logs.computeIfAbsent(ltype, k -> new CopyOnWriteArrayList<>()).add(entry);
        System.out.println("log " + ltype + " " + entry);
        reply(exchange, 200, "ok");
    }

    /** The bytes of an APK as /apk/ serves them. */
    public static byte[] apkBytes(String name, int size) {
        byte[] bytes = new byte[size];
        new Random(name.hashCode()).nextBytes(bytes);
        return bytes;
    }

    private void apk(HttpExchange exchange, String name, String size) throws IOException {
        byte[] bytes = apkBytes(name, size == null ? 1 << 20 : Integer.parseInt(size));
        String range = exchange.getRequestHeaders().getFirst("Range");
        apkRanges.add(range == null ? "" : range);
        int start = 0;
        int end = bytes.length - 1;
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        boolean ranged = m.matches();
        if (ranged) {
            start = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) {
                end = Math.min(end, Integer.parseInt(m.group(2)));
            }
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                reply(exchange, 416, "");
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(ranged ? 206 : 200, end + 1 - start);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = start; at <= end; at += 16384) {
                out.write(bytes, at, Math.min(16384, end + 1 - at));
                out.flush();
                Thread.sleep(20);
            }
        } catch (IOException | InterruptedException e) {
            // the app closed the download (a pause)
        }
    }

    private void refuse(HttpExchange exchange, String line, int code) throws IOException {
        refused.merge(line, 1, Integer::sum);
        reply(exchange, code, "refused");
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A small JSON reader: objects become maps, arrays lists, numbers doubles. */
    static final class Json {
        private final String text;
        private int pos;

        private Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.skipSpace();
            if (json.pos != text.length()) {
                throw new IllegalArgumentException("trailing text at " + json.pos);
            }
            return value;
        }

        private Object value() {
            skipSpace();
            if (pos >= text.length()) {
                throw new IllegalArgumentException("unexpected end");
            }
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                pos++;
                skipSpace();
                if (peek('}')) {
                    return map;
                }
                do {
                    skipSpace();
                    String key = string();
                    skipSpace();
                    expect(':');
                    map.put(key, value());
                    skipSpace();
                } while (peek(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                pos++;
                skipSpace();
                if (peek(']')) {
                    return list;
                }
                do {
                    list.add(value());
                    skipSpace();
                } while (peek(','));
                expect(']');
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (text.startsWith(word, pos)) {
                    pos += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            try {
                return Double.valueOf(text.substring(start, pos));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("bad value at " + start);
            }
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (pos < text.length() && text.charAt(pos) != '"') {
                char c = text.charAt(pos++);
                if (c == '\\' && pos < text.length()) {
                    char e = text.charAt(pos++);
                    if (e == 'u' && pos + 4 <= text.length()) {
                        c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
                        pos += 4;
                    } else {
                        c = e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e;
                    }
                }
                sb.append(c);
            }
            expect('"');
            return sb.toString();
        }

        private boolean peek(char c) {
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw new IllegalArgumentException("expected " + c + " at " + pos);
            }
        }

        private void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }
    }
}
