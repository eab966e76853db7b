/*
 * Formats each message once with Locale.US, then sends it to logcat under the tag HttpDns and to
 * every added ILogNode, in the order they were added.
 */
package com.tencent.itop.httpdns.base.log;

import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK log: to logcat and to the added log nodes, in debug mode only
 */
public final class Logger {

    private static final String TAG = "HttpDns";

    private static volatile int logLevel = Log.INFO;
    /**
     * CopyOnWriteArrayList lets a node be added while another thread is iterating in log.
     */
    private static final List<ILogNode> nodes = new CopyOnWriteArrayList<>();

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void addLogNode(ILogNode node) {
        nodes.add(node);
    }

    public static void log(String format, Object... args) {
        // The default INFO is above DEBUG, so nothing is printed until setLogLevel lowers the
        // level to DEBUG or VERBOSE.
        if (logLevel > Log.DEBUG) {
            return;
        }
        String msg = String.format(Locale.US, format, args);
        Log.d(TAG, msg);
        for (ILogNode node : nodes) {
            node.log(msg);
        }
    }
}
