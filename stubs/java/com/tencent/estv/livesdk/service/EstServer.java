/*
 * Stand-in for the e-sports server, on 127.0.0.1 with an ephemeral port. POST /auth checks the
 * X-ESTV-Token signature (SHA-256 of path, query, body and the app's secret) and answers a token
 * for the openid, the API host list (itself) and the asked-for config keys it has; the update
 * configs point at plugin and skin packages it builds. POST /anchor_bus_list needs the token and
 * answers the product tabs and anchors it holds, with the openid.
 * GET /plugin/N.zip and /skin/N.zip serve packages of version N.
 */
package com.tencent.estv.livesdk.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EstServer {
    public final String secret;
    /** Config values answered when asked for. */
    public final Map<String, String> config = new ConcurrentHashMap<>();
    /** Versions offered through the update configs. */
    public volatile int pluginVer = 2, skinVer = 1;
    /** Product tabs and anchors answered on /anchor_bus_list, as whoever starts the server sets them. */
    public final JsonArray productTabs = new JsonArray(), anchors = new JsonArray();
    public final String bundleId;
    private final HttpServer server;

    public EstServer(String secret, String bundleId) throws IOException {
        this.secret = secret;
        this.bundleId = bundleId;
        config.put("box_switch", "1");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static byte[] pluginZip(int ver) throws IOException {
        return zip("config.json", "{\"version\":" + ver + "}");
    }

    byte[] skinZip(int ver) throws IOException {
        return zip("app_config.json", "{\"build_time\":" + ver + ",\"game_bundle_id\":\"" + bundleId
                + "\",\"game_bugly_id\":\"bugly-" + ver + "\"}");
    }

    static byte[] zip(String name, String content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry(name);
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    static String sha256(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String updateCfg(String kind, int ver, byte[] zip) {
        JsonObject cfg = new JsonObject();
        cfg.addProperty("url", url() + "/" + kind + "/" + ver + ".zip");
        cfg.addProperty("hash", sha256(zip));
        cfg.addProperty("ver", ver);
        return cfg.toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.matches("/(plugin|skin)/\\d+\\.zip")) {
            int ver = Integer.parseInt(path.replaceAll("\\D", ""));
            send(ex, path.startsWith("/plugin") ? pluginZip(ver) : skinZip(ver));
            return;
        }
        String rawQuery = ex.getRequestURI().getRawQuery();
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        JsonObject resp = new JsonObject();
        String sign = sha256((path + "?" + rawQuery + new String(body, StandardCharsets.UTF_8) + secret).getBytes(StandardCharsets.UTF_8));
        String token = "token-" + query.get("openid");
        if (!sign.equals(ex.getRequestHeaders().getFirst("X-ESTV-Token"))) {
            resp.addProperty("result", 1001);
        } else if (path.equals("/auth")) {
            JsonObject data = new JsonObject();
            data.addProperty("auth_token", token);
            JsonArray hosts = new JsonArray();
            hosts.add(url());
            data.add("api_ap_list", hosts);
            Map<String, String> values = new HashMap<>(config);
            values.put("android_plugin_update_cfg", updateCfg("plugin", pluginVer, pluginZip(pluginVer)));
            values.put("android_skin_update_cfg", updateCfg("skin", skinVer, skinZip(skinVer)));
            JsonObject keys = new JsonObject();
            for (JsonElement key : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("config_keys")) {
                if (values.containsKey(key.getAsString())) keys.addProperty(key.getAsString(), values.get(key.getAsString()));
            }
            data.add("config_key", keys);
            resp.addProperty("result", 0);
            resp.add("data", data);
        } else if (path.equals("/anchor_bus_list") && token.equals(ex.getRequestHeaders().getFirst("X-ESTV-AuthToken"))) {
            JsonObject data = new JsonObject();
            data.add("product_tab_list", productTabs);
            data.add("anchors", anchors);
            data.addProperty("openid", query.get("openid"));
            resp.addProperty("result", 0);
            resp.add("data", data);
        } else {
            resp.addProperty("result", 1002);
        }
        send(ex, resp.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, byte[] data) throws IOException {
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
