/*
 * Stand-in for the ad SDK's dynamic splash event reporter (ad services are not rebuilt): events are
 * logged instead of sent.
 */
package com.qq.e.comm.plugin.tangramsplash.report;

import com.qq.e.comm.plugin.base.ad.model.SplashOrder;
import com.qq.e.comm.util.GDTLogger;

public class DynamicEventReporter {
    public static void report(int eventId, String posId, SplashOrder order, long cost, int code, boolean hasTimer,
            boolean hasSkipView) {
        report(eventId, posId, order, cost, code, hasTimer, hasSkipView, null);
    }

    public static void report(int eventId, String posId, SplashOrder order, long cost, int code, boolean hasTimer,
            boolean hasSkipView, String jsBundleVersion) {
        GDTLogger.i("DynamicEventReporter " + eventId + " pos " + posId + " cost " + cost + " code " + code);
    }
}
