/*
 * Immutable pair, created only by DnsResultFactory.
 */
package com.tencent.itop.httpdns.core.dns.result;

/**
 * The answer given to the game: IPv4 and IPv6 address, "0" for none
 */
public final class DnsResult {

    private final String ipv4;
    private final String ipv6;

    DnsResult(String ipv4, String ipv6) {
        this.ipv4 = ipv4;
        this.ipv6 = ipv6;
    }

    public String[] getIps() {
        // A new array on every call, IPv4 then IPv6; toString joins the same two with ";", e.g.
        // "0;0" when both are missing.
        return new String[]{ipv4, ipv6};
    }

    @Override
    public String toString() {
        return ipv4 + ";" + ipv6;
    }
}
