/*
 * Robolectric tests for FdMonitor, which samples the process's open file-descriptor count and
 * posts a crash report when the count passes a limit. A local HttpServer receives the uploads, and
 * its handler queues each request body. Before each test CrashReport is pointed at that server and
 * FdMonitor.instance is cleared, so every test starts with no monitor. After each test the monitor
 * is stopped and the server shut down.
 */
package com.dravovik.crashsight.fdmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dravovik.crashsight.crashreport.CrashReport;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class FdMonitorTest {
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private HttpServer server;

    @Before
    public void startCrashServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 with an empty body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        CrashReport.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
        CrashReport.initCrashReport(RuntimeEnvironment.getApplication(), "fd-app", true);
        FdMonitor.instance = null;
    }

    @After
    public void stopCrashServer() {
        FdMonitor.stop();
        server.stop(0);
    }

    private JSONObject nextReport() throws Exception {
        return new JSONObject(reports.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void overTheLimitPostsOneReportWithTheRecentCounts() throws Exception {
        // The arguments follow reconfigure's order: interval 20, limit 100000, dump type 3.
        FdMonitor.start(20, 100000, 3);
        // Gives the monitor time to record some counts before the limit drops.
        Thread.sleep(50);
        // A limit of 1 is exceeded at once, since the process holds more than one descriptor.
        FdMonitor.reconfigure(0, 1, -1); // keeps the interval and dump type 3

        JSONObject report = nextReport();
        assertEquals("fd-app", report.getString("appId"));
        assertEquals(12, report.getInt("category"));
        assertEquals("Number of FDs over limit: 1", report.getString("type"));
        assertTrue(report.getString("message"), report.getString("message").matches("Recent \\d+ FD counts: \\[\\d+(, \\d+)*\\]"));
        assertEquals(3, report.getInt("dumpType"));
        // Only one report is sent for the breach: nothing more arrives within 100 ms.
        assertNull(reports.poll(100, TimeUnit.MILLISECONDS));
    }

    @Test
    public void dumpTypeRulesAndStopEndsMonitoringForGood() throws Exception {
        FdMonitor.start(0, 5, 1);
        // An interval of 0 creates no monitor.
        assertNull(FdMonitor.instance);

        FdMonitor.start(20, 100000, 1);
        FdMonitor.reconfigure(-1, 2, 5);
        // Dump type 5 ends up reported as 0.
        assertEquals(0, nextReport().getInt("dumpType"));

        FdMonitor.instance = null;
        FdMonitor.start(10, 100000, 1);
        FdMonitor first = FdMonitor.instance;
        FdMonitor.stop();
        Thread.sleep(100);
        FdMonitor.start(10, 1, 3);
        // After stop, start neither replaces nor restarts the instance, and the lower limit below
        // brings no report, so a stop is final.
        assertSame(first, FdMonitor.instance);
        FdMonitor.reconfigure(0, 1, -1);
        assertNull(reports.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void dumpFdInfoListsLimitAndOpenDescriptors() {
        // dumpFdInfo reads the descriptors of the given pid, so the pid is set to this JVM's.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        String[] lines = FdMonitor.dumpFdInfo().split("\n");
        assertEquals("FD infos:", lines[0]);
        int max = Integer.parseInt(lines[1].substring("max_FDs:".length()));
        int current = Integer.parseInt(lines[2].substring("current_FDs:".length()));
        // available_FDs is max minus current, for example 4096 - 200 = 3896.
        assertEquals("available_FDs:" + (max - current), lines[3]);
        // The lines after the counts list the open descriptors; the first one contains "::".
        assertTrue(lines[4].contains("::"));

        ShadowProcess.setPid(1);
        // With pid 1 the dump comes back as an empty string.
        assertEquals("", FdMonitor.dumpFdInfo());
    }

    @Test
    public void readMaxFdsTakesTheLargestNumberOnTheLine() throws Exception {
        // readMaxFds is private and static, so it is called through reflection with a null
        // receiver.
        Method readMaxFds = FdMonitor.class.getDeclaredMethod("readMaxFds", File.class);
        readMaxFds.setAccessible(true);
        File limits = File.createTempFile("limits", null);
        Files.writeString(limits.toPath(), "Max cpu time  unlimited  unlimited  seconds\n"
                + "Max open files            1024                 4096                 files\n");
        // The open-files line holds 1024 and 4096, and the larger one, 4096, is returned.
        assertEquals(4096, readMaxFds.invoke(null, limits));
        Files.writeString(limits.toPath(), "Max processes 63 63 processes\n");
        // A file with no open-files line gives -1, and so does a file that no longer exists.
        assertEquals(-1, readMaxFds.invoke(null, limits));
        limits.delete();
        assertEquals(-1, readMaxFds.invoke(null, limits));
    }
}
