/*
 * Keeps resolved results per domain in a concurrent map and removes each one after a delay derived
 * from its TTL. The delay is 0.75 × TTL, turned into milliseconds. putCache stores a result and
 * schedules a CacheExpireTask. clearCache empties the map and cancels every pending expiry task
 * through the same scheduler.
 */
package com.tencent.itop.httpdns.core;

import android.text.TextUtils;

import com.tencent.itop.httpdns.base.log.Logger;
import com.tencent.itop.httpdns.base.thread.Scheduler;
import com.tencent.itop.httpdns.base.thread.ThreadPool;
import com.tencent.itop.httpdns.core.dns.hdns.HdnsResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 结果缓存类
 *
 */
public final class DnsCache {

    private static final Map<String, HdnsResult> entries = new ConcurrentHashMap<>();
    /**
     * Plain list; in the shown code it is only touched by tasks handed to the scheduler, never
     * directly by callers.
     */
    private static final List<Runnable> expireTasks = new ArrayList<>();

    static boolean putCache(final String domain, HdnsResult value) {
        // An empty domain or an invalid result returns false and schedules nothing.
        if (TextUtils.isEmpty(domain) || !HdnsResult.isValid(value)) {
            return false;
        }

        entries.put(domain, value);

        //添加过期清理任务
        final CacheExpireTask expireTask = new CacheExpireTask(domain);
        Scheduler scheduler = ThreadPool.scheduler;
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                // The add is queued on the scheduler rather than done inline, so clearCache's
                // cancel loop sees tasks in the same order as the scheduler's work.
                expireTasks.add(expireTask);
            }
        });
        scheduler.schedule(expireTask, ttlToMillis(value.ttl));
        return true;
    }

    static HdnsResult getCache(String host) {
        return entries.get(host);
    }

    /**
     * 清除缓存
     */
    public static void clearCache() {
        Logger.log("Cache clean.");
        entries.clear();
        ThreadPool.scheduler.execute(new Runnable() {
            @Override
            public void run() {
                for (Runnable runnable : expireTasks) {
                    ThreadPool.scheduler.cancel(runnable);
                }
                expireTasks.clear();
            }
        });
    }

    private static long ttlToMillis(long ttl) {
        // Example: ttl 600 gives 0.75 × 600 × 1000 = 450000 ms, so an entry is dropped at three
        // quarters of its TTL.
        return (long) (0.75 * ttl * 1000);
    }

    private static class CacheExpireTask implements Runnable {

        private String host;

        public CacheExpireTask(String domain) {
            this.host = domain;
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(host)) {
                Logger.log("Remove cache of %s which is expired.", host);
                entries.remove(host);
            }
            // Removes itself from the list so clearCache won't try to cancel a task that already
            // ran.
            expireTasks.remove(this);
        }
    }

}
