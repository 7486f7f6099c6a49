/*
 * Stand-in for the app's API server (AppConstants.apiBaseUrl, http://m.dubbing.example/api-mobile/),
 * which cannot be had here. A plain HTTP server on 127.0.0.1:80 that speaks the app's protocol
 * (Protocol), answers the API method names the app's requests send (ApiMethods, data in memory,
 * lists seeded from stubs/apiserver/data/*.json), serves the files its data points at
 * (stubs/apiserver/files/) and takes the app's uploads.
 *
 * The code's host names stay as they are: the JVM setting
 * -Djdk.net.hosts.file=stubs/apiserver/hosts points them at this machine.
 * Paths are relative to the project root (the working directory of tests and the start command).
 * Start and stop it with ApiServer.start() / ApiServer.stop() (both idempotent), or run main().
 */
package apiserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

public final class ApiServer {

    /** Directory of the stand-in, relative to the project root. */
    public static final String DIR = "stubs/apiserver";
    /** The base URLs of the code have no port. */
    public static final int PORT = 80;
    /** Path prefix of AppConstants.apiBaseUrl. */
    private static final String API_PREFIX = "/api-mobile/";
    /** The synthesis server's path (app_cfg_synth_server in data/config.json). */
    private static final String TTS_PATH = "/tts";
    /** Property under which the running server is kept for the whole JVM (tests may load this class more than once). */
    private static final String RUNNING_KEY = "apiserver.running";

    private static ApiServer instance;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Protocol protocol;
    final ApiMethods methods;
    /** session token (exchange) -> AES key */
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    /** test hooks: sessions still to forget, exchanges to refuse, delay of each API answer, exchanges asked for */
    private final AtomicInteger sessionsToForget = new AtomicInteger();
    private volatile boolean refuseExchanges;
    private volatile long answerDelay;
    private final AtomicInteger exchangeCount = new AtomicInteger();
    /** the texts the synthesis server was asked to speak, in order */
    private final List<String> spokenTexts = new java.util.concurrent.CopyOnWriteArrayList<String>();

    private ApiServer() throws Exception {
        protocol = new Protocol(DIR + "/server-key.pk8");
        methods = new ApiMethods(DIR + "/data");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "apiserver");
                thread.setDaemon(true);
                return thread;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (Throwable e) {
                    log("error: " + e);
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /** Starts the stand-in (once); a stand-in left running by an earlier class loader is stopped first. */
    public static synchronized void start() {
        if (instance != null) {
            return;
        }
        Object running = System.getProperties().get(RUNNING_KEY);
        if (running instanceof HttpServer) {
            ((HttpServer) running).stop(0);
        }
        try {
            ApiServer server = new ApiServer();
            server.http.start();
            System.getProperties().put(RUNNING_KEY, server.http);
            instance = server;
            log("listening on 127.0.0.1:" + PORT);
        } catch (Exception e) {
            throw new IllegalStateException("API server stand-in did not start", e);
        }
    }

    /** Stops the stand-in; its data is gone with it. */
    public static synchronized void stop() {
        if (instance == null) {
            return;
        }
        instance.http.stop(0);
        instance.executor.shutdownNow();
        if (System.getProperties().get(RUNNING_KEY) == instance.http) {
            System.getProperties().remove(RUNNING_KEY);
        }
        instance = null;
        log("stopped");
    }

    public static synchronized boolean isRunning() {
        return instance != null;
    }

    /** The last SMS code "sent" to a phone (the stand-in sends no SMS; it prints the code and keeps it here). */
    public static String smsCode(String phone) {
        ApiServer server = instance;
        return server == null ? null : server.methods.smsCode(phone);
    }

    /** For a test: puts coins on a registered user's balance, as a present (RechargeOrder pay_type 4). */
    public static void grantCoins(String phone, int coins) {
        ApiServer server = instance;
        if (server != null) {
            server.methods.grantCoins(phone, coins);
        }
    }

    /**
     * For a test: the registered user orders that many audio works of the text, named so (numbered when more than
     * one), and pays for each from the coin balance (grantCoins first; a short balance refuses), as the app's order
     * path does; the works are done.
     */
    public static void orderWorks(String phone, String name, String text, int count) {
        ApiServer server = instance;
        if (server != null) {
            server.methods.orderWorks(phone, name, text, count);
        }
    }

    /**
     * For a test: while on, the audio works the server is making stay synthesising (synth_stauts 2); once off,
     * each is done when its time is up (at once for those whose time has passed).
     */
    public static void holdAudioSynthesis(boolean on) {
        ApiServer server = instance;
        if (server != null) {
            server.methods.holdAudioSynthesis = on;
        }
    }

    /**
     * For a test: adds entries (a JSON array) to one of the seeded lists, named as its data file ("works",
     * "speakers", "video_templates"), for this run of the stand-in (e.g. to have more than one page).
     */
    public static void addEntries(String list, String json) {
        ApiServer server = instance;
        if (server != null) {
            server.methods.addEntries(list, JSON.parseArray(json));
        }
    }

    /** For a test: the next n signed requests find their session gone, as after a restart (answer 40003). */
    public static void forgetSessions(int n) {
        ApiServer server = instance;
        if (server != null) {
            server.sessionsToForget.set(n);
        }
    }

    /** For a test: while on, every key exchange is answered with an error. */
    public static void refuseExchanges(boolean on) {
        ApiServer server = instance;
        if (server != null) {
            server.refuseExchanges = on;
        }
    }

    /** For a test: holds back every answer of the API for this long (0: none). */
    public static void delayAnswers(long millis) {
        ApiServer server = instance;
        if (server != null) {
            server.answerDelay = millis;
        }
    }

    /** For a test: how many key exchanges this run of the stand-in has been asked for. */
    public static int exchanges() {
        ApiServer server = instance;
        return server == null ? 0 : server.exchangeCount.get();
    }

    /** For a test: the feedback the server received, in order (each with content, contacts, user_id, create_at). */
    public static List<JSONObject> feedback() {
        ApiServer server = instance;
        return server == null ? new ArrayList<JSONObject>() : server.methods.feedback();
    }

    /** For a test: the texts the synthesis server (HttpTtsSource) was asked to speak, in order. */
    public static List<String> spokenTexts() {
        ApiServer server = instance;
        return server == null ? new ArrayList<String>() : new ArrayList<String>(server.spokenTexts);
    }

    /** For a test: the latest version of the app (app_upgrade in data/config.json), offered to an older app. */
    public static void latestVersion(String version) {
        ApiServer server = instance;
        if (server != null) {
            server.methods.latestVersion(version);
        }
    }

    /** For a test: the video works the server is making for a registered user are done at once. */
    public static void finishVideoSynthesis(String phone) {
        ApiServer server = instance;
        if (server != null) {
            server.methods.finishVideoSynthesis(phone);
        }
    }

    /** Runs the stand-in in this JVM until it is ended. */
    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    static void log(String message) {
        System.out.println("[apiserver] " + message);
    }

    private void dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getRawPath();
        String verb = exchange.getRequestMethod();
        if (path.startsWith(API_PREFIX)) {
            if (answerDelay > 0) {
                Thread.sleep(answerDelay);
            }
            String rest = path.substring(API_PREFIX.length());
            if ("GET".equals(verb) && rest.startsWith("c/")) {
                handleGet(exchange, decode(rest.substring(2)));
            } else if ("GET".equals(verb) && "ads_qry".equals(rest)) {
                // the ad platform's answer (AdRequest, AdsResponseParser: gzip of {rc, batch_ma}): no ad
                ByteArrayOutputStream packed = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(packed);
                gzip.write("{\"rc\":70204,\"batch_ma\":[]}".getBytes(StandardCharsets.UTF_8));
                gzip.close();
                send(exchange, 200, "application/json; charset=utf-8", packed.toByteArray());
            } else if ("POST".equals(verb)) {
                String method = rest;
                String key = null;
                int slash = rest.indexOf('/');
                if (slash >= 0) {
                    method = rest.substring(0, slash);
                    key = decode(rest.substring(slash + 1));
                }
                method = decode(method);
                if ("exchange".equals(method)) {
                    handleExchange(exchange);
                } else {
                    handlePost(exchange, method, key);
                }
            } else {
                send(exchange, 405, "text/plain", new byte[0]);
            }
        } else if ("POST".equals(verb) && TTS_PATH.equals(path)) {
            handleTts(exchange);
        } else if ("GET".equals(verb) || "HEAD".equals(verb)) {
            serveFile(exchange, decode(path));
        } else if ("PUT".equals(verb) || "POST".equals(verb)) {
            // object upload (the OSS client's PutObject, or a plain upload): kept under its path
            byte[] content = readAll(exchange.getRequestBody());
            String key = decode(path);
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.startsWith("oss.") && key.indexOf('/', 1) > 0) {
                // the OSS client names the bucket in the path (path style): the object's key follows it
                key = key.substring(key.indexOf('/', 1));
            }
            methods.putFile(key, content);
            log("upload " + key + " (" + content.length + " bytes)");
            exchange.getResponseHeaders().add("ETag", "\"" + Protocol.md5Hex(content).toUpperCase() + "\"");
            exchange.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
            send(exchange, 200, "text/plain", new byte[0]);
        } else {
            send(exchange, 405, "text/plain", new byte[0]);
        }
    }

    /** POST exchange: the app's AES key comes RSA-sealed; the answer (not encrypted) carries the session token. */
    private void handleExchange(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        exchangeCount.incrementAndGet();
        String answer;
        try {
            if (refuseExchanges) {
                throw new IllegalStateException("exchanges refused");
            }
            Protocol.Exchange sealed = protocol.readExchange(body);
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, sealed.aesKey);
            JSONObject result = new JSONObject(true);
            result.put("token", token);
            result.put("expire", String.valueOf(methods.sessionExpire()));
            answer = Protocol.envelope(ApiMethods.OK, "", newSalt(), result.toJSONString());
            log("exchange: session for appid " + sealed.appId);
        } catch (Exception e) {
            log("exchange refused: " + e.getMessage());
            answer = Protocol.envelope(ApiMethods.ERROR, "密钥交换失败", newSalt(), null);
        }
        sendJson(exchange, answer);
    }

    /** POST method[/key]: multipart version, appid, time, salt, sign, data (AES under the session key). */
    private void handlePost(HttpExchange exchange, String method, String pathKey) throws Exception {
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, Protocol.Part> parts;
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            parts = Protocol.parseMultipart(contentType, body);
        } else {
            parts = new java.util.LinkedHashMap<String, Protocol.Part>();
        }
        String salt = text(parts, "salt");
        String data = text(parts, "data");
        String sessionKey = null;
        if (parts.containsKey("sign")) {
            String token = exchange.getRequestHeaders().getFirst("token");
            if (token != null && sessionsToForget.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                sessions.remove(token);
            }
            sessionKey = token == null ? null : sessions.get(token);
            if (sessionKey == null) {
                sendJson(exchange, Protocol.envelope(ApiMethods.NEED_AUTHORIZE, "会话已失效，请重新授权", salt, null));
                return;
            }
            String expected = Protocol.sign(method, text(parts, "time"), data, salt, text(parts, "version"),
                    text(parts, "appid"));
            if (!expected.equals(text(parts, "sign"))) {
                sendJson(exchange, Protocol.envelope(ApiMethods.BAD_SIGN, "签名错误", salt, null));
                return;
            }
            data = Protocol.decryptData(sessionKey, data);
        }
        ApiMethods.Call call = new ApiMethods.Call(method, pathKey, parseData(data));
        for (Protocol.Part part : parts.values()) {
            if (part.fileName != null) {
                call.files.put(part.fileName, part.content);
            }
        }
        ApiMethods.Answer answer = methods.invoke(call);
        String bodyText = answer.body == null ? null : answer.body.toJSONString();
        if (sessionKey != null && bodyText != null) {
            bodyText = Protocol.encryptData(sessionKey, bodyText);
        }
        sendJson(exchange, Protocol.envelope(answer.status, answer.message, salt, bodyText));
    }

    /** GET c/method?version&appid&data=<json> (ApiRequest): the answer's body is not encrypted. */
    private void handleGet(HttpExchange exchange, String method) throws Exception {
        String data = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && "data".equals(decode(pair.substring(0, eq)))) {
                    data = decode(pair.substring(eq + 1));
                }
            }
        }
        ApiMethods.Answer answer = methods.invoke(new ApiMethods.Call(method, null, parseData(data)));
        String bodyText = answer.body == null ? null : answer.body.toJSONString();
        sendJson(exchange, Protocol.envelope(answer.status, answer.message, newSalt(), bodyText));
    }

    /**
     * The synthesis server (HttpTtsSource): the text (GBK) comes as the body, signed with the
     * works_synth_sign answer ("Authorization: md5 ts=..,sign=.."). It answers the text spoken (speak).
     */
    private void handleTts(HttpExchange exchange) throws IOException {
        byte[] text = readAll(exchange.getRequestBody());
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String ts = null;
        String sign = null;
        if (authorization != null && authorization.startsWith("md5 ")) {
            for (String item : authorization.substring(4).split(",")) {
                item = item.trim();
                if (item.startsWith("ts=")) {
                    ts = item.substring(3);
                } else if (item.startsWith("sign=")) {
                    sign = item.substring(5);
                }
            }
        }
        if (ts == null || sign == null || !sign.equals(Protocol.md5(Protocol.md5Hex(text) + ts))) {
            send(exchange, 403, "text/plain", new byte[0]);
            return;
        }
        String spoken = new String(text, "GBK");
        spokenTexts.add(spoken);
        send(exchange, 200, "audio/mpeg", speak(spoken));
    }

    /**
     * The stand-in's synthesis: a plain MP3 tone whose length follows the text (one second for every four
     * characters).
     */
    static byte[] speak(String text) throws IOException {
        byte[] tone = Files.readAllBytes(new File(DIR + "/files/audio/tone.mp3").toPath());
        int seconds = Math.max(1, Math.min(120, (text.length() + 3) / 4));
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        for (int i = 0; i < seconds; i++) {
            audio.write(tone);
        }
        return audio.toByteArray();
    }

    /** The length of an MP3 in milliseconds (its frames counted). */
    public static long mp3Millis(byte[] mp3) throws Exception {
        Bitstream frames = new Bitstream(new ByteArrayInputStream(mp3));
        float millis = 0;
        Header frame;
        while ((frame = frames.readFrame()) != null) {
            millis += frame.ms_per_frame();
            frames.closeFrame();
        }
        return Math.round(millis);
    }

    /** Files the data points at, and uploaded ones; honours "Range: bytes=N-" (resumed downloads). */
    private void serveFile(HttpExchange exchange, String path) throws IOException {
        byte[] content = methods.getFile(path);
        if (content == null) {
            content = zipOfDirectory(path);
        }
        if (content == null) {
            File file = new File(DIR + "/files", path);
            String root = new File(DIR + "/files").getCanonicalPath();
            if (path.contains("..") || !file.getCanonicalPath().startsWith(root) || !file.isFile()) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            content = Files.readAllBytes(file.toPath());
        }
        String type = contentType(path);
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            int from = bounds[0].isEmpty() ? 0 : Integer.parseInt(bounds[0].trim());
            int to = bounds.length > 1 && !bounds[1].trim().isEmpty()
                    ? Math.min(Integer.parseInt(bounds[1].trim()), content.length - 1) : content.length - 1;
            if (from >= content.length || from > to) {
                exchange.getResponseHeaders().add("Content-Range", "bytes */" + content.length);
                send(exchange, 416, type, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
            byte[] slice = new byte[to - from + 1];
            System.arraycopy(content, from, slice, 0, slice.length);
            send(exchange, 206, type, slice);
            return;
        }
        exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
        send(exchange, 200, type, content);
    }

    /**
     * A template's material package (NAME.zip): the files of the directory NAME next to it, zipped on request
     * (the packages are kept unpacked in files/ so that they can be read and changed).
     */
    private static byte[] zipOfDirectory(String path) throws IOException {
        if (!path.endsWith(".zip") || path.contains("..")) {
            return null;
        }
        File dir = new File(DIR + "/files", path.substring(0, path.length() - ".zip".length()));
        File[] entries = dir.listFiles();
        if (!dir.isDirectory() || entries == null) {
            return null;
        }
        java.util.Arrays.sort(entries);
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(packed);
        for (File entry : entries) {
            if (entry.isFile()) {
                zip.putNextEntry(new java.util.zip.ZipEntry(entry.getName()));
                zip.write(Files.readAllBytes(entry.toPath()));
                zip.closeEntry();
            }
        }
        zip.close();
        return packed.toByteArray();
    }

    private static String contentType(String path) {
        String lower = path.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (lower.endsWith(".ttf")) {
            return "font/ttf";
        } else if (lower.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return "application/octet-stream";
    }

    private static JSONObject parseData(String data) {
        if (data == null || data.trim().isEmpty()) {
            return new JSONObject();
        }
        JSONObject params = JSON.parseObject(data);
        return params == null ? new JSONObject() : params;
    }

    private static String text(Map<String, Protocol.Part> parts, String name) {
        Protocol.Part part = parts.get(name);
        return part == null ? null : part.text();
    }

    static String newSalt() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head || content.length == 0 ? -1 : content.length);
        if (!head && content.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(content);
            out.flush();
        }
    }
}
