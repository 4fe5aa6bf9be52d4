/*
 * Runs an in-memory HTTP server on the loopback address that answers the app's API paths. Each
 * request is matched against routes built from ApiPaths.ROUTES, and registerRoutes fails at start
 * if any listed path has no handler or any handler has no listed path. The query and form fields
 * go into a Call, and the access token is looked up in BackendState before the handler runs;
 * routes wrapped by signedIn answer 401 when no known token came. A thrown ApiFailure,
 * IllegalArgumentException or any other exception becomes a JSON error body with its status, and a
 * request carrying a qxskid header gets its response bytes signed SHA256withRSA with the PEM key
 * read at start. The /cos/ context keeps objects and sliced uploads in memory and refuses writes
 * without a storage token the state issued, while public methods let a test read codes, advance
 * time, expire tokens, mark orders paid and make bundle downloads fail.
 */
package backend;

import backend.BackendState.Account;
import backend.BackendState.ApiFailure;
import backend.BackendState.Order;
import backend.BackendState.Token;
import com.synotor.bluemango.data.network.ApiPaths;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the app's own HTTP backend, which can't be had here. A small server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1 on a port it picks, keeping its state in memory
 * (BackendState): verification codes per phone or email with resend limits, accounts found or
 * created at login, access tokens (401 without a valid one), device and account limits, user
 * info, settings, client config, sync ids, uploaded events, orders (unpaid unless a test marks
 * them paid), a generated web bundle with its md5 and version, and "qxs" SHA256withRSA signatures
 * made with the private half of res/raw/rsa2048_v1_pub. It serves the paths the app's client
 * calls and no others. The app reaches it only through its developer-mode custom API URL.
 * Start: bash scripts/backend.sh (prints the URL); tests call start(0) in process.
 */
public final class BackendServer {
    static final String API = "/api/v1";
    static final String KEY_FILE = "stubs/backend/rsa2048_v1_private.pem";

    interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A body that is not JSON, such as the web bundle. */
    static final class Raw {
        final byte[] bytes;
        final String type;

        Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    static final class Call {
        final HttpExchange exchange;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> query = new LinkedHashMap<>();
        String body = "";
        Map<String, Object> json;
        Token token;

        Call(HttpExchange exchange) {
            this.exchange = exchange;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        Map<String, Object> json() {
            if (json == null) json = body.trim().startsWith("{") ? Json.object(body) : new LinkedHashMap<>();
            return json;
        }

        String str(String key) {
            Object v = json().get(key);
            if (v == null) v = query.get(key);
            if (v == null) v = params.get(key);
            return v == null ? "" : String.valueOf(v);
        }

        Account account() {
            return token.account;
        }

        /** The device the request names: the body's device_info, the token's, else the device-info header. */
        String deviceUuid() {
            Object info = json().get("device_info");
            if (info instanceof Map && ((Map<?, ?>) info).get("device_uuid") != null) {
                return String.valueOf(((Map<?, ?>) info).get("device_uuid"));
            }
            if (token != null && !token.deviceUuid.isEmpty()) return token.deviceUuid;
            Object header = headerDeviceInfo().get("device_uuid");
            return header == null ? "" : String.valueOf(header);
        }

        Map<String, Object> headerDeviceInfo() {
            try {
                return Json.object(header("device-info"));
            } catch (RuntimeException e) {
                return new LinkedHashMap<>();
            }
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
            StringBuilder regex = new StringBuilder();
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(path.substring(last)));
            this.pattern = Pattern.compile(regex.toString());
        }
    }

    final BackendState state = new BackendState();
    private final List<Route> routes = new ArrayList<>();
    private final PrivateKey signingKey;
    private final HttpServer http;
    private String bundleVersion = "1.24.0";
    private byte[] bundle;
    private String bundleMd5;
    private int bundleFailures;
    private int bundleDownloads;
    private final byte[] trtcSecret = new byte[32];
    private final Map<String, byte[]> objects = new LinkedHashMap<>();
    private final Map<String, ByteArrayOutputStream> uploads = new LinkedHashMap<>();

    private BackendServer(int port, Path keyFile) throws Exception {
        this.signingKey = readPrivateKey(new String(Files.readAllBytes(keyFile), StandardCharsets.US_ASCII));
        new java.security.SecureRandom().nextBytes(trtcSecret);
        buildBundle();
        registerRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.createContext("/cos/", this::serveObject);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        System.setProperty("cos.endpoint", baseUrl());
    }

    /** Starts the server on 127.0.0.1; port 0 lets the system choose. */
    public static BackendServer start(int port) throws Exception {
        return new BackendServer(port, Paths.get(KEY_FILE));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // What a person would read off a phone or mailbox, and what only a test's own call may do.

    public String lastCode(String phoneOrEmail) {
        return state.lastCode(phoneOrEmail);
    }

    /** The code sent last, to whichever phone or email (what the start command's walk types for @code). */
    public String lastCode() {
        return state.lastCode();
    }

    /** Lets the given time pass for the stand-in's codes and tokens (a code's resend wait, expiry). */
    public void passTime(long millis) {
        state.passed += millis;
    }

    /** The performance level the server rates a device at ("poor" and below are warned on the main screen). */
    public void rateDevice(String deviceUuid, String level) {
        state.devicePerformance.put(deviceUuid, level);
    }

    /** Another device of the token's account signs the token's device out. */
    public void signOutDevice(String token) {
        BackendState.Token t = state.token(token);
        state.removeDevice(t.account, t.deviceUuid);
    }

    public void expireToken(String token) {
        state.expire(token);
    }

    public void markOrderPaid(String orderUuid) {
        state.markPaid(orderUuid);
    }

    public String orderStatus(String orderUuid) {
        Order order = state.order(orderUuid);
        return order == null ? null : order.status;
    }

    /** What the server keeps of an upload, such as an audio piece ("audio_piece"), or null. */
    public Map<String, Object> record(String kind, String uuid) {
        return state.record(kind, uuid);
    }

    /** What the server keeps of one owner's uploads of a kind, such as the pushes it asked for ("push"). */
    public List<Map<String, Object>> records(String kind, String ownerUuid) {
        return state.recordsOf(kind, ownerUuid);
    }

    /** The next {@code times} downloads of the web bundle fail (503), as a server briefly down. */
    public synchronized void failBundleDownloads(int times) {
        bundleFailures = times;
    }

    /** How often the web bundle was asked for, failed or not. */
    public synchronized int bundleDownloads() {
        return bundleDownloads;
    }

    synchronized boolean countBundleDownload() {
        bundleDownloads++;
        if (bundleFailures == 0) return false;
        bundleFailures--;
        return true;
    }

    public List<Map<String, Object>> events(String accountUuid) {
        Account account = state.account(accountUuid);
        return account == null ? state.anonymousEvents : account.events;
    }

    /** What the backend keeps of a device: its registration and attribution report. */
    public Map<String, Object> device(String deviceUuid) {
        return state.device(deviceUuid);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer server = start(port);
        System.out.println("Backend stand-in listening on " + server.baseUrl());
        System.out.println("Point the app at it: developer mode, custom API URL = " + server.baseUrl());
        Thread.currentThread().join();
    }

    /**
     * Serves exactly the client's list, ApiPaths.ROUTES, plus the two addresses the app builds
     * itself: GuestReviewConfig's guest/config and the bundle download the version check names.
     */
    private void registerRoutes() {
        BackendApi api = new BackendApi(this);
        Map<String, Handler> handlers = new LinkedHashMap<>();
        handlers.put("POST " + ApiPaths.UCONFIG, api::clientConfig);
        handlers.put("GET " + ApiPaths.CLIENT_CONFIG, api::clientConfig);
        handlers.put("GET " + ApiPaths.NETWORK_CONFIG, api::networkConfig);
        handlers.put("GET " + ApiPaths.VERSION_INFO, api::versionInfo);
        handlers.put("GET " + ApiPaths.CREDENTIAL, signedIn(api::cosCredential));
        handlers.put("GET " + ApiPaths.FEATURE_RESTRICTION, signedIn(api::featureRestriction));
        handlers.put("POST " + ApiPaths.DEVICE_ATTRIBUTION, api::deviceAttribution);
        handlers.put("POST " + ApiPaths.DEVICES, api::registerDevice);
        handlers.put("POST " + ApiPaths.DEVICE_LOGOUT, api::deviceLogout);
        handlers.put("POST " + ApiPaths.PUSH_REGISTRATION, signedIn(api::pushRegistration));
        handlers.put("POST " + ApiPaths.PUSH_ACK, api::pushAck);
        handlers.put("POST " + ApiPaths.PUSH, signedIn(api::push));
        handlers.put("POST " + ApiPaths.SMS_CODE, api::sendSmsCode);
        handlers.put("POST " + ApiPaths.VOICE_CODE, api::sendVoiceCode);
        handlers.put("POST " + ApiPaths.SMS_CODE_VERIFY, api::verifySmsCode);
        handlers.put("POST " + ApiPaths.SMS_CODE_REGISTER, api::sendSmsCode);
        handlers.put("POST " + ApiPaths.EMAIL_CODE, api::sendEmailCode);
        handlers.put("POST " + ApiPaths.LOGIN_PASSWORD, api::login);
        handlers.put("POST " + ApiPaths.LOGIN_CODE, api::login);
        handlers.put("POST " + ApiPaths.LOGIN_DEVICE, signedIn(api::loginDevice));
        handlers.put("POST " + ApiPaths.TOKEN_REFRESH, signedIn(api::refreshToken));
        handlers.put("POST " + ApiPaths.PARENT_CONTROL_VERIFY, signedIn(api::verifyParentControl));
        handlers.put("GET " + ApiPaths.USER_INFO, kickedOr(api, signedIn(api::getUserInfo)));
        handlers.put("GET " + ApiPaths.USER, signedIn(api::getUser));
        handlers.put("PUT " + ApiPaths.USER, signedIn(api::updateUserInfo));
        handlers.put("POST " + ApiPaths.USER_AVATAR, signedIn(api::updateAvatar));
        handlers.put("PUT " + ApiPaths.USER_NOTIFICATION, signedIn(api::updateNotification));
        handlers.put("PUT " + ApiPaths.USER_OPTION, signedIn(api::updateOption));
        handlers.put("POST " + ApiPaths.STUDENT_QUESTIONNAIRE, signedIn(api::saveQuestionnaire));
        handlers.put("DELETE " + ApiPaths.ACCOUNT, signedIn(api::deleteAccount));
        handlers.put("GET " + ApiPaths.ACCOUNT_STATS, signedIn(api::userStats));
        handlers.put("GET " + ApiPaths.ACCOUNT_PROFILE, signedIn(api::profile));
        handlers.put("POST " + ApiPaths.ACCOUNT_BIND, signedIn(api::bindWechat));
        handlers.put("POST " + ApiPaths.FUND_ACCOUNT_BIND, signedIn(api::bindFundAccount));
        handlers.put("PUT " + ApiPaths.WECHAT_NOTIFICATION, signedIn(api::wechatNotification));
        handlers.put("POST " + ApiPaths.ACCOUNT_WECHAT_UNBIND, signedIn(api::unbindWechat));
        handlers.put("GET " + ApiPaths.QR_CODE, signedIn(api::qrCode));
        handlers.put("POST " + ApiPaths.WECHAT_SUBSCRIBE, signedIn(api::wechatSubscribe));
        handlers.put("POST " + ApiPaths.SIGN_VERIFY_FAILED, api::postEvent);
        handlers.put("POST " + ApiPaths.EVENTS, api::postEvent);
        handlers.put("PUT " + ApiPaths.EVENT, api::postEvent);
        handlers.put("POST " + ApiPaths.VIDEO_CHAT, signedIn(api::saveVideoChat));
        handlers.put("GET " + ApiPaths.VIDEO_CHAT_STATUS, signedIn(api::videoChat));
        handlers.put("PUT " + ApiPaths.VIDEO_CHAT_STATUS, signedIn(api::saveVideoChat));
        handlers.put("PUT " + ApiPaths.VIDEO_CHAT_DEVICE_SETTINGS, signedIn(api::saveVideoChat));
        handlers.put("POST " + ApiPaths.VIDEO_CHAT_PRECHECK, signedIn(api::classPrecheck));
        handlers.put("POST " + ApiPaths.VIDEO_TALK_EVENTS, signedIn(api::postEvent));
        handlers.put("GET " + ApiPaths.VIDEO_CHAT_HISTORY, signedIn(api::videoChatHistory));
        handlers.put("POST " + ApiPaths.TRTC_AUTH, signedIn(api::trtcAuth));
        handlers.put("GET " + ApiPaths.AGORA_TOKEN, signedIn(api::agoraToken));
        handlers.put("POST " + ApiPaths.AUDIO_PIECES, signedIn(api::audioPiece));
        handlers.put("POST " + ApiPaths.AUDIO_PIECE_FILE, signedIn(api::audioPieceFile));
        handlers.put("GET " + ApiPaths.WEB_RESOURCE, api::webResource);
        handlers.put("GET " + ApiPaths.MESSAGE, signedIn(api::message));
        handlers.put("POST " + ApiPaths.FEEDBACK, api::feedback);
        handlers.put("GET " + ApiPaths.ORDERS, signedIn(api::orders));
        handlers.put("POST " + ApiPaths.ORDERS, signedIn(api::createOrder));
        handlers.put("POST " + ApiPaths.ORDER_RECORD, signedIn(api::recordPayment));
        handlers.put("POST " + ApiPaths.ORDER_STATUS, signedIn(api::recordPayment));
        handlers.put("GET " + ApiPaths.PING, api::health);
        handlers.put("POST " + ApiPaths.SYNC_BATCH, signedIn(api::batchSync));
        for (kotlin.Pair<String, String> route : ApiPaths.INSTANCE.getROUTES()) {
            Handler handler = handlers.remove(route.getFirst() + " " + route.getSecond());
            if (handler == null) throw new IllegalStateException("No handler for " + route);
            on(route.getFirst(), API + "/" + route.getSecond(), handler);
        }
        if (!handlers.isEmpty()) throw new IllegalStateException("Not in ApiPaths: " + handlers.keySet());
        on("GET", API + "/guest/config", api::guestConfig);
        on("GET", bundlePath("{name}").replace(bundleVersion + ".zip", "{version}.zip"), api::webBundle);
    }

    /** The user info asked with the token of a device signed out from another one says the device was kicked. */
    private Handler kickedOr(BackendApi api, Handler handler) {
        return call -> {
            BackendState.Account account = state.kicked.get(String.valueOf(call.header("x-access-token")));
            if (account == null) return handler.handle(call);
            Map<String, Object> info = api.userInfo(account);
            info.put("is_device_kicked", true);
            return info;
        };
    }

    /** Calls without a valid access token get 401. */
    private Handler signedIn(Handler handler) {
        return call -> {
            if (call.token == null) {
                String given = call.header("x-access-token");
                String name = given == null || given.isEmpty() ? "TOKEN_REQUIRED" : state.expired(given) ? "TOKEN_EXPIRED" : "TOKEN_INVALID";
                throw new ApiFailure(401, name, 401);
            }
            return handler.handle(call);
        };
    }

    private void on(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    @SuppressWarnings("unchecked")
    private void serve(HttpExchange exchange) throws IOException {
        Object result;
        int status = 200;
        Call call = new Call(exchange);
        try {
            String path = exchange.getRequestURI().getPath();
            Route route = null;
            for (Route r : routes) {
                Matcher m = r.pattern.matcher(path);
                if (!m.matches()) continue;
                if (!r.method.equals(exchange.getRequestMethod())) {
                    if (route == null) route = r;
                    continue;
                }
                route = r;
                for (int i = 0; i < r.names.size(); i++) {
                    call.params.put(r.names.get(i), URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8));
                }
                break;
            }
            if (route == null) throw new ApiFailure(404, "NOT_FOUND", 404);
            if (!route.method.equals(exchange.getRequestMethod())) throw new ApiFailure(405, "METHOD_NOT_ALLOWED", 405);
            call.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String form = String.valueOf(call.header("Content-Type")).startsWith("application/x-www-form-urlencoded") ? call.body : "";
            // Query and form fields are read alike.
            for (String pair : (exchange.getRequestURI().getRawQuery() + "&" + form).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    call.query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            call.token = state.token(call.header("x-access-token"));
            result = route.handler.handle(call);
        } catch (ApiFailure failure) {
            status = failure.status;
            Map<String, Object> error = error(failure.code, failure.name);
            ((Map<String, Object>) error.get("error")).putAll(failure.extra);
            result = error;
        } catch (IllegalArgumentException bad) {
            status = 400;
            result = error(400, "BAD_REQUEST");
        } catch (Exception e) {
            status = 500;
            result = error(500, "SERVER_ERROR");
        }
        byte[] bytes;
        String type;
        if (result instanceof Raw) {
            bytes = ((Raw) result).bytes;
            type = ((Raw) result).type;
        } else {
            bytes = Json.write(result).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // A request that names the app's key id gets its answer signed with the matching private key.
        String keyId = call.header("qxskid");
        if (keyId != null && !keyId.isEmpty()) {
            exchange.getResponseHeaders().set("qxs", sign(bytes));
        }
        System.out.println("[backend] " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + status);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The object store behind the COS stand-in (stubs/com/tencent/cos), at /cos/<bucket>/<key>: PUT
     * stores an object, or with ?uploadId= adds a slice to that upload, which POST ?uploadId= then
     * stores; HEAD gives the object's or the upload's length (x-cos-length); GET returns the object.
     * Writes carry the session token of a storage credential this server issued (x-cos-security-token).
     */
    private synchronized void serveObject(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath();
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        String uploadId = query.startsWith("uploadId=") ? query.substring("uploadId=".length()) : null;
        ByteArrayOutputStream upload = uploadId == null ? null : uploads.computeIfAbsent(uploadId, id -> new ByteArrayOutputStream());
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] stored = objects.get(key);
        byte[] answer = new byte[0];
        int status = 200;
        boolean write = exchange.getRequestMethod().equals("PUT") || exchange.getRequestMethod().equals("POST");
        // Writes need the session token of a storage credential this server handed out.
        if (write && !state.storageTokenValid(exchange.getRequestHeaders().getFirst("x-cos-security-token"))) {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
            return;
        }
        switch (exchange.getRequestMethod()) {
            case "PUT":
                if (upload == null) objects.put(key, body); else upload.write(body);
                break;
            case "POST":
                if (upload == null) status = 400; else objects.put(key, uploads.remove(uploadId).toByteArray());
                break;
            case "HEAD":
                if (upload == null && stored == null) status = 404;
                else exchange.getResponseHeaders().set("x-cos-length", String.valueOf(upload != null ? upload.size() : stored.length));
                break;
            case "GET":
                if (stored == null) status = 404; else answer = stored;
                break;
            default:
                status = 405;
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static Map<String, Object> error(int code, String name) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("name", name);
        error.put("message", "");
        return map("error", error);
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private String sign(byte[] body) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(signingKey);
            signature.update(body);
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads a PKCS#8 ("PRIVATE KEY") or PKCS#1 ("RSA PRIVATE KEY") PEM. */
    static PrivateKey readPrivateKey(String pem) throws Exception {
        boolean pkcs1 = pem.contains("BEGIN RSA PRIVATE KEY");
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[^-]+-----", "").replaceAll("\\s", ""));
        if (pkcs1) {
            // Wraps the PKCS#1 key in a PKCS#8 PrivateKeyInfo with the rsaEncryption algorithm.
            byte[] algorithm = {0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05, 0x00};
            ByteArrayOutputStream inner = new ByteArrayOutputStream();
            inner.write(new byte[] {0x02, 0x01, 0x00});
            inner.write(algorithm);
            inner.write(derHeader(0x04, der.length));
            inner.write(der);
            ByteArrayOutputStream outer = new ByteArrayOutputStream();
            outer.write(derHeader(0x30, inner.size()));
            outer.write(inner.toByteArray());
            der = outer.toByteArray();
        }
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    private static byte[] derHeader(int tag, int length) {
        byte[] len = BigInteger.valueOf(length).toByteArray();
        int skip = len[0] == 0 ? 1 : 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        out.write(0x80 | (len.length - skip));
        out.write(len, skip, len.length - skip);
        return out.toByteArray();
    }

    /**
     * Builds the web bundle the version check offers: dist/index.html and its script, zipped, with
     * the zip's md5. Entries carry a fixed time, so a version always comes with the same digest
     * (the app refuses a published version whose digest changed).
     */
    private void buildBundle() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(fixedTime(new ZipEntry("dist/index.html")));
            out.write(("<!doctype html><html><head><meta charset=\"utf-8\"><title>BlueMango " + bundleVersion
                    + "</title><script src=\"app.js\"></script></head><body><div id=\"app\"></div></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            out.putNextEntry(fixedTime(new ZipEntry("dist/app.js")));
            out.write(("document.addEventListener('DOMContentLoaded',function(){document.getElementById('app')"
                    + ".textContent='Web bundle " + bundleVersion + "';});").getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        bundle = zip.toByteArray();
        bundleMd5 = hex(MessageDigest.getInstance("MD5").digest(bundle));
    }

    private static ZipEntry fixedTime(ZipEntry entry) {
        entry.setTime(0L);
        return entry;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    String hmac(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(trtcSecret, "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    String bundleVersion() {
        return bundleVersion;
    }

    String bundleMd5() {
        return bundleMd5;
    }

    byte[] bundle() {
        return bundle;
    }

    String bundlePath(String name) {
        return API + "/web_resource/" + name + "/" + bundleVersion + ".zip";
    }

    static String newUuid() {
        return UUID.randomUUID().toString();
    }
}
