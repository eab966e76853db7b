/*
 * Runs one DnsClient lookup, keeps the answer in result and counts down a shared latch, so a
 * caller waiting on the latch can read result afterwards.
 */
package com.tencent.itop.httpdns.core;

import com.tencent.itop.httpdns.core.common.DnsClient;
import com.tencent.itop.httpdns.core.dns.hdns.HdnsResult;

import java.util.concurrent.CountDownLatch;

/**
 * One lookup of a host by one client; HTTPDNS answers go into the cache
 */
final class LookupTask<T> implements Runnable {

    private final CountDownLatch latch;
    private final DnsClient<T> client;
    private final String host;

    /**
     * volatile so the waiting thread sees the value; it stays null if lookup throws.
     */
    volatile T result = null;

    LookupTask(CountDownLatch latch, DnsClient<T> client, String host) {
        this.latch = latch;
        this.client = client;
        this.host = host;
    }

    @Override
    public void run() {
        try {
            result = client.lookup(host);
            if (result instanceof HdnsResult) {
                DnsCache.putCache(host, (HdnsResult) result);
            }
        } finally {
            // In finally so the latch is released even when lookup throws, and the waiter is never
            // left blocked by this task.
            latch.countDown();
        }
    }
}
