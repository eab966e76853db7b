/*
 * Records, per call name, when it was last let through and reports whether a new call falls inside
 * the one-second window.
 */
package com.tencent.estv.livesdk.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops a repeated call (e.g. a double tap opening the box twice): a call is filtered when the
 * same one was let through less than FILTER_TIME ago.
 */
public class CallFilter {

    private static final long FILTER_TIME = 1000L;

    private static final Map<String, Long> sLastCallTime = new HashMap<>();

    public static synchronized boolean isFilter(String call) {
        long now = SystemClock.elapsedRealtime();
        Long last = sLastCallTime.get(call);
        // A filtered call does not refresh the time, so taps every 600 ms pass at 0, 1200 and 2400
        // ms. elapsedRealtime is monotonic, so wall-clock changes have no effect.
        if (last != null && now - last < FILTER_TIME) {
            return true;
        }
        sLastCallTime.put(call, now);
        return false;
    }
}
