/*
 * Stand-in for the ad SDK's global settings the app sets (ad services are not rebuilt): the privacy
 * agreement and the app's device-info setting.
 */
package com.qq.e.comm.managers.setting;

import com.qq.e.comm.managers.status.DeviceInfoSetting;

public class GlobalSetting {
    private static volatile boolean agreePrivacyStrategy;
    private static volatile DeviceInfoSetting deviceInfoSetting;

    public static void setAgreePrivacyStrategy(boolean agree) {
        agreePrivacyStrategy = agree;
    }

    public static boolean isAgreePrivacyStrategy() {
        return agreePrivacyStrategy;
    }

    public static void setDeviceInfoSetting(DeviceInfoSetting setting) {
        deviceInfoSetting = setting;
    }

    public static DeviceInfoSetting getDeviceInfoSetting() {
        return deviceInfoSetting;
    }
}
