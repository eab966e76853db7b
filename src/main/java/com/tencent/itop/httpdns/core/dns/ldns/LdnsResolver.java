/*
 * Resolves through InetAddress.getAllByName and keeps the first address of each family in the
 * returned order. A failure leaves "0" for both, so it never returns null.
 */
package com.tencent.itop.httpdns.core.dns.ldns;

import com.tencent.itop.httpdns.base.log.Logger;
import com.tencent.itop.httpdns.core.common.IDnsResolver;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Lookup through the system's (local) DNS
 */
public final class LdnsResolver implements IDnsResolver<LdnsResult> {

    @Override
    public LdnsResult resolve(String host) {
        String ipv4 = "0";
        String ipv6 = "0";
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    ipv4 = "0".equals(ipv4) ? address.getHostAddress() : ipv4;
                } else {
                    ipv6 = "0".equals(ipv6) ? address.getHostAddress() : ipv6;
                }
            }
        } catch (UnknownHostException e) {
            // Only an unknown host is caught; the result then equals createDefault.
            Logger.log("LocalDns lookup of %s failed: %s", host, e);
        }
        return new LdnsResult(ipv4, ipv6);
    }
}
