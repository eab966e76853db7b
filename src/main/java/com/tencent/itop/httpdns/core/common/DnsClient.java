/*
 * Wraps an IDnsResolver and times each lookup with the wall clock.
 */
package com.tencent.itop.httpdns.core.common;

/**
 * Looks up hosts with one resolver and keeps how long the last lookup took
 */
public final class DnsClient<T> {

    private final IDnsResolver<T> resolver;

    /**
     * Overwritten by every lookup, so with concurrent lookups it holds whichever finished last; a
     * throwing resolver leaves it unchanged.
     */
    public volatile long costTime = 0;

    public DnsClient(IDnsResolver<T> resolver) {
        this.resolver = resolver;
    }

    public T lookup(String host) {
        long start = System.currentTimeMillis();
        T result = resolver.resolve(host);
        // E.g. start 1000 and end 1150 give 150 ms.
        costTime = System.currentTimeMillis() - start;
        return result;
    }
}
