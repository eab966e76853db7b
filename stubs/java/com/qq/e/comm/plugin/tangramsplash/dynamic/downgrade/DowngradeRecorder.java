/*
 * Stand-in for the ad SDK's downgrade recorder (ad services are not rebuilt): each downgrade of a
 * dynamic splash is logged with its reason.
 */
package com.qq.e.comm.plugin.tangramsplash.dynamic.downgrade;

import com.qq.e.comm.plugin.base.ad.model.SplashOrder;
import com.qq.e.comm.util.GDTLogger;

public class DowngradeRecorder {
    public static void recordNoTemplate(SplashOrder order) {
        record("noTemplate", order);
    }

    public static void recordInitError(SplashOrder order) {
        record("initError", order);
    }

    public static void recordReleaseButInit(SplashOrder order) {
        record("releaseButInit", order);
    }

    public static void recordTemplateLoadError(SplashOrder order) {
        record("templateLoadError", order);
    }

    public static void recordTemplateError(SplashOrder order) {
        record("templateError", order);
    }

    private static void record(String reason, SplashOrder order) {
        GDTLogger.i("DowngradeRecorder " + reason + " template " + (order != null ? order.getTemplateId() : null));
    }
}
