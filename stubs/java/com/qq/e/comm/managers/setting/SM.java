/*
 * Stand-in for the ad SDK's settings manager (ad services are not rebuilt): the settings the control
 * server would send, kept in memory; set() plays the server's part.
 */
package com.qq.e.comm.managers.setting;

import java.util.concurrent.ConcurrentHashMap;

public class SM {
    private final ConcurrentHashMap<String, Object> settings = new ConcurrentHashMap<>();

    /** A setting as the control server sends it; a null value removes it. */
    public void set(String key, Object value) {
        if (value == null) {
            settings.remove(key);
        } else {
            settings.put(key, value);
        }
    }

    public String getString(String key) {
        Object value = settings.get(key);
        return value != null ? value.toString() : null;
    }

    public long getLong(String key, long defaultValue) {
        Object value = settings.get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public int getInteger(String key, int defaultValue) {
        Object value = settings.get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }
}
