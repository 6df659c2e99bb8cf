// Stand-in for the app's backend API server, which can't be had. A small HTTP server on loopback
// (JDK com.sun.net.httpserver) that answers the endpoints of manager/ApiClient under /api, in the
// envelope the app's BaseResponse reads ({"code": 0, "msg": "...", "data": {...}}, "data" in the
// shape of the matching net/data response class), computed from a data file loaded at start
// (data.json beside this file) and from what the app posts, which is kept in memory (Store). It
// also stands in for the Qiniu upload host (/upload, see stubs/com/qiniu) and can serve web pages
// from a folder (/pages/...). It makes no key and no paid state: see Store.
//
// Adding routes: write a class server.<Area>Routes implementing RouteSet, whose register(router)
// calls router.get("/path", handler) / router.post(...) for each endpoint (paths as in ApiClient,
// without the base URL; "/columns/*" takes every path below /columns, the rest in Req.rest()).
// A handler gets a Req (parameters, JSON body, the session's user, the Store) and returns the
// "data" value built with Json.obj / Json.list (null for none), or throws ApiError for a failure
// code. Then add one line "new <Area>Routes()," to AREAS below. A route registered twice fails at
// start. Data: add tables or settings to data.json and read them with store.table("name") /
// store.settings("name"); keep posted data in store.table("yourTable") (store.insert gives ids).
// Shared views (login data, MusicInfo, album content, book VIP, content cards) are in Views.
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server: start(port, dataFile) binds 127.0.0.1 (port 0: a free one) and serves
 * <ul>
 * <li>{@code /api/...}: the API (baseUrl()), routes of the areas in AREAS; a string of an answer
 * that starts with "/files/" (a file of the data's "files" folder) is sent as an absolute URL on
 * the request's host (Req.withFileUrls);</li>
 * <li>{@code /upload}: a multipart POST (token, key, file) as the upload stand-in sends it; answers
 * {"key", "hash", "url"} (uploadUrl()); the token must come from Store.issueUploadToken;</li>
 * <li>{@code /files/<key>}: the uploaded files, else the files of the "files" folder beside the
 * data file (lesson media);</li>
 * <li>{@code /pages/...}: files of the folder named by the system property jdxk.pages.dir, else
 * the "pages" folder beside the data file.</li>
 * </ul>
 * Alone: {@code java -cp <classes> server.BackendServer [port] [data.json]} (port 8080 and
 * stubs/server/data.json by default); it logs each request and each captcha it sends.
 */
public final class BackendServer {

    /** The areas' routes. To add an area, add one line here. */
    private static final RouteSet[] AREAS = {
            new StartRoutes(),
            new HomeRoutes(),
            new SearchRoutes(),
            new VideoRoutes(),
            new AudioRoutes(),
            new IdeaRoutes(),
            new MeRoutes(),
            new CourseRoutes(),
            new BookRoutes(),
            new LiveRoutes(),
            new ShareRoutes(),
            new CompoentRoutes(),
    };

    public static final String API_PREFIX = "/api";
    public static final String DEFAULT_DATA_FILE = "stubs/server/data.json";

    private final Store store;
    private final Router router = new Router();
    private final File uploadDir;
    private final File pagesDir;
    private HttpServer http;
    private ExecutorService executor;
    /** Logs each request to stdout: the system property jdxk.server.log (set when run alone). */
    private final boolean log = Boolean.getBoolean("jdxk.server.log");

    private BackendServer(Store store) throws IOException {
        this.store = store;
        for (RouteSet area : AREAS) {
            area.register(router);
        }
        uploadDir = Files.createTempDirectory("jdxk-uploads").toFile();
        uploadDir.deleteOnExit();
        String pages = System.getProperty("jdxk.pages.dir");
        File parent = store.dataFile().getAbsoluteFile().getParentFile();
        pagesDir = pages != null ? new File(pages) : new File(parent, "pages");
    }

    /**
     * Loads dataFile (null: DEFAULT_DATA_FILE) and starts serving on 127.0.0.1:port (0: a free
     * port). The server's threads are daemon threads, so they don't keep a test JVM alive.
     */
    public static BackendServer start(int port, String dataFile) throws IOException {
        Store store = Store.load(new File(dataFile == null ? DEFAULT_DATA_FILE : dataFile));
        final BackendServer server = new BackendServer(store);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext(API_PREFIX + "/", server::handleApi);
        server.http.createContext("/upload", server::handleUpload);
        server.http.createContext("/files/", server::handleFile);
        server.http.createContext("/pages/", server::handlePage);
        // Started from a daemon thread, so the server's dispatcher thread is a daemon too.
        Thread starter = new Thread(() -> server.http.start(), "backend-stand-in-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String rootUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The API's base URL (the app's UserSession.baseUrl, system property jdxk.api.base). */
    public String baseUrl() {
        return rootUrl() + API_PREFIX;
    }

    /** The upload URL (system property jdxk.upload.url). */
    public String uploadUrl() {
        return rootUrl() + "/upload";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** java server.BackendServer [port] [data.json] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String dataFile = args.length > 1 ? args[1] : DEFAULT_DATA_FILE;
        System.setProperty("jdxk.server.log", "true");
        BackendServer server = start(port, dataFile);
        System.out.println("Backend stand-in: API " + server.baseUrl() + ", upload " + server.uploadUrl()
                + ", data " + new File(dataFile).getAbsolutePath());
        System.out.println("Point the app at it with -Djdxk.api.base=" + server.baseUrl()
                + " -Djdxk.upload.url=" + server.uploadUrl());
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ API

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod().toUpperCase();
            String path = exchange.getRequestURI().getPath().substring(API_PREFIX.length());
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            byte[] bytes = readAll(exchange.getRequestBody());
            String contentType = header(exchange.getRequestHeaders(), "content-type");
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            Map<String, String> form = Req.emptyParams();
            Map<String, Object> body = new LinkedHashMap<>();
            String text = new String(bytes, StandardCharsets.UTF_8).trim();
            if (contentType != null && contentType.toLowerCase().contains("x-www-form-urlencoded")) {
                form = parseForm(text);
            } else if (!text.isEmpty() && !"null".equals(text)) {
                try {
                    body = Json.parseObject(text);
                } catch (IllegalArgumentException e) {
                    send(exchange, 200, envelope(ApiError.BAD_REQUEST, "请求体不是 JSON 对象", null));
                    return;
                }
            }
            Router.Match match = router.find(method, path);
            if (match == null) {
                System.err.println("[backend stand-in] no route for " + method + " " + path);
                send(exchange, 404, envelope(ApiError.NOT_FOUND, "no route for " + method + " " + path, null));
                return;
            }
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                if (!e.getValue().isEmpty()) {
                    headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
                }
            }
            Req req = new Req(method, path, match.rest, query, form, body, headers, store);
            Map<String, Object> answer;
            try {
                Object data;
                synchronized (store) {
                    data = req.withFileUrls(match.route.handle(req));
                }
                answer = envelope(0, "ok", data);
            } catch (ApiError e) {
                answer = envelope(e.code, e.getMessage(), null);
            }
            if (log) {
                System.out.println("[backend stand-in] " + method + " " + exchange.getRequestURI()
                        + (body.isEmpty() ? "" : " " + Json.write(masked(body))) + " -> " + answer.get("code"));
            }
            send(exchange, 200, answer);
        } catch (Exception e) {
            System.err.println("[backend stand-in] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " failed");
            e.printStackTrace();
            send(exchange, 500, envelope(500, String.valueOf(e), null));
        }
    }

    /** The body for the log, passwords hidden. */
    private static Map<String, Object> masked(Map<String, Object> body) {
        Map<String, Object> copy = new LinkedHashMap<>(body);
        for (Map.Entry<String, Object> e : copy.entrySet()) {
            if (e.getKey().toLowerCase().contains("password")) {
                e.setValue("***");
            }
        }
        return copy;
    }

    private static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> answer = Json.obj("code", code, "msg", msg);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    // ------------------------------------------------------------------ upload and files

    private void handleUpload(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                send(exchange, 405, Json.obj("error", "POST only"));
                return;
            }
            String contentType = header(exchange.getRequestHeaders(), "content-type");
            byte[] bytes = readAll(exchange.getRequestBody());
            Map<String, Part> parts = Multipart.parse(bytes, contentType);
            Part file = parts.get("file");
            String token = parts.containsKey("token") ? parts.get("token").text() : null;
            if (file == null) {
                send(exchange, 400, Json.obj("error", "file is missing"));
                return;
            }
            synchronized (store) {
                if (!store.useUploadToken(token)) {
                    send(exchange, 401, Json.obj("error", "invalid upload token"));
                    return;
                }
            }
            String key = parts.containsKey("key") ? parts.get("key").text() : null;
            if (key == null || key.isEmpty()) {
                String name = file.filename == null ? "" : file.filename;
                int dot = name.lastIndexOf('.');
                key = "u/" + UUID.randomUUID().toString().replace("-", "") + (dot >= 0 ? name.substring(dot) : "");
            }
            File target = fileOf(uploadDir, key);
            if (target == null) {
                send(exchange, 400, Json.obj("error", "bad key"));
                return;
            }
            target.getParentFile().mkdirs();
            Files.write(target.toPath(), file.data);
            String hash = sha1(file.data);
            synchronized (store) {
                store.insert("uploads", Json.obj("key", key, "size", file.data.length, "hash", hash,
                        "name", file.filename));
            }
            if (log) {
                System.out.println("[backend stand-in] upload " + key + " (" + file.data.length + " bytes)");
            }
            send(exchange, 200, Json.obj("key", key, "hash", hash, "url", rootUrl() + "/files/" + key));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, Json.obj("error", String.valueOf(e)));
        }
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring("/files/".length());
        File uploaded = fileOf(uploadDir, key);
        // Else the media the data file names ("/files/video/..."): the "files" folder beside it.
        File media = new File(store.dataFile().getAbsoluteFile().getParentFile(), "files");
        serveFile(exchange, uploaded != null && uploaded.isFile() ? uploadDir : media, key);
    }

    private void handlePage(HttpExchange exchange) throws IOException {
        serveFile(exchange, pagesDir, exchange.getRequestURI().getPath().substring("/pages/".length()));
    }

    private static void serveFile(HttpExchange exchange, File dir, String relative) throws IOException {
        File file = fileOf(dir, relative);
        if (file == null || !file.isFile()) {
            send(exchange, 404, Json.obj("error", "not found"));
            return;
        }
        String type = Files.probeContentType(file.toPath());
        String name = file.getName().toLowerCase();
        if (name.endsWith(".html") || name.endsWith(".htm")) {
            type = "text/html; charset=utf-8";
        } else if (name.endsWith(".js")) {
            type = "application/javascript; charset=utf-8";
        } else if (name.endsWith(".css")) {
            type = "text/css; charset=utf-8";
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The file at a relative path inside dir, or null when the path leaves dir. */
    private static File fileOf(File dir, String relative) throws IOException {
        File file = new File(dir, relative).getCanonicalFile();
        String root = dir.getCanonicalPath() + File.separator;
        return file.getPath().startsWith(root) ? file : null;
    }

    // ------------------------------------------------------------------ helpers

    private static String header(Headers headers, String name) {
        return headers.getFirst(name);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, Map<String, Object> answer) throws IOException {
        byte[] bytes = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String sha1(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** One part of a multipart body. */
    private static final class Part {
        String filename;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** A multipart/form-data reader: parts by name. */
    private static final class Multipart {

        static Map<String, Part> parse(byte[] body, String contentType) {
            Map<String, Part> parts = new LinkedHashMap<>();
            if (contentType == null || !contentType.toLowerCase().contains("boundary=")) {
                return parts;
            }
            String boundary = contentType.substring(contentType.toLowerCase().indexOf("boundary=") + 9).trim();
            if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
                boundary = boundary.substring(1, boundary.length() - 1);
            }
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int dataStart = headerEnd + 4;
                int dataEnd = next - 2; // CRLF before the next delimiter
                Part part = new Part();
                part.data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, part.data, 0, part.data.length);
                String name = null;
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-disposition")) {
                        name = attribute(line, "name");
                        part.filename = attribute(line, "filename");
                    }
                }
                if (name != null) {
                    parts.put(name, part);
                }
                pos = next;
            }
            return parts;
        }

        private static String attribute(String line, String name) {
            for (String piece : line.split(";")) {
                String[] kv = piece.trim().split("=", 2);
                if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(name)) {
                    String value = kv[1].trim();
                    if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                        value = value.substring(1, value.length() - 1);
                    }
                    return value;
                }
            }
            return null;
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
    }
}
