/*
 * Stores the channel and TDM value from init; report writes each event with them and its
 * parameters through Logger.log, so it shows only when debug logging is on.
 */
package com.tencent.itop.httpdns.base.report;

import com.tencent.itop.httpdns.base.log.Logger;

import java.util.Map;

/**
 * Event report, through the default channel (1) or TDM (2)
 */
public final class Reporter {

    /**
     * 0 and -1 until init runs.
     */
    private static volatile int channel = 0;
    private static volatile int tdmValue = -1;

    public static void init(int reportChannel, int tdm) {
        channel = reportChannel;
        tdmValue = tdm;
    }

    public static void report(String event, Map<String, String> params) {
        Logger.log("Report %s (channel %d, tdm %d): %s", event, channel, tdmValue, params);
    }
}
