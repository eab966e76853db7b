/*
 * Stand-in for the HTTPDNS server (outside server): answers GET /d?dn=HOST&...&type=a|aaaa with
 * "IP,TTL,CLIENT_IP", resolving HOST itself (IP "0" and TTL 0 when HOST has no such address).
 * Listens on 127.0.0.1.
 */
package com.tencent.itop.httpdns;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class HttpDnsServer implements AutoCloseable {

    private final HttpServer server;
    public final AtomicInteger lookups = new AtomicInteger();
    public volatile String lastQuery;

    public HttpDnsServer(long ttl) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/d", exchange -> {
            lookups.incrementAndGet();
            lastQuery = exchange.getRequestURI().getQuery();
            String host = lastQuery.replaceAll(".*\\bdn=([^&]*).*", "$1");
            boolean v6 = lastQuery.contains("type=aaaa");
            String ip = "0";
            try {
                for (InetAddress address : InetAddress.getAllByName(host)) {
                    if (ip.equals("0") && address instanceof Inet6Address == v6) {
                        ip = address.getHostAddress();
                    }
                }
            } catch (UnknownHostException ignored) {
            }
            String client = exchange.getRemoteAddress().getAddress().getHostAddress();
            byte[] body = (ip + "," + (ip.equals("0") ? 0 : ttl) + "," + client).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
