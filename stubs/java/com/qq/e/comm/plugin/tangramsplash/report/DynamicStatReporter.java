/*
 * Stand-in for the ad SDK's dynamic splash stat reporter (ad services are not rebuilt): stats are
 * logged instead of sent.
 */
package com.qq.e.comm.plugin.tangramsplash.report;

import com.qq.e.comm.util.GDTLogger;

public class DynamicStatReporter {
    public static void report(int statId, String posId, boolean hasTimer, String jsBundleVersion) {
        log(statId, posId, "");
    }

    public static void report(int statId, String posId, boolean hasTimer, int mode, String jsBundleVersion) {
        log(statId, posId, "mode " + mode);
    }

    public static void report(int statId, String posId, boolean hasTimer, boolean flag, String jsBundleVersion) {
        log(statId, posId, "flag " + flag);
    }

    public static void report(int statId, String posId, boolean hasTimer, boolean isCountdown, String jsBundleVersion,
            int skipType) {
        log(statId, posId, "countdown " + isCountdown + " skipType " + skipType);
    }

    public static void report(int statId, String posId, long cost, boolean hasTimer, String jsBundleVersion) {
        log(statId, posId, "cost " + cost);
    }

    public static void report(int statId, String posId, long cost, boolean hasTimer, boolean hasVideo,
            String jsBundleVersion) {
        log(statId, posId, "cost " + cost + " video " + hasVideo);
    }

    public static void reportError(String posId, boolean hasTimer, String code, String jsBundleVersion) {
        log(0, posId, "error " + code);
    }

    private static void log(int statId, String posId, String detail) {
        GDTLogger.i("DynamicStatReporter " + statId + " pos " + posId + " " + detail);
    }
}
