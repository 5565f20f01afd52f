/*
 * Stand-in for the app's backend server, which is not served here: the account API (SMS code login,
 * tokens, auth codes, captcha validation), the remote config list and the message center. It listens
 * on 127.0.0.1 at the port of JSON_REQUEST in settings.properties (the file the app reads) and does
 * the work from its input: random SMS codes into an outbox, AES-encrypted tokens, an MQTT account
 * on the broker of mqtt.server, token expiry and renewal.
 */
package com.teltazo.driver.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend stand-in. Start it in-process with {@link #start()} (tests) or on its own with
 * {@link #main(String[])}. Every reply is a ResultModel: {"code":..,"msg":..,"desc":..,"data":..};
 * param errors go as HTTP 400, other errors as HTTP 200 with their code.
 */
public class BackendStub implements HttpHandler {
    static final long CODE_LIFETIME = TimeUnit.MINUTES.toMillis(5);
    static final long TOKEN_LIFETIME = TimeUnit.HOURS.toMillis(2);

    /** A logged-in user's tokens and MQTT account. */
    private static final class Session {
        long uid;
        String accessToken;
        String refreshToken;
        JsonObject mqttAccount;
        long expiresAt;
    }

    private final Properties settings = new Properties();
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> outbox = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Map<String, Long> uids = new HashMap<>();
    private final Map<String, Session> byAccessToken = new HashMap<>();
    private final Map<String, Session> byRefreshToken = new HashMap<>();
    private final Map<String, JsonElement> config = new LinkedHashMap<>();
    private final List<String> receipts = new ArrayList<>();
    private final List<JsonElement> offlineMessages = new ArrayList<>();
    private final Map<String, Object[]> failures = new HashMap<>();
    private HttpServer server;
    private long clockOffset;
    private boolean printCodes;

    public BackendStub() throws IOException {
        try (InputStream in = BackendStub.class.getClassLoader().getResourceAsStream("settings.properties")) {
            settings.load(in);
        }
    }

    /** Starts a stub on the JSON_REQUEST port and returns it. */
    public static BackendStub start() throws IOException {
        BackendStub stub = new BackendStub();
        int port = URI.create(stub.settings.getProperty("JSON_REQUEST")).getPort();
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.server.createContext("/", stub);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the stub on its own; prints every SMS code it issues. */
    public static void main(String[] args) throws Exception {
        BackendStub stub = start();
        stub.printCodes = true;
        System.out.println("BackendStub listening on http://127.0.0.1:" + stub.server.getAddress().getPort() + "/");
        Thread.currentThread().join();
    }

    /** The last SMS code issued to the mobile, or null. */
    public synchronized String outbox(String mobile) {
        return outbox.get(mobile);
    }

    /** Makes every access token expired; a token refresh renews it. */
    public synchronized void expireAccessTokens() {
        for (Session session : byAccessToken.values()) {
            session.expiresAt = 0;
        }
    }

    /** Moves the stub's clock forward (SMS codes live 5 minutes, access tokens 2 hours). */
    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    /** Sets a remote config entry; jsonValue is any JSON. */
    public synchronized void setConfig(String key, String jsonValue) {
        config.put(key, gson.fromJson(jsonValue, JsonElement.class));
    }

    /** The messageIds of every receipt received, in order. */
    public synchronized List<String> receipts() {
        return new ArrayList<>(receipts);
    }

    /** Queues an offline message (an MQTTProtocol.Message as JSON) for the next offline list. */
    public synchronized void addOfflineMessage(String json) {
        offlineMessages.add(gson.fromJson(json, JsonElement.class));
    }

    /** Makes the next request to path (e.g. "account/v1/sms/send") answer this error code. */
    public synchronized void failNext(String path, int code, String msg) {
        failures.put(path.replaceFirst("^/+", ""), new Object[]{code, msg});
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isEmpty() ? new JsonObject() : gson.fromJson(text, JsonObject.class);
            Object[] failure = failures.remove(path);
            if (failure != null) {
                error(ex, (Integer) failure[0], (String) failure[1]);
                return;
            }
            switch (path) {
                case "account/v1/sms/send":
                    sendSmsCode(ex, str(body, "mobile"));
                    break;
                case "account/v1/sms/verify":
                    verifySmsCode(ex, str(body, "mobile"), str(body, "code"));
                    break;
                case "account/v1/token":
                    getToken(ex, str(body, "mobile"));
                    break;
                case "account/v1/token/refresh":
                    refreshToken(ex, byRefreshToken.get(ex.getRequestHeaders().getFirst("refreshToken")));
                    break;
                case "account/v1/authcode":
                    getAuthCode(ex, byAccessToken.get(ex.getRequestHeaders().getFirst("accessToken")));
                    break;
                case "account/v1/captcha/validate":
                    JsonObject validation = new JsonObject();
                    validation.addProperty("valid", !str(body, "validate").isEmpty());
                    ok(ex, validation);
                    break;
                case "config/v1/list":
                    JsonArray entries = new JsonArray();
                    for (Map.Entry<String, JsonElement> entry : config.entrySet()) {
                        JsonObject item = new JsonObject();
                        item.addProperty("key", entry.getKey());
                        item.add("value", entry.getValue());
                        entries.add(item);
                    }
                    ok(ex, entries);
                    break;
                case "msgcenter/v1/receipt":
                    receipts.add(str(body, "messageIds"));
                    ok(ex, null);
                    break;
                case "msgcenter/v1/offlineMsgList":
                    JsonArray messages = new JsonArray();
                    offlineMessages.forEach(messages::add);
                    offlineMessages.clear();
                    JsonObject offline = new JsonObject();
                    offline.add("messages", messages);
                    ok(ex, offline);
                    break;
                case "stub/outbox":
                    String query = ex.getRequestURI().getQuery();
                    String code = outbox.get(query == null ? "" : query.replaceFirst("^mobile=", ""));
                    send(ex, code == null ? 404 : 200, "text/plain; charset=utf-8", code == null ? "no code" : code);
                    break;
                default:
                    send(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private void sendSmsCode(HttpExchange ex, String mobile) throws IOException {
        if (!mobile.matches("\\d{11,}")) {
            error(ex, 12010201, "请输入正确的手机号");
            return;
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        outbox.put(mobile, code);
        codeTimes.put(mobile, now());
        if (printCodes) {
            System.out.println("SMS code for " + mobile + ": " + code);
        }
        // no data: the app's sender completes empty and shows "code sent" once
        ok(ex, null);
    }

    private void verifySmsCode(HttpExchange ex, String mobile, String code) throws IOException {
        if (!code.equals(outbox.get(mobile))) {
            error(ex, 12010001, "验证码错误");
        } else if (now() - codeTimes.get(mobile) > CODE_LIFETIME) {
            error(ex, 12010002, "验证码已过期");
        } else {
            verified.add(mobile);
            // no data: the app's login completes empty and starts the token request once
            ok(ex, null);
        }
    }

    private void getToken(HttpExchange ex, String mobile) throws Exception {
        if (!verified.contains(mobile)) {
            error(ex, 12010003, "请先验证手机号");
            return;
        }
        Session session = new Session();
        session.uid = uids.computeIfAbsent(mobile, m -> 10001L + uids.size());
        session.accessToken = randomHex(16);
        session.refreshToken = randomHex(16);
        session.expiresAt = now() + TOKEN_LIFETIME;
        session.mqttAccount = new JsonObject();
        session.mqttAccount.addProperty("username", "u" + session.uid);
        session.mqttAccount.addProperty("password", randomHex(8));
        session.mqttAccount.addProperty("clientId", "driver_" + session.uid);
        session.mqttAccount.addProperty("serverSsl", settings.getProperty("mqtt.server"));
        byAccessToken.put(session.accessToken, session);
        byRefreshToken.put(session.refreshToken, session);
        ok(ex, tokenData(session));
    }

    private void refreshToken(HttpExchange ex, Session session) throws Exception {
        if (session == null) {
            error(ex, 12010102, "登录凭证无效，请重新登录");
            return;
        }
        // the app keeps its stored access token, so the same token becomes valid again
        session.expiresAt = now() + TOKEN_LIFETIME;
        ok(ex, tokenData(session));
    }

    private void getAuthCode(HttpExchange ex, Session session) throws IOException {
        if (session == null) {
            error(ex, 12010101, "登录信息无效，请重新登录");
        } else if (session.expiresAt <= now()) {
            error(ex, 12010101, "登录已过期，请重新登录");
        } else {
            JsonObject authCode = new JsonObject();
            authCode.addProperty("code", randomHex(16));
            ok(ex, authCode);
        }
    }

    /** {"sData": Base64(IV + AES/CBC/PKCS5(token JSON))} under the settings key secure.key. */
    private JsonObject tokenData(Session session) throws GeneralSecurityException {
        JsonObject token = new JsonObject();
        token.addProperty("uid", session.uid);
        token.addProperty("accessToken", session.accessToken);
        token.addProperty("refreshToken", session.refreshToken);
        token.add("mqttAccount", session.mqttAccount);
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(settings.getProperty("secure.key").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(gson.toJson(token).getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, all, 0, iv.length);
        System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
        JsonObject data = new JsonObject();
        data.addProperty("sData", Base64.getEncoder().encodeToString(all));
        return data;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return HexFormat.of().formatHex(value);
    }

    private static String str(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private void ok(HttpExchange ex, JsonElement data) throws IOException {
        reply(ex, 200, 200, "success", data);
    }

    /** Param errors (12010201..12010206) go as HTTP 400, the rest as HTTP 200. */
    private void error(HttpExchange ex, int code, String msg) throws IOException {
        reply(ex, code >= 12010201 && code <= 12010206 ? 400 : 200, code, msg, null);
    }

    private void reply(HttpExchange ex, int status, int code, String msg, JsonElement data) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        result.addProperty("desc", msg);
        result.add("data", data);
        send(ex, status, "application/json; charset=utf-8", gson.toJson(result));
    }

    private void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
