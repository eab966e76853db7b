/*
 * Stand-in for the game live check server (outside server) that StatusCheckThread posts to at its
 * fixed host. It listens on 127.0.0.1:443 (the test JVM maps the host to 127.0.0.1 through
 * -Djdk.net.hosts.file) with a key and certificate made by keytool when it starts, and answers
 * each posted check from its body: errcode 0 with the user's appid and the device info it got, or
 * errcode -1 when the user carries no appid; 400 when the body is not the expected JSON. A test
 * may set status/rawAnswer to make it fail.
 */
package jalnevel.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class CheckServer implements AutoCloseable {
    public static final String HOST = "game.weixin.qq.com";
    public static final String PATH = "/cgi-bin/gameliveapi/checkcommgameuserstatus";

    public final HttpsServer server;
    /** Trusts only this server's certificate: the clients' trust store. */
    public final SSLContext sslContext;
    public volatile int status = 200;
    public volatile String rawAnswer = null;
    public volatile String lastBody = null;

    public CheckServer() throws Exception {
        File keyStoreFile = File.createTempFile("checkserver", ".p12");
        keyStoreFile.delete();
        char[] pass = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "check", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + HOST,
                "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
                "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, pass);
        }
        keyStoreFile.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext(PATH, this::handle);
        server.start();
    }

    /**
     * The certificate is self-signed, unlike the one the real host presents, which a default trust
     * store accepts, so a client reaches this server only through this factory.
     */
    public SSLSocketFactory clientSocketFactory() {
        return sslContext.getSocketFactory();
    }

    void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        lastBody = body;
        int code = status;
        String answer = rawAnswer;
        if (answer == null) {
            try {
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                JsonObject user = request.getAsJsonObject("user");
                JsonElement appId = user.get("appid");
                JsonObject reply = new JsonObject();
                boolean known = appId != null && !appId.getAsString().isEmpty();
                reply.addProperty("errcode", known ? 0 : -1);
                reply.addProperty("errmsg", known ? "ok" : "appid missing");
                reply.add("appid", appId);
                reply.add("source", request.get("source"));
                reply.add("device_info", request.get("device_info"));
                answer = reply.toString();
            } catch (RuntimeException e) {
                code = 400;
                answer = "{\"errcode\":400,\"errmsg\":\"bad request\"}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
