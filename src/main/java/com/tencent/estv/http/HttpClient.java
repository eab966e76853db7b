/*
 * Process-wide HTTP helper. getInstance hands out one lazily created client whose cached thread
 * pool runs each doRequest or download as its own task. Both methods open a connection through
 * open, which sets the timeouts, require status 200, and read the body through read before calling
 * the callback. The connection is disconnected in finally on every path.
 */
package com.tencent.estv.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP over HttpURLConnection. Requests run on background threads and the callback is called on
 * that thread. A status other than 200 or an I/O error goes to onFail (-1 for I/O errors).
 */
public class HttpClient {

    /**
     * 15,000 ms, applied separately to connecting and to each blocking read, so a slow transfer
     * can take longer in total.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * Idle threads are reused and new ones created as needed, so concurrent requests are not
     * queued behind one another.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private static class Holder {
        private static final HttpClient INSTANCE = new HttpClient();
    }

    public static HttpClient getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * POSTs body as JSON with the given headers; the reply body is passed on as text.
     */
    public void doRequest(final String url, final String body, final Map<String, String> headers, final HttpCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // Set after Content-Type, so a Content-Type entry in headers replaces the
                    // default.
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                    // Closing the stream ends the body before getResponseCode sends the request
                    // and waits for the reply.
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    int code = conn.getResponseCode();
                    // Any other status, including other 2xx codes, goes to onFail with the
                    // server's reason phrase.
                    if (code != HttpURLConnection.HTTP_OK) {
                        callback.onFail(code, conn.getResponseMessage());
                        return;
                    }
                    callback.onSuccess(new String(read(conn), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    callback.onFail(-1, e.getMessage());
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }

    /**
     * GETs the file and passes its bytes on.
     */
    public void download(final String url, final HttpFileCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    int code = conn.getResponseCode();
                    // Downloads follow the same rule: anything but 200 is a failure.
                    if (code != HttpURLConnection.HTTP_OK) {
                        callback.onFail(code, conn.getResponseMessage());
                        return;
                    }
                    callback.onSuccess(read(conn));
                } catch (Exception e) {
                    callback.onFail(-1, e.getMessage());
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    /**
     * Reads the whole body into memory in chunks of at most 8192 bytes; a 20,000-byte body takes
     * at least three reads.
     */
    private static byte[] read(HttpURLConnection conn) throws Exception {
        // try-with-resources closes the input stream even when a read fails.
        try (InputStream is = conn.getInputStream()) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return os.toByteArray();
        }
    }
}
