/*
 * Immutable pair of address strings; outside this package only createDefault makes one, with "0"
 * for both.
 */
package com.tencent.itop.httpdns.core.dns.ldns;

/**
 * Local DNS answer: the first IPv4 and IPv6 address, "0" for none
 */
public final class LdnsResult {

    private final String ipv4;
    private final String ipv6;

    LdnsResult(String ipv4, String ipv6) {
        this.ipv4 = ipv4;
        this.ipv6 = ipv6;
    }

    public static LdnsResult createDefault() {
        return new LdnsResult("0", "0");
    }

    public String getIpv4() {
        return ipv4;
    }

    public String getIpv6() {
        return ipv6;
    }
}
