/*
 * Stand-in for the ad SDK's device-info provider (ad services are not rebuilt): the app may install
 * one that supplies device values itself; each getter returns null (no value) unless overridden.
 */
package com.qq.e.comm.plugin.util;

public class DeviceInfoProvider {
    private static volatile DeviceInfoProvider instance;

    public static void setInstance(DeviceInfoProvider provider) {
        instance = provider;
    }

    public static DeviceInfoProvider getInstance() {
        return instance;
    }

    public String getImei() {
        return null;
    }

    public String getDeviceId() {
        return null;
    }

    public String getAndroidId() {
        return null;
    }

    public String getImsi() {
        return null;
    }

    public String getBuildModel() {
        return null;
    }

    public String getTaid() {
        return null;
    }

    public String getOaid() {
        return null;
    }

    public String getLat() {
        return null;
    }

    public String getLng() {
        return null;
    }

    public String getOperator() {
        return null;
    }
}
