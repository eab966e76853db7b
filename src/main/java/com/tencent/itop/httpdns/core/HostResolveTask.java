/*
 * Resolves one domain synchronously and keeps what it learns for reporting. run first checks the
 * cache. On a hit it may also query the local resolver. On a miss it starts a local lookup and an
 * HTTP lookup in parallel on the pool and waits up to the configured timeout. The two results are
 * merged into a DnsResult. After run, buildReport and getIps read the stored state; before run, or
 * for an invalid host, they return empty or "0" values.
 */
package com.tencent.itop.httpdns.core;

import android.text.TextUtils;

import com.tencent.itop.httpdns.base.HttpDnsException;
import com.tencent.itop.httpdns.base.NetworkStack;
import com.tencent.itop.httpdns.base.log.Logger;
import com.tencent.itop.httpdns.base.thread.ThreadPool;
import com.tencent.itop.httpdns.core.common.DnsClient;
import com.tencent.itop.httpdns.core.config.Config;
import com.tencent.itop.httpdns.core.dns.hdns.HdnsResolver;
import com.tencent.itop.httpdns.core.dns.hdns.HdnsResult;
import com.tencent.itop.httpdns.core.dns.ldns.LdnsResolver;
import com.tencent.itop.httpdns.core.dns.ldns.LdnsResult;
import com.tencent.itop.httpdns.core.dns.result.DnsResult;
import com.tencent.itop.httpdns.core.dns.result.DnsResultFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * 域名解析具体任务类
 */
public final class HostResolveTask implements Runnable {

    /**
     * "0" marks an empty or null domain; run skips all lookups for it.
     */
    private String host = "0";

    private LdnsResult ldnsInfo = LdnsResult.createDefault();
    private HdnsResult hdnsInfo = HdnsResult.createDefault();

    private DnsResult dnsResult = null;

    /**
     * Stays false until run finishes a lookup path; buildReport and getIps check it.
     */
    private boolean resolved = false;
    private boolean fromCache = false;

    private DnsClient<LdnsResult> ldnsClient;
    private DnsClient<HdnsResult> hdnsClient;

    HostResolveTask(String domain) {
        if (!TextUtils.isEmpty(domain)) {
            host = domain;
        }

        try {
            ldnsClient = new DnsClient<>(new LdnsResolver());
            hdnsClient = new DnsClient<>(new HdnsResolver());
        } catch (HttpDnsException ignored) {
        }
    }

    @Override
    public void run() {
        // 非法域名不请求
        if ("0".equals(host)) {
            return;
        }

        hdnsInfo = DnsCache.getCache(host);
        // On a cache hit the cached result is used and no HTTP request is made.
        if (hdnsInfo != null) {
            //hdns缓存命中只请求LDNS
            //双栈环境
            Logger.log("HttpDns cache hit.");
            int curNetStack = NetworkStack.getCurrent();
            // Only when the current stack value is 3 does it query the local resolver; otherwise
            // ldnsInfo keeps its default.
            if (3 == curNetStack) {
                Logger.log("Cur network stack is dual stack");
                ldnsInfo = ldnsClient.lookup(host);
            }
            dnsResult = DnsResultFactory.createFromCache(ldnsInfo, hdnsInfo);
            resolved = true;
            fromCache = true;

            return;
        }

        // A miss left hdnsInfo null, so the default is restored before any lookup result replaces
        // it.
        hdnsInfo = HdnsResult.createDefault();

        // Two counts, one per lookup, so the wait ends early only when both are done.
        CountDownLatch countDownLatch = new CountDownLatch(2);
        LookupTask<LdnsResult> ldnsReq = new LookupTask<>(countDownLatch, ldnsClient, host);
        LookupTask<HdnsResult> hdnsReq = new LookupTask<>(countDownLatch, hdnsClient, host);
        Executor executor = ThreadPool.executor;
        executor.execute(ldnsReq);
        executor.execute(hdnsReq);

        boolean isTimeOut;
        try {
            //设置同步最大超时时间,isTimeOut为true的时候说明无解析记录即使用的默认值
            isTimeOut = !countDownLatch.await(Config.getTimeout(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
            isTimeOut = true;
        }

        // On timeout both clients report the full timeout as their cost, whatever they actually
        // took.
        if (isTimeOut) {
            ldnsClient.costTime = Config.getTimeout();
            hdnsClient.costTime = Config.getTimeout();
        }

        // After a timeout a result may still be null; the defaults set at construction are then
        // kept.
        LdnsResult ldnsResult = ldnsReq.result;
        if (ldnsResult != null) {
            ldnsInfo = ldnsResult;
        }

        HdnsResult hdnsResult = hdnsReq.result;
        if (hdnsResult != null) {
            hdnsInfo = hdnsResult;
        }

        dnsResult = DnsResultFactory.create(ldnsInfo, hdnsInfo);
        resolved = true;
        fromCache = false;
    }

    /**
     * Both parts "0" gives an empty string; otherwise the result is "ipv4,ipv6", e.g. a set IPv4
     * and unset IPv6 give the IPv4 text followed by ",0".
     */
    private String getLdnsIp() {
        if ("0".equals(ldnsInfo.getIpv4()) && "0".equals(ldnsInfo.getIpv6())) {
            return "";
        }
        return ldnsInfo.getIpv4() + "," + ldnsInfo.getIpv6();
    }

    private String getHdnsIp() {
        return hdnsInfo.getIp();
    }

    public Map<String, String> buildReport() {
        //初始化良好的预估值
        Map<String, String> report = new HashMap<>(9);
        // An unresolved task, for example one for host "0", reports an empty map.
        if (!this.resolved) {
            return report;
        }

        report.put("domain", host);
        report.put("dns", dnsResult.toString());
        report.put("isCache", String.valueOf(fromCache));
        // ldns
        report.put("ldns_ip", getLdnsIp());
        report.put("ldns_time", String.valueOf(ldnsClient.costTime));
        // hdns
        report.put("hdns_ip", getHdnsIp());
        report.put("ttl", String.valueOf(hdnsInfo.ttl));
        report.put("clientIP", hdnsInfo.clientIp);
        report.put("hdns_time", String.valueOf(hdnsClient.costTime));
        return report;
    }

    public String[] getIps() {
        if (!this.resolved) {
            // Same {"0","0"} pair that HttpDnsManager uses as its empty result.
            return new String[]{"0", "0"};
        }
        return dnsResult.getIps();
    }

}
