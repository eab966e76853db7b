/*
 * Static crash reporter. setServerUrl and initCrashReport fill shared static fields, and
 * postException reads them to build a JSON record and POST it with HttpURLConnection. Until both
 * the URL and the app id are set, postException only logs and returns. Every failure inside
 * postException is caught and logged, so callers never see an exception from it.
 */
package com.dravovik.crashsight.crashreport;

import android.content.Context;

import com.dravovik.crashsight.crashreport.common.utils.ELog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * Crash reporting entry point. The e-sports SDK calls setServerUrl and initCrashReport by
 * reflection. Until both have been called, posted exceptions are only logged.
 */
public class CrashReport {
    /**
     * These three fields are shared by every postException call and stay null until the setters
     * run.
     */
    private static String serverUrl;
    private static String appId;
    private static String packageName;

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static void initCrashReport(Context context, String crashAppId, boolean isDebug) {
        appId = crashAppId;
        // The package name comes from the given context and is sent with every record.
        packageName = context.getPackageName();
        ELog.warn("CrashSight init, appId:" + crashAppId + " debug:" + isDebug);
    }

    /**
     * Posts one custom exception record as JSON to the server URL, on the caller's thread.
     * Failures are only logged.
     */
    public static void postException(int category, String errorType, String errorMsg, String stack,
                                     Map<String, String> extraInfo, int dumpType, String attachment) {
        // Both values are required; calling only one of the two setters still drops every
        // exception.
        if (serverUrl == null || appId == null) {
            ELog.warn("CrashSight not initialized, exception dropped: " + errorType);
            return;
        }
        HttpURLConnection connection = null;
        try {
            JSONObject record = new JSONObject();
            record.put("appId", appId);
            record.put("packageName", packageName);
            record.put("category", category);
            record.put("type", errorType);
            record.put("message", errorMsg);
            record.put("stack", stack);
            // On Android's org.json, putting a null removes the key, so a null extraInfo, message,
            // stack or attachment is left out of the record.
            record.put("extraInfo", extraInfo == null ? null : new JSONObject(extraInfo));
            record.put("dumpType", dumpType);
            record.put("attachment", attachment);

            connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // Closing the stream finishes the body before getResponseCode sends the request and
            // waits for the status.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(record.toString().getBytes(StandardCharsets.UTF_8));
            }
            ELog.warn("Exception posted: " + errorType + ", response " + connection.getResponseCode());
        } catch (Throwable e) {
            ELog.error(e);
        } finally {
            // Disconnect runs on every path, including after a failure that happened once the
            // connection had opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
