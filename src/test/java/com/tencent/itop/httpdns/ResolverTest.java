/*
 * Resolves names through the Resolver singleton against an HttpDnsServer whose url is taken from
 * the httpdns.server system property, and reads Resolver's log lines through a log node. The tests
 * cover the query the server receives, caching with a fresh lookup at three quarters of the ttl
 * and on a connectivity change, the local DNS lookup on a cache hit depending on init's third
 * argument, and the "0;0" answer when nothing resolves.
 */
package com.tencent.itop.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.tencent.itop.httpdns.core.DnsCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ResolverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> logs = new CopyOnWriteArrayList<>();
    /**
     * The singleton persists across tests, so each test re-initialises it and empties the cache.
     */
    private final Resolver resolver = Resolver.getInstance();
    private HttpDnsServer server;

    /** The HTTPDNS stand-in answering with the given ttl, set as the server; the cache starts empty. */
    private void startServer(long ttl) throws Exception {
        server = new HttpDnsServer(ttl);
        System.setProperty("httpdns.server", server.url());
        // Entries from an earlier test would otherwise answer without a server lookup and upset
        // the lookup counts.
        DnsCache.clearCache();
        resolver.addLogNode(logs::add);
    }

    @After
    public void stopServer() {
        server.close();
        // Cleared so that no later test resolves against this closed server.
        System.clearProperty("httpdns.server");
    }

    @Test
    public void gameResolvesThroughHttpDnsServer() throws Exception {
        startServer(600);
        resolver.initWithTDM(app, "acc1", 1, true, 7);
        resolver.setOpenId("open1");

        // The answer starts with the IPv4 address followed by ';'.
        assertTrue(resolver.getAddrByName("localhost").startsWith("127.0.0.1;"));
        // The query carries the name, the account id from init, the openid set afterwards and
        // type=a.
        assertEquals("dn=localhost&id=acc1&openid=open1&type=a", server.lastQuery);
        assertTrue(logs.contains("clientIP: 127.0.0.1"));
        // The report line carries the tdm value 7 passed to initWithTDM.
        assertTrue(logs.stream().anyMatch(l -> l.startsWith("Report MSDKGetHostByName (channel 2, tdm 7)")));
    }

    @Test
    public void cacheExpiresAtThreeQuartersOfTtlAndOnNetworkChange() throws Exception {
        // With a ttl of 1 s, a second lookup right away is served from the cache (1 lookup). After
        // 900 ms, which is past 750 ms (three quarters of 1000 ms), the entry counts as expired
        // and the server is asked again (2 lookups).
        startServer(1);
        resolver.init(app, "acc1", 1, true);
        resolver.getAddrByName("localhost");
        resolver.getAddrByName("localhost");
        assertEquals(1, server.lookups.get());

        Thread.sleep(900);
        resolver.getAddrByName("localhost");
        assertEquals(2, server.lookups.get());

        // A connectivity broadcast empties the cache, so the next lookup reaches the server (3
        // lookups).
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        resolver.getAddrByName("localhost");
        assertEquals(3, server.lookups.get());
    }

    @Test
    public void cacheHitAsksLocalDnsOnlyOnDualStack() throws Exception {
        startServer(600);
        // With 3 as init's third argument, a cache hit still asks local DNS and logs its address.
        // After re-init with 1, the hit logs an empty ldns_ip. The cache survives re-init, so the
        // server saw only 1 lookup.
        resolver.init(app, "acc1", 3, true);
        resolver.getAddrByName("localhost");
        logs.clear();
        resolver.getAddrByName("localhost");
        assertTrue(logs.contains("isCache: true"));
        assertTrue(logs.stream().anyMatch(l -> l.startsWith("ldns_ip: 127.0.0.1,")));

        resolver.init(app, "acc1", 1, true);
        logs.clear();
        resolver.getAddrByName("localhost");
        assertTrue(logs.contains("isCache: true"));
        assertTrue(logs.contains("ldns_ip: "));
        assertEquals(1, server.lookups.get());
    }

    @Test
    public void answersZeroZeroWhenNothingResolves() throws Exception {
        startServer(600);
        resolver.init(app, "acc1", 1, true);
        // The empty name never reaches the server. The count of 2 comes from the two lookups of
        // nothing.invalid.
        assertEquals("0;0", resolver.getAddrByName(""));
        assertEquals("0;0", resolver.getAddrByName("nothing.invalid"));
        assertEquals("0;0", resolver.getAddrByName("nothing.invalid"));
        assertEquals(2, server.lookups.get()); // an empty answer isn't cached

        System.clearProperty("httpdns.server"); // no server set: the lookup fails and answers 0;0
        assertEquals("0;0", resolver.getAddrByName("localhost"));
    }
}
