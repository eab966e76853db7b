/*
 * Merges a local and an HTTPDNS answer into one DnsResult, picking each family's address; both
 * arguments must be non-null.
 */
package com.tencent.itop.httpdns.core.dns.result;

import com.tencent.itop.httpdns.core.dns.hdns.HdnsResult;
import com.tencent.itop.httpdns.core.dns.ldns.LdnsResult;

/**
 * Joins the two answers: the HTTPDNS address for its family, the local DNS ones for the rest
 */
public final class DnsResultFactory {

    public static DnsResult create(LdnsResult ldns, HdnsResult hdns) {
        String ip = hdns.getIp();
        // A colon marks IPv6. E.g. HTTPDNS "0" takes both addresses from ldns, an IPv4 answer
        // keeps ldns's IPv6, and an IPv6 answer keeps ldns's IPv4.
        boolean hdnsV6 = ip.contains(":");
        String ipv4 = hdnsV6 || "0".equals(ip) ? ldns.getIpv4() : ip;
        String ipv6 = hdnsV6 ? ip : ldns.getIpv6();
        return new DnsResult(ipv4, ipv6);
    }

    /**
     * From a cached HTTPDNS answer; ldns is the default one unless the network is dual stack
     */
    public static DnsResult createFromCache(LdnsResult ldns, HdnsResult hdns) {
        // Exactly the same merge as create.
        return create(ldns, hdns);
    }
}
