/*
 * Robolectric tests for the UdpMonitor singleton. Each one starts a UDP probe task against a
 * loopback peer, then reads the JSON results that the callback pushes into a queue or the report
 * logged under the TGPATask_Report tag. They cover a full run with its report on stop, per-round
 * statistics with one reply and one timeout, a stop in the middle of a round, and parameter
 * validation. The @After stop keeps a task that is still running from reaching the next test,
 * since the monitor is shared.
 */
package com.belmeno.tgpatask.transceivertool.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UdpMonitorTest {
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    /**
     * The callback only queues each result string, so tests can block waiting for the next one.
     */
    private final VmpCallback callback = results::add;

    @Before
    public void init() {
        TransceiverManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        UdpMonitor.getInstance().stop();
    }

    /**
     * Builds a udpDetect task from alternating key/value pairs: ("host", "h", "port", "9") puts
     * host=h and port=9. An odd number of arguments throws ArrayIndexOutOfBoundsException.
     */
    private static LocalTaskParam task(String... keyValues) {
        LocalTaskParam task = new LocalTaskParam();
        for (int i = 0; i < keyValues.length; i += 2) {
            task.param.put(keyValues[i], keyValues[i + 1]);
        }
        task.cmd = "udpDetect";
        task.type = "local";
        task.name = "udp";
        return task;
    }

    private JSONObject nextResult() throws Exception {
        // poll returns null after 5 seconds and the JSONObject constructor then fails, so a
        // missing result fails the test instead of hanging it.
        return new JSONObject(results.poll(5, TimeUnit.SECONDS)).getJSONObject("localTaskApi");
    }

    @Test
    public void probesThePeerEachRoundAndReportsOnStop() throws Exception {
        try (UdpAddressPeer peer = new UdpAddressPeer()) {
            LocalTaskParam task = task("host", "127.0.0.1", "port", String.valueOf(peer.getPort()),
                    "count", "2", "freq", "100", "content", "ping");
            // 0 means the task was accepted. Results arrive later through the callback.
            assertEquals(0, UdpMonitor.getInstance().start(task, callback));

            JSONObject result = nextResult();
            JSONObject data = result.getJSONObject("data");
            assertEquals(0, result.getInt("code"));
            assertEquals("udpDetect", result.getString("cmd"));
            assertEquals("127.0.0.1", data.getString("local_ip"));
            assertTrue(Integer.parseInt(data.getString("local_port")) > 0);
            // count 2 gives send_pkg "2" and two space-separated raw_info entries, one per packet.
            assertEquals("2", data.getString("send_pkg"));
            assertEquals(2, data.getString("raw_info").split(" ").length);
            // param echoes the task's parameters back as a JSON string.
            assertEquals("127.0.0.1", new JSONObject(result.getString("param")).getString("host"));
            // Getting a second result shows that the task keeps running rounds until it is
            // stopped.
            nextResult();

            UdpMonitor.getInstance().stop();
            // The report may appear after stop returns, so the shadow log is polled for up to 5
            // seconds.
            long end = System.currentTimeMillis() + 5000;
            while (ShadowLog.getLogsForTag("TGPATask_Report").isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            String report = ShadowLog.getLogsForTag("TGPATask_Report").get(0).msg;
            // The log line is "localTaskApi " followed by the JSON report, and executeCode "0"
            // marks a normal end.
            assertTrue(report, report.startsWith("localTaskApi {"));
            JSONObject params = new JSONObject(report.substring("localTaskApi ".length()));
            assertEquals("0", params.getString("executeCode"));
            assertEquals("udp", params.getString("name"));
        }
    }

    @Test
    public void roundStatisticsCountRepliesAndEndTheRoundAtTheFirstTimeout() throws Exception {
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // An array, so the lambda can hand the received bytes back to the test.
            byte[][] received = new byte[1][];
            // Answers only the first probe, after 30 ms, with colon-separated text that the
            // monitor reports as local_ip and local_port. The second receive takes the next probe
            // without replying.
            Thread answerOnce = new Thread(() -> {
                try {
                    DatagramPacket packet = new DatagramPacket(new byte[64], 64);
                    peer.receive(packet);
                    received[0] = Arrays.copyOf(packet.getData(), packet.getLength());
                    Thread.sleep(30);
                    byte[] answer = "peer:4000:x".getBytes();
                    peer.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                    peer.receive(packet); // the second probe goes unanswered
                } catch (Exception ignored) {
                }
            });
            answerOnce.start();

            // "*#9527#" marks hex content, sent as its bytes.
            LocalTaskParam task = task("host", "127.0.0.1", "port", String.valueOf(peer.getLocalPort()),
                    "count", "3", "timeout", "100", "content", "*#9527#6869");
            assertEquals(0, UdpMonitor.getInstance().start(task, callback));
            JSONObject data = nextResult().getJSONObject("data");
            answerOnce.join(5000);

            assertArrayEquals("hi".getBytes(), received[0]);
            // Trace: probe 1 is answered with an rtt of at least 30, and probe 2 times out after
            // 100 ms, ending the round. That leaves the second and third entries at 0.
            assertTrue(data.getString("raw_info"), data.getString("raw_info").matches("\\d+ 0 0"));
            int rtt = Integer.parseInt(data.getString("max_rtt"));
            assertTrue(rtt >= 30);
            assertEquals("0", data.getString("min_rtt"));
            // min_rtt reads 0 while avg_rtt equals the single answered rtt with three decimals, so
            // the average counts only the replies.
            assertEquals(rtt + ".000", data.getString("avg_rtt"));
            assertEquals("1", data.getString("rece_pkg"));
            // 2 lost out of 3 is 66.67 percent, reported without decimals as "66".
            assertEquals("66", data.getString("pkg_loss_rate"));
            // The ip and port come from the peer's reply text, not from the socket's address.
            assertEquals("peer", data.getString("local_ip"));
            assertEquals("4000", data.getString("local_port"));
        }
    }

    @Test
    public void stopBetweenPacketsOfARoundEndsTheTaskAtOnce() throws Exception {
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // Bounds the receive so that a task which never sends cannot hang the test.
            peer.setSoTimeout(5000);
            LocalTaskParam task = task("host", "127.0.0.1", "port", String.valueOf(peer.getLocalPort()),
                    "count", "2", "interval", "1000", "freq", "5000", "content", "ping");
            // A unique name lets the log search below pick out this task's report.
            task.name = "pause";
            assertEquals(0, UdpMonitor.getInstance().start(task, callback));
            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            peer.receive(packet);
            peer.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
            Thread.sleep(200); // the worker now waits the interval before the second packet

            UdpMonitor.getInstance().stop();
            long end = System.currentTimeMillis() + 2000;
            boolean reported = false;
            while (!reported && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                reported = ShadowLog.getLogsForTag("TGPATask_Report").stream()
                        .anyMatch(l -> l.msg.contains("\"name\":\"pause\""));
            }
            assertTrue(reported);
            // The interrupted round delivers no result through the callback.
            assertTrue(results.isEmpty());
        }
    }

    @Test
    public void parameterErrorsReturnTheirCodeAndKeepFieldsSetBeforeTheError() {
        UdpMonitor monitor = UdpMonitor.getInstance();
        int invalid = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        // Each of these is rejected: host "a.b", a missing port, port 65536 (above 65535), and
        // count 201.
        assertEquals(invalid, monitor.start(task("host", "a.b"), callback));
        assertEquals(invalid, monitor.start(task("host", "localhost"), callback));
        assertEquals(invalid, monitor.start(task("host", "localhost", "port", "65536"), callback));
        assertEquals(invalid, monitor.start(task("host", "localhost", "port", "9", "count", "201"), callback));

        LocalTaskParam noContent = task("host", "localhost", "port", "7");
        // Missing content fails only after host, port and count were set on the monitor, and after
        // count was defaulted to "1" in the task's own param map.
        assertEquals(invalid, monitor.start(noContent, callback));
        assertEquals("1", noContent.param.get("count"));
        assertEquals("localhost", monitor.mHost);
        assertEquals(7, monitor.mPort);
        assertEquals(1, monitor.mCount);

        // Valid parameters with a null callback give NO_CALLBACK instead of a task error.
        assertEquals(ErrorCode.NO_CALLBACK.getKey(),
                monitor.start(task("host", "localhost", "port", "9", "content", "ab"), null));
        // None of the failed starts delivered a result.
        assertTrue(results.isEmpty());
    }
}
