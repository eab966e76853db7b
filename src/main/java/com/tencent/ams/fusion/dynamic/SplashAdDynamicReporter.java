/*
 * Static reporter that turns each splash stage into one info log line. The line holds the event
 * name, the order's template id and a short detail string built by each public method.
 */
package com.tencent.ams.fusion.dynamic;

import com.tencent.ams.fusion.service.splash.model.SplashOrder;
import com.tencent.ams.fusion.utils.LogUtil;

/**
 * Reports the stages of a dynamic splash view: view creation, render finish, skip, click and
 * engine errors, each with the order's template id. Costs are in milliseconds.
 */
public class SplashAdDynamicReporter {
    private static final String TAG = "SplashAdDynamicReporter";

    public static void reportViewCreateStart(SplashOrder order) {
        report("viewCreateStart", order, "");
    }

    public static void reportViewCreateSuccess(SplashOrder order, long cost) {
        // The cost is written as given, in milliseconds.
        report("viewCreateSuccess", order, "cost " + cost);
    }

    public static void reportViewCreateFailed(SplashOrder order, int code, long cost) {
        // For example, code 3 and cost 120 give "viewCreateFailed template <id> code 3 cost 120".
        report("viewCreateFailed", order, "code " + code + " cost " + cost);
    }

    public static void reportViewRenderFinish(SplashOrder order, int cost) {
        report("viewRenderFinish", order, "cost " + cost);
    }

    public static void reportSplashSkipped(SplashOrder order, boolean isUserSkip) {
        // isUserSkip separates a skip by the user from other skips in the log.
        report("splashSkipped", order, "userSkip " + isUserSkip);
    }

    public static void reportSplashClicked(SplashOrder order, int gestureType) {
        // The gesture type is logged as its raw integer.
        report("splashClicked", order, "gesture " + gestureType);
    }

    public static void reportEngineRunError(SplashOrder order, int code) {
        report("engineRunError", order, "code " + code);
    }

    private static void report(String event, SplashOrder order, String detail) {
        // A null order is tolerated and logs "template null"; the start event has an empty detail,
        // so its line ends with a space.
        LogUtil.i(TAG, event + " template " + (order != null ? order.getTemplateId() : null) + " " + detail);
    }
}
