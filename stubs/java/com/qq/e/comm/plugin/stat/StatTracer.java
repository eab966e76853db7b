/*
 * Stand-in for the ad SDK's stat tracer (ad services are not rebuilt): events are logged instead of
 * sent to the stat server.
 */
package com.qq.e.comm.plugin.stat;

import com.qq.e.comm.util.GDTLogger;

public class StatTracer {
    public static void trackEvent(int eventId, int code, StatEventTarget target, StatEventDetail detail) {
        GDTLogger.d("StatTracer trackEvent " + eventId + " " + code);
    }
}
