/*
 * Static, volatile settings shared across threads. The identity fields default to empty strings
 * and are set by the host, the network stack defaults to 0, the timeout is fixed, and the server
 * address is read from the system properties on every call.
 */
package com.tencent.itop.httpdns.core.config;

/**
 * SDK settings; the HTTPDNS server address ("http://host:port") is the system property httpdns.server
 */
public final class Config {

    /**
     * HdnsResolver applies it separately to connecting and to reading, so one lookup can take
     * longer than this in total.
     */
    private static final int TIMEOUT = 2000;

    private static volatile String accountId = "";
    private static volatile String openId = "";
    private static volatile int networkStack = 0;

    public static String getAccountId() {
        return accountId;
    }

    public static void setAccountId(String id) {
        accountId = id;
    }

    public static String getOpenId() {
        return openId;
    }

    public static void setOpenId(String id) {
        openId = id;
    }

    public static int getNetworkStack() {
        return networkStack;
    }

    public static void setNetworkStack(int stack) {
        networkStack = stack;
    }

    /**
     * Longest wait for a lookup, in milliseconds
     */
    public static int getTimeout() {
        return TIMEOUT;
    }

    public static String getServer() {
        // null when the property is unset; HdnsResolver then cannot build its URL and throws
        // HttpDnsException from its constructor.
        return System.getProperty("httpdns.server");
    }
}
