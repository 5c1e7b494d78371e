/*
 * Stand-in for the channel's server, which can't be had here: a small in-memory HTTP server on
 * 127.0.0.1 that answers what the channel SDK asks (init, login, small accounts, session check,
 * role report, pay) for the games and accounts that its starter gives it. Pay answers unpaid
 * unless the starter's own call sets it paid.
 */
package com.tellerel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ChannelServer {
    private final HttpServer http;
    private final Map<String, String[]> games = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> uids = new ConcurrentHashMap<>();
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> smalls = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> roles = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(10000);
    private volatile boolean paid;

    public ChannelServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public ChannelServer game(String appid, String appkey, String paykey) {
        games.put(appid, new String[]{appkey, paykey});
        return this;
    }

    public ChannelServer account(String name, String password) {
        passwords.put(name, password);
        uids.put(name, String.valueOf(ids.incrementAndGet()));
        smalls.put(name, new ArrayList<>());
        return this;
    }

    public ChannelServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** Whether a signed order is answered paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** Forgets every session, as when they time out on the server. */
    public void endSessions() {
        sessions.clear();
    }

    /** The last role reported for an account. */
    public Map<String, String> role(String account) {
        return roles.get(account);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JSONObject answer;
        try {
            answer = answer(exchange.getRequestURI().getPath().substring(1), p);
        } catch (Exception e) {
            answer = result(0, e.toString());
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws Exception {
        if (path.equals("init")) {
            String[] game = games.get(String.valueOf(p.get("appid")));
            return game != null && game[0].equals(p.get("appkey")) ? result(1, "ok") : result(0, "appid或appkey错误");
        }
        if (path.equals("login")) {
            String name = p.get("user_name");
            if (!games.containsKey(String.valueOf(p.get("appid"))) || !p.get("password").equals(passwords.get(name))) {
                return result(0, "账号或密码错误");
            }
            String token = UUID.randomUUID().toString();
            sessions.put(token, new String[]{name, p.get("appid")});
            return result(1, "ok").put("data", new JSONObject().put("token", token).put("uid", uids.get(name)));
        }
        String[] session = sessions.get(String.valueOf(p.get("token")));
        if (session == null) {
            return result(0, "登录已失效，请重新登录");
        }
        String name = session[0];
        switch (path) {
            case "session":
                return result(1, "ok");
            case "small/list":
                return result(1, "ok").put("data", new JSONArray(smalls.get(name)));
            case "small/add":
                smalls.get(name).add(new JSONObject().put("pid", uids.get(name))
                        .put("uid", String.valueOf(ids.incrementAndGet())).put("user_name", p.get("user_name")).put("changer", 0));
                return result(1, "ok");
            case "role":
                p.remove("token");
                roles.put(name, p);
                return result(1, "ok");
            case "pay":
                String sign = md5(session[1] + p.get("cpOrderId") + p.get("amount") + games.get(session[1])[1]);
                if (!sign.equals(p.get("sign"))) {
                    return result(0, "签名错误");
                }
                return paid ? result(1, "支付成功") : result(0, "订单未支付");
            default:
                return result(0, "unknown request " + path);
        }
    }

    private static JSONObject result(int code, String msg) {
        return new JSONObject(Map.of("code", code, "msg", msg));
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
