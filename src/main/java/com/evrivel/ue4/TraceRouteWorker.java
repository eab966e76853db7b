/*
 * Runs a traceroute by starting the system ping binary repeatedly with a rising TTL and parsing
 * each reply for the address of the hop that answered. traceRoute sends three probes per TTL
 * through buildPingCommand and doDetect. doDetect runs the process, waits for it to exit and
 * passes output lines containing "from" to parseIp. Each hop becomes one text line in a per-run
 * JSONArray. doTraceRoute appends that array to the static traceRouteArray, which collects runs
 * until stopTraceRoute serializes them under "trace_route_info" and empties it through
 * clearJsonArray.
 */
package com.evrivel.ue4;

import android.os.Build;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TraceRouteWorker{
    private static final String tagString = "NetInfo";
    /**
     * Options for one probe: -i 0.2 sets the send interval, -c 1 sends a single packet, -s 0 sends
     * no payload, -t takes the TTL from the first %d, and -W 3 waits up to 3 seconds for a reply.
     * The final %s is the target.
     */
    private static final String TRACEROUTE_PING_MESSAGE = "/system/bin/ping -i 0.2 -c 1 -s 0 -t %d -W 3 %s";
    private static final String TRACEROUTE_MS = "ms";
    private static final String TRACEROUTE_TTL_FORMAT = "ttl:#%d  ";
    private static final String TRACEROUTE_TIMEOUT_FORMAT = "ttl:#%d  * * * ";
    private static final String TRACEROUTE_TIMEOUT = "* ";
    private static final String TRACEROUTE_LESS_THAN_1 = "0 ";
    private static final String PING_FROM = "from";
    private static final String PING_PAREN_THESE_OPEN = "(";
    private static final String PING_PAREN_THESE_CLOSE = ")";
    private static final String MSDK_TRACE_ROUTE_MAX_TTL = "MSDK_TRACE_ROUTE_MAX_TTL";

    /**
     * Shared by every run and caller: each doTraceRoute call appends one inner array of hop lines,
     * and only stopTraceRoute empties it.
     */
    public static final JSONArray traceRouteArray = new JSONArray();

    // 通过使用单例持有者模式实现线程安全性（满足并发安全需求）
    private static final class SingletonHolder {
        private static final TraceRouteWorker instance = new TraceRouteWorker();
    }

    private TraceRouteWorker(){

    }

    /**
     * The holder class is initialized on the first call, so the instance is created then, and
     * every later call returns the same one.
     */
    public static TraceRouteWorker getInstance() {
        return SingletonHolder.instance;
    }

    private String doDetect(String cmd) {
        // Trims the command and splits it on runs of spaces, so an argument that contains spaces
        // becomes several tokens.
        return doDetect(cmd.trim().split(" +"));
    }

    /**
     * Formats the options with an empty address and splits them, then appends netAddress as one
     * extra element. For example, TTL 3 gives 11 option tokens ending "-W", "3", with the address
     * as element 12, so the address is never split or merged with the options.
     */
    private static String[] buildPingCommand(int ttl, String netAddress) {
        String[] options = String.format(Locale.getDefault(), TRACEROUTE_PING_MESSAGE, ttl, "").trim().split(" +");
        String[] cmd = Arrays.copyOf(options, options.length + 1);
        cmd[options.length] = netAddress;
        return cmd;
    }

    private String doDetect(String[] cmd) {
        String ip = null;
        // Returns null without starting ping when there are no arguments, the last argument is
        // null, or the last argument begins with "-", which ping would read as an option rather
        // than as a target.
        if (cmd.length == 0 || cmd[cmd.length - 1] == null || cmd[cmd.length - 1].startsWith("-")) {
            return null;
        }
        Process ping = null;
        InputStreamReader input = null;
        LineNumberReader reader = null;
        try {
            ping = Runtime.getRuntime().exec(cmd);
            input = new InputStreamReader(ping.getInputStream());
            reader = new LineNumberReader(input);
            // Waits for ping to exit before reading its output. An interrupt is logged and the
            // wait is retried, so the loop only ends once the process has finished.
            while (true) {
                try {
                    ping.waitFor();
                    break;
                } catch (InterruptedException e) {
                    GameActivity.LOGGER.debug("TraceRouteWorker doDetect11 exception: " + e.toString());
                }
            }

            String line = null;

            // Each line is lowercased, and every line containing "from" is parsed, so the address
            // from the last such line wins. With no such line, ip stays null, which traceRoute
            // counts as a lost probe.
            while (null != (line = reader.readLine())) {
                line = line.toLowerCase();
                if (line.contains(PING_FROM)) {

                    ip = parseIp(line);
                }

            }

            reader.close();
            input.close();
        } catch (IOException e) {
            GameActivity.LOGGER.debug("TraceRouteWorker doDetect22 exception: " + e.toString());
            return null;
        } finally {
            // Also closes the process's input, output and error streams.
            if (ping != null) {
                ping.destroy();
            }
        }
        return ip;
    }

    private String parseIp(String line) {
        String ip = "parseIp error";

        try {
            line = line.toLowerCase();
            if (line.contains(PING_FROM)) {

                int index = line.indexOf(PING_FROM);

                int beginIndex = index + PING_FROM.length() + 1;
                line = line.substring(beginIndex);

                // 例如：ping taobao.com: from 203.0.113.33 (203.0.113.33): 0 data bytes
                if (line.contains(PING_PAREN_THESE_OPEN)) {

                    index = line.indexOf(PING_PAREN_THESE_OPEN);
                    ip = line.substring(index + 1, line.indexOf(PING_PAREN_THESE_CLOSE));
                } else {

                    // 例如：ping 127.0.0.1 : from 127.0.0.1: icmp_seq=1 ttl=64 time=0.275 ms
                    if (line.contains(":")) {

                        index = line.indexOf(":");
                        ip = line.substring(0, index);
                    } else {
                        // 例如：ping 127.0.0.1 : from 127.0.0.1 icmp_seq=1 ttl=64 time=0.263 ms
                        index = line.indexOf(" ");
                        ip = line.substring(0, index);
                    }
                }

            } else {

                return null;
            }
        } catch (Exception e) {
        }
        return ip;
    }

    /**
     * Removes elements from the last index down, so each index is still in range when it is
     * reached. JSONArray.remove(int) exists only from API 19, so older releases use the reflective
     * remove below, and its exceptions propagate to the caller.
     */
    public void clearJsonArray(JSONArray arr) throws Exception {
		//sdk版本19及以上使用JSONArray.remove
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int length = arr.length();
            for (int i = length - 1; i >= 0; i--) {
                arr.remove(i);
            }
        } else {
            //低版本通过反射删除
            int length = arr.length();
            for (int i = length - 1; i >= 0; i--) {
                remove(i, arr);
            }
        }
    }


    /**
     * Fills a fresh array for this run and appends it whole to traceRouteArray, so a run that
     * throws stores nothing. In that case a non-null callback gets nativeGetTraceRouteInfo with
     * -1, an empty string and the exception text.
     */
    public void doTraceRoute(String netAddress, int tracerouteMaxTtl, final GameActivity callback){
        try {
            GameActivity.LOGGER.debug("TraceRouteWorker doTraceRoute 1111");
            JSONArray list = new JSONArray();
            traceRoute(netAddress,  list, tracerouteMaxTtl);
            GameActivity.LOGGER.debug("TraceRouteWorker doTraceRoute 2222");
            traceRouteArray.put(list);
            GameActivity.LOGGER.debug("TraceRouteWorker doTraceRoute done");
        }catch (Exception ex){
            GameActivity.LOGGER.debug("TraceRouteWorker doTraceRoute exception: " + ex.toString());
            if(callback != null){
                callback.nativeGetTraceRouteInfo(-1, "", ex.toString());
            }
        }


    }

    /**
     * 等同于: List.remove(int)
     * @param position
     * @throws Exception
     */
    public void remove(int position, JSONArray array) throws Exception {
        // Removes one element by reading JSONArray's private List field "values" through
        // reflection. Negative or too-large positions are ignored. If the class has no such field,
        // getDeclaredField throws NoSuchFieldException.
        if (position < 0) {
            return;
        }
        Field valuesField = JSONArray.class.getDeclaredField("values");
        valuesField.setAccessible(true);

        List list = (List) valuesField.get(array);
        if (position >= list.size()) {
            return;
        }
        list.remove(position);
    }

    /**
     * Returns {"trace_route_info":[[...],...]} with every run stored since the last call, then
     * empties the shared array so the next session starts empty. info is set before clearing, so
     * if clearing throws the text is still returned and the entries stay. If serializing throws,
     * "" is returned.
     */
    public String stopTraceRoute(){
        String info = "";
        try {
            JSONObject object = new JSONObject();
            JSONArray array = traceRouteArray;
            object.put("trace_route_info", array);

            info = object.toString();
            object.remove("trace_route_info");
            clearJsonArray(array);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public void traceRoute(String netAddress, JSONArray list, int tracerouteMaxTtl){
        //设置最大检测ttl，如果没设置值或者未成功获取ttl，使用最大默认值
        int ttl = tracerouteMaxTtl;
        if(ttl <= 0){
            ttl = 10;
        }
        GameActivity.LOGGER.debug("TraceRouteWorker traceRoute 1111");
        for (int index = 1; index <= ttl ; index++) {
            String result = null;
            String hostAddress = null;
            // -1 marks a probe with no reply, and it is replaced only when doDetect returns an
            // address.
            long[] rttList = {-1,-1,-1};
            for (int j = 0; j < 3; j++) {
                // Built only for the log line; the probe itself runs from the token array that
                // buildPingCommand returns.
                String command = String.format(Locale.getDefault(), TRACEROUTE_PING_MESSAGE, index, netAddress);
                // Times the whole ping process run, start-up included, rather than reading the
                // time ping prints.
                long startTime = System.currentTimeMillis();
                GameActivity.LOGGER.debug("TraceRouteWorker traceRoute cmd=" + command);
                result = doDetect(buildPingCommand(index, netAddress));
                long endTime = System.currentTimeMillis();
                if(result != null) {
                    //如果没有异常返回，更新为真实探测延迟
                    rttList[j] = endTime - startTime;
                    //更新返回的IP地址
                    hostAddress = result;
                }
            }
            GameActivity.LOGGER.debug("TraceRouteWorker traceRoute 2222 index=" + index);
            // The sum is -3 only when all three probes got no reply, and hostAddress keeps the
            // address from the last probe that did answer.
            long rttCal = rttList[0] + rttList[1] + rttList[2];
            if (null != hostAddress && hostAddress.trim().length() != 0 && rttCal != -3)  {
                String proHostAddress = hostAddress.trim();
                StringBuilder builder = new StringBuilder(proHostAddress.length() + 32);
                builder.append(String.format(Locale.getDefault(), TRACEROUTE_TTL_FORMAT, index));
                builder.append(proHostAddress);
                builder.append(" ");
                // 每个递增ttl发3次请求，每次一个rtt
                for (int i = 0; i < 3; i++) {
                    if (rttList[i] == -1) {
                        builder.append(TRACEROUTE_TIMEOUT);
                    } else if (rttList[i] <= 1) {
                        builder.append(TRACEROUTE_LESS_THAN_1);
                    } else {
                        builder.append(rttList[i]);
                        builder.append(" ");
                    }
                }
                // 请求信息，最终转换为JSONObject
                list.put(builder.toString());
                // Ends the trace before the TTL limit once the answering hop is the target itself.
                // The comparison is an exact string match, so this happens only when netAddress is
                // written in the same form ping prints.
                if (proHostAddress.equals(netAddress)) {
                    return;
                }

            }else {

                // 单个ttl，3次请求均超时，即无HostAddress,显示示例：ttl:#7  * * *
                String timeouts = String.format(Locale.getDefault(), TRACEROUTE_TIMEOUT_FORMAT, index);
                list.put(timeouts);
            }
            GameActivity.LOGGER.debug("TraceRouteWorker traceRoute 3333 index=" + index);

        }
    }



}
