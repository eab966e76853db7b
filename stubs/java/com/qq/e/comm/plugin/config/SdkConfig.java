/*
 * Stand-in for the ad SDK's config (ad services are not rebuilt): reads the control server's
 * settings (SM); a placement's own setting is stored under "key_posId" and wins over "key".
 */
package com.qq.e.comm.plugin.config;

import com.qq.e.comm.managers.GDTADManager;

public class SdkConfig {
    public static int getInt(String key, int defaultValue) {
        return GDTADManager.getInstance().getSM().getInteger(key, defaultValue);
    }

    public static boolean isEnabled(String key, int defaultValue, int enabledValue) {
        return getInt(key, defaultValue) == enabledValue;
    }

    public static boolean isPosEnabled(String posId, String key, int defaultValue, int enabledValue) {
        return getInt(key + "_" + posId, getInt(key, defaultValue)) == enabledValue;
    }

    /** Mode 1 (no template) unless the placement's "dynamicDowngradeMode" says otherwise. */
    public static int getDowngradeMode(String posId) {
        return getInt("dynamicDowngradeMode_" + posId, getInt("dynamicDowngradeMode", 1));
    }
}
