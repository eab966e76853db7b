/*
 * Static debug gate and log sink for dynamic splash rendering. setDebugInfo logs unconditionally,
 * so callers check isDebuggable first.
 */
package com.qq.e.comm.plugin.tangramsplash.dynamic;

import com.qq.e.comm.plugin.config.SdkConfig;
import com.qq.e.comm.util.GDTLogger;

/**
 * Debug aid for dynamic splash templates, on while the "dynamicSplashDebug" setting is 1: the ad
 * info of the splash being rendered is logged.
 */
public class DynamicDebugHelper {

    public static boolean isDebuggable() {
        return SdkConfig.isEnabled("dynamicSplashDebug", 0, 1);
    }

    public static void setDebugInfo(String info) {
        // Each call writes one debug line carrying the given info.
        GDTLogger.d("DynamicDebugHelper debug info: " + info);
    }
}
