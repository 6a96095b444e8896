/*
 * Test code: a stand-in for the app's servers, because the real backend, statistics receiver,
 * feedback receiver, speed-test host and VPN servers can't be had here. Started in-process on
 * free ports of 127.0.0.1 by the start example and by tests; it points the app at itself through
 * the system property nova.server (see AppConstants).
 */
package com.free.vpn.standin;

import com.free.vpn.core.util.EncryptUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.syvitia.app.common.AppConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

/**
 * The stand-in servers, one set per JVM:
 * <ul>
 * <li>the HTTP API (POST, headers BASE and SIGN, body {"data": encrypted JSON}, replies
 * {code, msg, data: encrypted JSON}), with the state in {@link StandInState};</li>
 * <li>GET / (the reachability check), GET /html/&lt;lang&gt;/&lt;page&gt;.html, GET /img/*.png,
 * GET /speedtest/file (Range supported);</li>
 * <li>POST /submitText (statistics; reason phrase "ok") and POST /feedback/upload?name=&amp;token=;</li>
 * <li>a UDP echo (the servers' port) and a websocket echo (the servers' control port).</li>
 * </ul>
 * {@link #start()} sets {@code nova.server}; the accessors below let a test read what arrived.
 */
public final class StandInServer {

    public static final String SERVER_PROPERTY = "nova.server";
    /** The app's speed test takes its file to be 10 MB; it is served at about 2 MB/s (FileDownloader opens 3 connections). */
    static final int SPEED_FILE_SIZE = 10 * 1024 * 1024;

    private static final Gson GSON = new Gson();
    /** A 1x1 grey PNG, served for flag, banner and welfare images. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==");

    private static String base;
    private static MockWebServer api;
    private static MockWebServer control;
    private static DatagramSocket udp;
    private static ServerSocket tcp;
    private static StandInState state;
    private static byte[] speedFile;

    private static final List<String> reportLines = new ArrayList<>();
    private static final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private static final List<String> requests = new ArrayList<>();

    private StandInServer() {
    }

    /**
     * Starts the servers once per JVM and points the app at them ({@code nova.server}, then
     * AppConstants.applyServerProperty()). Returns the base URL, e.g. http://127.0.0.1:41234.
     */
    public static synchronized String start() {
        if (base == null) {
            try {
                InetAddress local = InetAddress.getByName("127.0.0.1");
                // The VPN servers' data port: the app probes it over TCP and over UDP.
                tcp = new ServerSocket(0, 50, local);
                udp = new DatagramSocket(tcp.getLocalPort(), local);
                Thread echo = new Thread(StandInServer::udpEcho, "stand-in UDP echo");
                echo.setDaemon(true);
                echo.start();
                Thread accept = new Thread(StandInServer::tcpAccept, "stand-in TCP port");
                accept.setDaemon(true);
                accept.start();

                control = new MockWebServer();
                control.setDispatcher(new Dispatcher() {
                    @Override
                    public MockResponse dispatch(RecordedRequest request) {
                        synchronized (requests) {
                            requests.add("WS " + request.getPath());
                        }
                        return new MockResponse().withWebSocketUpgrade(new EchoListener());
                    }
                });
                control.start(local, 0);

                api = new MockWebServer();
                api.setDispatcher(new Dispatcher() {
                    @Override
                    public MockResponse dispatch(RecordedRequest request) {
                        return StandInServer.dispatchRequest(request);
                    }
                });
                api.start(local, 0);

                speedFile = new byte[SPEED_FILE_SIZE];
                new Random(7).nextBytes(speedFile);
                String url = "http://127.0.0.1:" + api.getPort();
                state = new StandInState(url, udp.getLocalPort(), control.getPort(), loadServers());
                base = url;
            } catch (IOException e) {
                throw new IllegalStateException("the stand-in servers did not start", e);
            }
        }
        if (!base.equals(System.getProperty(SERVER_PROPERTY))) {
            System.setProperty(SERVER_PROPERTY, base);
            AppConstants.applyServerProperty();
        }
        return base;
    }

    /** Stops the servers (for a main that wants to end); a later start() starts new ones. */
    public static synchronized void stop() {
        if (base == null) {
            return;
        }
        try {
            api.shutdown();
            control.shutdown();
        } catch (IOException ignored) {
        }
        udp.close();
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
        base = null;
        state = null;
    }

    private static List<StandInState.Server> loadServers() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("servers.json")) {
            if (in == null) {
                throw new IOException("servers.json is not on the class path");
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return GSON.fromJson(root.get("countries"), new TypeToken<List<StandInState.Server>>() {
            }.getType());
        }
    }

    private static void udpEcho() {
        byte[] buf = new byte[2048];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                udp.receive(packet);
                udp.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
            } catch (IOException ignored) {
            }
        }
    }

    private static void tcpAccept() {
        while (!tcp.isClosed()) {
            try {
                tcp.accept().close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The control port: every text (or binary) message comes back unchanged. */
    static final class EchoListener extends WebSocketListener {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            webSocket.send(text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            webSocket.send(bytes);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
        }
    }

    // ---- HTTP ------------------------------------------------------------------------------------

    static MockResponse dispatchRequest(RecordedRequest request) {
        String method = request.getMethod();
        String path = request.getRequestUrl() != null ? request.getRequestUrl().encodedPath() : request.getPath();
        synchronized (requests) {
            requests.add(method + " " + path);
        }
        if (path.equals("/submitText")) {
            return report(request);
        }
        if ("POST".equals(method)) {
            if (path.equals("/feedback/upload")) {
                return upload(request);
            }
            return api(path, request);
        }
        if (path.equals("/speedtest/file")) {
            return speedFile(request);
        }
        if (path.startsWith("/html/")) {
            return page(path);
        }
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(PNG));
        }
        if (path.equals("/")) {
            return new MockResponse().setHeader("Content-Type", "text/plain").setBody("ok");
        }
        return new MockResponse().setResponseCode(404);
    }

    private static MockResponse report(RecordedRequest request) {
        String text = request.getBody().readUtf8();
        synchronized (reportLines) {
            for (String line : text.split("\r?\n")) {
                if (!line.trim().isEmpty()) {
                    reportLines.add(line);
                }
            }
        }
        return new MockResponse().setStatus("HTTP/1.1 200 ok").setBody("ok");
    }

    private static MockResponse upload(RecordedRequest request) {
        String name = request.getRequestUrl().queryParameter("name");
        if (name == null || name.isEmpty()) {
            return json("{\"code\":-2}");
        }
        byte[] bytes = request.getBody().readByteArray();
        synchronized (uploads) {
            uploads.put(name, bytes);
        }
        return json("{\"code\":0}");
    }

    /** The speed-test file, whole or the byte range asked for. */
    private static MockResponse speedFile(RecordedRequest request) {
        int from = 0;
        int to = SPEED_FILE_SIZE - 1;
        String range = request.getHeader("Range");
        boolean partial = range != null && range.startsWith("bytes=");
        if (partial) {
            String[] parts = range.substring(6).split("-", -1);
            try {
                from = parts[0].isEmpty() ? SPEED_FILE_SIZE - Integer.parseInt(parts[1]) : Integer.parseInt(parts[0]);
                if (!parts[0].isEmpty() && parts.length > 1 && !parts[1].isEmpty()) {
                    to = Math.min(to, Integer.parseInt(parts[1]));
                }
            } catch (NumberFormatException e) {
                partial = false;
                from = 0;
            }
            if (from < 0 || from > to) {
                return new MockResponse().setResponseCode(416)
                        .setHeader("Content-Range", "bytes */" + SPEED_FILE_SIZE);
            }
        }
        MockResponse response = new MockResponse()
                .setHeader("Content-Type", "application/octet-stream")
                .setHeader("Accept-Ranges", "bytes");
        if (partial) {
            response.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + to + "/" + SPEED_FILE_SIZE);
        }
        if ("HEAD".equals(request.getMethod())) {
            return response.setHeader("Content-Length", to - from + 1);
        }
        return response.setBody(new Buffer().write(speedFile, from, to - from + 1))
                .throttleBody(64 * 1024, 100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static MockResponse page(String path) {
        String[] parts = path.split("/");
        if (parts.length != 4 || !parts[3].endsWith(".html")) {
            return new MockResponse().setResponseCode(404);
        }
        String name = parts[3].substring(0, parts[3].length() - 5);
        String title;
        switch (name) {
            case "agree":
                title = "User agreement";
                break;
            case "privacy":
                title = "Privacy policy";
                break;
            case "subscribe":
                title = "Subscription terms";
                break;
            case "vip_andriod_intro":
                title = "VIP and SVIP privileges";
                break;
            default:
                return new MockResponse().setResponseCode(404);
        }
        String html = "<!DOCTYPE html><html lang=\"" + parts[2] + "\"><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1><p>" + title
                + " of the stand-in server.</p></body></html>";
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html);
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    /**
     * One API call: decrypts BASE, SIGN and the body's data, lets the state answer, and wraps the
     * answer as the app's subscribers expect: {code, msg, data: encrypt(inner JSON)}.
     */
    private static MockResponse api(String path, RecordedRequest request) {
        StandInState.Caller caller = new StandInState.Caller();
        JsonObject body;
        try {
            EncryptUtil cipher = EncryptUtil.getInstance();
            JsonObject head = JsonParser.parseString(cipher.decrypt(request.getHeader("BASE"))).getAsJsonObject();
            caller.deviceId = StandInState.str(head, "deviceid");
            caller.lang = StandInState.str(head, "lang").isEmpty() ? "en" : StandInState.str(head, "lang");
            caller.sysLang = StandInState.str(head, "syslang");
            caller.version = StandInState.str(head, "version");
            String sign = request.getHeader("SIGN");
            if (sign != null && !sign.isEmpty()) {
                caller.sessionKey = cipher.decrypt(sign);
            }
            String text = request.getBody().readUtf8();
            JsonObject outer = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            JsonElement data = outer.get("data");
            body = data == null || data.isJsonNull() ? new JsonObject()
                    : JsonParser.parseString(cipher.decrypt(data.getAsString())).getAsJsonObject();
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400).setBody("bad request: " + e);
        }
        if (caller.deviceId.isEmpty()) {
            return new MockResponse().setResponseCode(400).setBody("bad request: no deviceid");
        }
        StandInState s;
        synchronized (StandInServer.class) {
            s = state;
        }
        Map<String, Object> inner;
        synchronized (s) {
            s.resolve(caller);
            inner = s.handle(path, caller, body);
            if (inner == null) {
                return new MockResponse().setResponseCode(404);
            }
        }
        try {
            String encrypted = EncryptUtil.getInstance().encrypt(GSON.toJson(inner).getBytes(StandardCharsets.UTF_8));
            Map<String, Object> outer = new LinkedHashMap<>();
            outer.put("code", inner.get("code"));
            outer.put("msg", inner.get("msg"));
            outer.put("data", encrypted);
            return json(GSON.toJson(outer));
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody("encryption failed: " + e);
        }
    }

    /**
     * Whether the billing stand-in issued this purchase token through a test's own call: the only
     * receipts credited.
     */
    static boolean isIssuedPurchaseToken(String token) {
        return com.android.vending.billing.utils.IabHelper.isIssuedToken(token);
    }

    // ---- for tests -----------------------------------------------------------------------------

    /** The base URL, or null before start(). */
    public static synchronized String baseUrl() {
        return base;
    }

    /** Port of the UDP echo (the VPN servers' port). */
    public static synchronized int udpPort() {
        return udp.getLocalPort();
    }

    /** Port of the websocket echo (the VPN servers' control port). */
    public static synchronized int controlPort() {
        return control.getPort();
    }

    /**
     * Forgets every device, account, session, wealth, connect session and received report or
     * upload, as if the servers had just started (the ports stay).
     */
    public static void reset() {
        synchronized (StandInServer.class) {
            try {
                state = new StandInState(base, udp.getLocalPort(), control.getPort(), loadServers());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        synchronized (reportLines) {
            reportLines.clear();
        }
        synchronized (uploads) {
            uploads.clear();
        }
        synchronized (requests) {
            requests.clear();
        }
    }

    /** The statistics report lines received at /submitText, in order. */
    public static List<String> reportLines() {
        synchronized (reportLines) {
            return new ArrayList<>(reportLines);
        }
    }

    /** The files received at /feedback/upload, by their name parameter. */
    public static Map<String, byte[]> uploadedFiles() {
        synchronized (uploads) {
            return new LinkedHashMap<>(uploads);
        }
    }

    /** Every request received, as "METHOD /path" ("WS /path" for the control port), in order. */
    public static List<String> requests() {
        synchronized (requests) {
            return Collections.unmodifiableList(new ArrayList<>(requests));
        }
    }

    /** The last verification code sent to this e-mail address by /user/send, or null. */
    public static String lastVerificationCode(String email) {
        StandInState s = current();
        synchronized (s) {
            return s.lastCodes.get(email.trim().toLowerCase());
        }
    }

    /** The uid of the account with this e-mail address, or -1. */
    public static int uidOfEmail(String email) {
        StandInState s = current();
        synchronized (s) {
            return s.uidOfEmail(email);
        }
    }

    /** The wealth of a uid as /user/wealth answers it (expire, svip_type, remain_time, ...), or null. */
    public static Map<String, Object> wealthOf(int uid) {
        StandInState s = current();
        synchronized (s) {
            return s.wealthOf(uid);
        }
    }

    /** The FCM tokens received at /sys/token, by device id. */
    public static Map<String, String> fcmTokens() {
        StandInState s = current();
        synchronized (s) {
            return new HashMap<>(s.fcmTokens());
        }
    }

    /**
     * Sets the version record /menu/version answers: number (a version code), type ("1" = forced
     * update), content and download url. The record starts as number "0", no update.
     */
    public static void setVersionRecord(String number, String type, String content, String url) {
        StandInState s = current();
        synchronized (s) {
            s.versionNumber = number;
            s.versionType = type;
            s.versionContent = content;
            s.versionUrl = url;
        }
    }

    /**
     * Sets the notice push /v3/enter lists from now on (popup true asks the app to pop it up), or
     * none for null content.
     */
    public static void setNotice(String content, String button, String url, boolean popup) {
        StandInState s = current();
        synchronized (s) {
            s.notice = content == null ? null : s.pushOf("notice", "", content, popup ? 1 : 0);
            if (s.notice != null) {
                s.notice.put("button", button);
                s.notice.put("url", url);
            }
        }
    }

    /**
     * Sets the userguide_popup /v3/enter answers: 0 (the start value) asks for no first-run guide,
     * 1 for the guide once to every user (no close button), 2 for it once to new users (with one).
     */
    public static void setUserGuidePopup(int value) {
        StandInState s = current();
        synchronized (s) {
            s.userGuidePopup = value;
        }
    }

    private static synchronized StandInState current() {
        if (state == null) {
            throw new IllegalStateException("StandInServer.start() was not called");
        }
        return state;
    }
}
