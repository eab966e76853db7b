/*
 * Exercises the TraceRouteWorker singleton, which gathers one list of hop lines per doTraceRoute
 * call. stopTraceRoute returns every gathered session as JSON under trace_route_info and clears
 * them, so each test calls it once first to drop leftovers. The private parseIp is reached by
 * reflection.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs Android's /system/bin/ping (see the README for linking the machine's ping there). */
@RunWith(RobolectricTestRunner.class)
public class TraceRouteWorkerTest {
    /**
     * A hop line is ttl:#N, two spaces, the address, then three numbers each followed by a space.
     */
    private static final String LOOPBACK_HOP = "ttl:#\\d+  127\\.0\\.0\\.1 (\\d+ ){3}";

    private static JSONArray sessions(String info) throws Exception {
        return new JSONObject(info).getJSONArray("trace_route_info");
    }

    @Test
    public void traceToAnIpStopsAtTheHopThatIsTheTarget() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        TraceRouteWorker worker = TraceRouteWorker.getInstance();
        worker.stopTraceRoute();

        worker.doTraceRoute("127.0.0.1", 5, activity);
        JSONArray hops = sessions(worker.stopTraceRoute()).getJSONArray(0);
        // There is only one hop, because the first answer already comes from the target IP, so the
        // trace stops there instead of running to the limit of 5.
        assertEquals(1, hops.length());
        assertTrue(hops.getString(0), hops.getString(0).matches(LOOPBACK_HOP));
        // A second stop right after returns no sessions, which shows that stopTraceRoute clears
        // what it returned.
        assertEquals(0, sessions(worker.stopTraceRoute()).length());
    }

    @Test
    public void hostnameRunsAllHopsAndUnansweredHopsShowStars() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        TraceRouteWorker worker = TraceRouteWorker.getInstance();
        worker.stopTraceRoute();

        worker.doTraceRoute("localhost", 2, activity);
        worker.doTraceRoute("-c", 0, activity); // refused as an option; 0 means 10 hops
        JSONArray sessions = sessions(worker.stopTraceRoute());
        assertEquals(2, sessions.length());
        // With a hostname target both hops run, even though the first one already answered from
        // loopback.
        assertEquals(2, sessions.getJSONArray(0).length());
        assertTrue(sessions.getJSONArray(0).getString(1).matches(LOOPBACK_HOP));
        assertEquals(10, sessions.getJSONArray(1).length());
        // A hop with no reply shows three stars where the numbers would be.
        assertEquals("ttl:#10  * * * ", sessions.getJSONArray(1).getString(9));
    }

    @Test
    public void parseIpReadsTheAddressAfterFrom() throws Exception {
        Method parseIp = TraceRouteWorker.class.getDeclaredMethod("parseIp", String.class);
        parseIp.setAccessible(true);
        TraceRouteWorker worker = TraceRouteWorker.getInstance();
        assertEquals("127.0.0.1", parseIp.invoke(worker, "8 bytes from localhost (127.0.0.1): icmp_seq=1 ttl=64"));
        assertEquals("127.0.0.1", parseIp.invoke(worker, "8 bytes from 127.0.0.1: icmp_seq=1 ttl=64"));
        assertEquals("127.0.0.2", parseIp.invoke(worker, "From 127.0.0.2 icmp_seq=1 Time to live exceeded"));
        // A line with "from" but no address after it yields the marker string, while a line
        // without "from" yields null.
        assertEquals("parseIp error", parseIp.invoke(worker, "ping from"));
        assertNull(parseIp.invoke(worker, "1 packets transmitted, 0 received"));
    }
}
