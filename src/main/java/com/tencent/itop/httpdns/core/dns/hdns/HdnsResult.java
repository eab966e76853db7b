/*
 * Immutable answer; its constructor is package-private, so only this package's resolver and
 * createDefault make one.
 */
package com.tencent.itop.httpdns.core.dns.hdns;

/**
 * HTTPDNS answer: one address ("0" for none), its ttl in seconds and the client address the server saw
 */
public final class HdnsResult {

    private final String ip;
    public final long ttl;
    public final String clientIp;

    HdnsResult(String ip, long ttl, String clientIp) {
        this.ip = ip;
        this.ttl = ttl;
        this.clientIp = clientIp;
    }

    public static HdnsResult createDefault() {
        return new HdnsResult("0", 0, "");
    }

    public static boolean isValid(HdnsResult result) {
        // Rejects null, the no-address marker "0" and a ttl of 0 or below, so a createDefault
        // result is never valid.
        return result != null && !"0".equals(result.ip) && result.ttl > 0;
    }

    public String getIp() {
        return ip;
    }
}
