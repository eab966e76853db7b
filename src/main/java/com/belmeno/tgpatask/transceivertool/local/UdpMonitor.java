/*
 * Runs a repeating UDP round-trip probe against one host and port, and reports results to a
 * VmpCallback and to ReportBase. start() validates the task map into fields of the shared
 * singleton, stops any earlier probe, and launches a UdpDetectRtt thread that reads those fields
 * while it runs. Each round sends count datagrams, times each reply, builds a JSON summary for the
 * callback, then sleeps freq ms. stop() or a new start() ends the thread, and the thread's finally
 * block sends one final report.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class UdpMonitor {

    /**
     * Holder class: INSTANCE is built when getInstance() first touches this class, and JVM class
     * initialisation makes that creation thread-safe without locks.
     */
    private static class UdpMonitorInstance {
        private static final UdpMonitor INSTANCE = new UdpMonitor();
    }

    private UdpMonitor() {
    }

    private static final String TAG = "TGPATask_UdpMonitor";

    String mHost;
    String mLocalIP;
    int mPort = 80;
    int mLocalPort = 0;
    int mCount = 2;
    private int mTimeout = 600;
    private int mFreq = 1000;
    private int mInterval = 10;
    private byte[] contentBytes;
    private VmpCallback mCallback;
    private UdpDetectRtt mUdpRttRunable = null;
    private Thread mUdpMonitorThread = null;

    /**
     * 参数校验
     */
    private int checkParam(HashMap<String, String> param) {

        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        String host = param.get("host");
        // A host shorter than four characters is rejected before any lookup is tried.
        if (host == null ||host.length() < 4 ) {

            LogUtil.e(TAG, "invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        mHost = param.get("host");

        try {
            // A missing port makes parseInt(null) throw, so the catch below rejects it just like a
            // non-numeric one.
            int port = Integer.parseInt(param.get("port"));
            if (port > 65535 || port < 1 ) {

                LogUtil.e(TAG, "invalid port");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            mPort = port;

        } catch (Exception exception) {

            LogUtil.e(TAG, "invalid port");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        try {
            if(!param.containsKey("count")){
                // The default is written back into the caller's map, so the same map later shows
                // count=1.
                param.put("count","1");
            }
            int count = Integer.parseInt(param.get("count"));
            if (count > 200 || count < 1 ) {
                LogUtil.e(TAG, "invalid count");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            mCount = count;

        } catch (Exception exception) {

            LogUtil.e(TAG, "invalid count");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        try {
            if(!param.containsKey("freq")){
                param.put("freq","1000");
            }
            int freq = Integer.parseInt(param.get("freq"));
            // Values outside 100..5000 ms are ignored silently, so mFreq keeps its previous value,
            // 1000 at first.
            if(freq <= 5000 && freq >= 100){
                mFreq = freq;
            }
        } catch (Exception exception) {

            LogUtil.e(TAG, "invalid freq");
            exception.printStackTrace();
        }

        try {
            int timeout = Integer.parseInt(param.get("timeout"));
            // In-range values are 10..2999 ms. Any other number becomes 1500, for example 5000
            // gives 1500. Only a missing or non-numeric value keeps the old timeout.
            if (timeout < 3000 && timeout >= 10 ) {
                mTimeout = timeout;
            }else{
                mTimeout = 1500;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            int interval = Integer.parseInt(param.get("interval"));
            // The delay before each send must be 2..1000 ms, otherwise the previous value stays.
            if (interval <= 1000 && interval > 1) {
                mInterval = interval;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            String contentStr = param.get("content");
            if(contentStr == null || contentStr.length() < 2 || contentStr.length() > 60000){
                LogUtil.e(TAG, "invalid content");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            // Content that starts with this seven-character prefix and has more after it is
            // converted from the remainder by NetUtil.generateBytesFromString. Any other content
            // is sent as the string's default-charset bytes.
            if(!contentStr.startsWith("*#9527#") || contentStr.length() <= 7){
                contentBytes = contentStr.getBytes();
            }else {
                contentBytes = NetUtil.generateBytesFromString(contentStr.substring(7));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }


        return ErrorCode.SUCCESS.getKey();
    }

    public static UdpMonitor getInstance() {
        return UdpMonitorInstance.INSTANCE;
    }

    /**
     * 启动udp探测
     */
    public int start(LocalTaskParam localTaskParam, VmpCallback callback) {

        int ret = checkParam(localTaskParam.param);
        if(ret != ErrorCode.SUCCESS.getKey()){
            return ret;
        }

        /*判断是否传入回调*/
        if (callback == null) {
            LogUtil.e(TAG, "callback is null ");
            return ErrorCode.NO_CALLBACK.getKey();
        }

        this.mCallback = callback;

        // The old runnable is flagged and its thread interrupted before a new one is created. The
        // old thread may still finish its current step and send its own final report.
        if (mUdpRttRunable != null) {
            mUdpRttRunable.mIsRunning = false;
        }

        if (mUdpMonitorThread != null) {
            LogUtil.e(TAG, "udp monitor is running, now stop the old thread first!");
            mUdpMonitorThread.interrupt();
        }

        mUdpRttRunable = new UdpDetectRtt(localTaskParam);
        mUdpMonitorThread = new Thread(mUdpRttRunable);
        mUdpMonitorThread.start();

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * udp探测任务线程
     */
    private class UdpDetectRtt implements Runnable {

        /**
         * Volatile so that a false written by start() or stop() on another thread becomes visible
         * to the probe loop.
         */
        public volatile boolean mIsRunning = true;
        /**
         * These three JSON objects are reused for every round. Each round's put calls overwrite
         * the previous keys instead of building fresh objects.
         */
        JSONObject mJsonData = new JSONObject();
        JSONObject mDetailData = new JSONObject();
        JSONObject mCallbackData = new JSONObject();
        private long mStartTime;
        /**
         * Sent in each callback and in the final report. It changes only when the task ends
         * through the outer catch or through an interrupt during the freq sleep.
         */
        int resCode = ErrorCode.SUCCESS.getKey();
        String resMsg = "ok";
        private LocalTaskParam rawData;

        public UdpDetectRtt(LocalTaskParam localTaskParam) {
            this.rawData = localTaskParam;
        }

        /**
         * The socket is created once per task and stays connected for every round. The stop flag
         * and the interrupt status are checked only at the top of each round and inside the
         * sleeps.
         */
        public void run() {
            mStartTime = System.currentTimeMillis();
            DatagramSocket socket = null;

            try {

                DatagramPacket datagramPacket = new DatagramPacket(contentBytes, contentBytes.length);
                // Replies longer than 1024 bytes are truncated to fit this buffer.
                DatagramPacket receivePacket = new DatagramPacket(new byte[1024], 1024);

                socket = new DatagramSocket();
                InetSocketAddress inetSocketAddress = new InetSocketAddress(mHost, mPort);
                // Each blocking receive waits at most mTimeout ms. After that it throws a
                // SocketTimeoutException, caught below as an IOException.
                socket.setSoTimeout(mTimeout);

                while (mIsRunning) {
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    long[] rtts = new long[mCount];
                    String localIP = null;
                    String localPort = null;

                    // the first failing send/receive ends this round; lost packets keep an rtt of 0.
                    // An interrupt (stop or restart) ends the task without reporting the round.
                    try {
                        if(!socket.isConnected()){
                            // datagramPacket carries no address, so send relies on this connect to
                            // supply the destination.
                            socket.connect(inetSocketAddress);
                        }

                        for (int i = 0; i < rtts.length; i++) {
                            Thread.sleep(mInterval);
                            socket.send(datagramPacket);
                            long sendTime = System.currentTimeMillis();
                            socket.receive(receivePacket);
                            byte[] data = receivePacket.getData();
                            // The reply is read as text and split on ':'. The first two pieces
                            // become local_ip and local_port, and a later reply in the same round
                            // replaces an earlier one.
                            String[] host_info = (new String(data, 0, receivePacket.getLength())).split(":");
                            if (host_info.length >= 2) {
                                localIP = host_info[0];
                                localPort = host_info[1];
                            }
                            // Time runs from just after send to just after receive, in ms. A reply
                            // under 1 ms records 1, as 0 marks a packet not received.
                            rtts[i] = Math.max(1, System.currentTimeMillis() - sendTime);
                        }
                    } catch (InterruptedException e) {
                        break;
                    } catch (IOException e) {
                        LogUtil.e(TAG, "send/receive IO ERROR:" + e.toString());
                    } catch (Throwable e) {
                        LogUtil.e(TAG, "send/receive ERROR:" + e.toString());
                    }

                    try {
                        StringBuilder raw_info = new StringBuilder();
                        // Summary example with count 3 and rtts {12, 8, 15}: raw_info is "12 8
                        // 15", min 8, max 15, rttSum 35, and avg 35/3, shown as "11.667".
                        int recePkg = 0, minRTT = 0, maxRTT = 0;
                        float rttSum = 0, avgRTT;
                        boolean emptyRaw = true;
                        for (int i = 0; i < rtts.length; i++) {
                            int t = (int) rtts[i];
                            if(emptyRaw){
                                emptyRaw = false;
                                raw_info.append(t);
                            }else{
                                raw_info.append(" ").append(t);
                            }

                            if (t != 0) {
                                recePkg++;
                            }

                            if (minRTT > t || minRTT == 0) {
                                minRTT = t;
                            }

                            if (maxRTT < t) {
                                maxRTT = t;
                            }

                            rttSum += t;
                        }
                        // The average divides only by the replies received, and is 0 when none
                        // arrived.
                        avgRTT = recePkg != 0 ? rttSum / recePkg : 0;
                        // Integer division: with 3 sent and 1 received, the loss rate is (2*100)/3
                        // = 66.
                        int lossRate = rtts.length != 0 ? ((rtts.length - recePkg) * 100) / rtts.length : 0;

                        if(mCallback != null) {

                            mCallbackData.put("ip", mHost);
                            mCallbackData.put("raw_info", raw_info.toString());
                            // With org.json, putting a null value removes the key, so a round with
                            // no parsed reply drops local_ip and local_port from the reused
                            // object.
                            mCallbackData.put("local_ip", localIP);
                            mCallbackData.put("local_port", localPort);
                            mCallbackData.put("min_rtt", String.valueOf(minRTT));
                            mCallbackData.put("max_rtt", String.valueOf(maxRTT));
                            mCallbackData.put("avg_rtt", String.format(Locale.ENGLISH, "%.3f", avgRTT));
                            mCallbackData.put("pkg_loss_rate", String.valueOf(lossRate));
                            mCallbackData.put("send_pkg", String.valueOf(rtts.length));
                            mCallbackData.put("rece_pkg", String.valueOf(recePkg));

                            mDetailData.put("code", resCode);
                            mDetailData.put("msg", resMsg);
                            mDetailData.put("data", mCallbackData);
                            // The callback payload nests the round's figures under data, next to
                            // the task's code, msg, param, cmd and type, all under the key
                            // localTaskApi.
                            mDetailData.put("param", LocalTaskParam.generateJsonStr(rawData));
                            mDetailData.put("cmd", rawData.cmd);
                            mDetailData.put("type", rawData.type);
                            mJsonData.put("localTaskApi", mDetailData);


                            mCallback.notifySystemInfo(mJsonData.toString());

                        }

                    } catch (Exception ee) {
                        LogUtil.e(TAG, "callback data parse ERROR:" + ee.toString());
                    }

                    try {
                        // An interrupt from stop() or start() usually lands here. It ends the loop
                        // with SUCCESS code and the stop message, so the final report reads as a
                        // normal end.
                        Thread.sleep(mFreq);
                    } catch (InterruptedException e) {
                        resCode = ErrorCode.SUCCESS.getKey();
                        resMsg = "Game stop udp detect, interrupt the monitor!";
                        LogUtil.e(TAG, String.format("Exception:%s , %s", e.toString(), resMsg));
                        break;
                    }
                }

            } catch (Throwable e) {
                // Reached when setup fails, for example on an unresolvable host or a socket that
                // cannot be created. The failure text becomes the final report's message.
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                resMsg = e.toString();
                LogUtil.e(TAG, String.format("Exception:%s", e.toString()));
            } finally {
                // The report is sent once per task, however the loop ended, and before the socket
                // is closed.
                reportData2Cloud();
                if (socket != null) {
                    socket.close();
                }
            }
        }

        /**
         * Reports only the end status, not the per-round figures. executeTime is the elapsed ms
         * since run() began. Any exception while building or sending the report is logged and
         * swallowed.
         */
        private void reportData2Cloud() {
            try {

                JSONObject jsonReport = new JSONObject();
                JSONObject dataReport = new JSONObject();
                dataReport.put("code", resCode);
                dataReport.put("msg", resMsg);

                jsonReport.put("localTaskApi", dataReport);
                long timeTask = System.currentTimeMillis() - mStartTime;
                HashMap<String, String> reportParam = new HashMap<>();
                reportParam.put("type", "localMonitor");
                reportParam.put("cmd", rawData.cmd);
                reportParam.put("name", rawData.name);
                reportParam.put("param", LocalTaskParam.generateJsonStr(rawData));
                reportParam.put("invokeCode", "");
                reportParam.put("executeCode", String.valueOf(resCode));
                reportParam.put("executeTime", String.valueOf(timeTask));

                //上报结果
                ReportBase.report("localTaskApi", reportParam);

            } catch (Exception e) {
                LogUtil.e("TGPATask", String.format("Exception:%s", e.toString()));
                e.printStackTrace();
            }
        }

    }

    /**
     * 停止探测
     */
    public int stop() {

        if (mUdpRttRunable != null) {
            mUdpRttRunable.mIsRunning = false;
            mUdpRttRunable = null;
        }

        if (mUdpMonitorThread != null) {
            mUdpMonitorThread.interrupt();
            mUdpMonitorThread = null;
        }

        return 0;
    }


}
