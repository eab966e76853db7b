/*
 * Stand-in for the ad SDK's device-info setting (ad services are not rebuilt): values the app hands
 * in per device-info code, and per-code switches.
 */
package com.qq.e.comm.managers.status;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceInfoSetting {
    private final ConcurrentHashMap<Integer, Object> values = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, Boolean> configs = new ConcurrentHashMap<>();

    public void setDeviceInfoValue(int name, Object value) {
        values.put(name, value);
    }

    public void setDeviceInfoConfig(int name, boolean enable) {
        configs.put(name, enable);
    }

    public Object getDeviceInfoValue(int name) {
        return values.get(name);
    }

    public ConcurrentHashMap<Integer, Boolean> getDeviceInfoConfig() {
        return configs;
    }
}
