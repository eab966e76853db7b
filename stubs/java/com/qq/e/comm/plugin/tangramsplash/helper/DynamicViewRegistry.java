/*
 * Stand-in for the ad SDK's registry of host views a dynamic template may show (ad services are not
 * rebuilt).
 */
package com.qq.e.comm.plugin.tangramsplash.helper;

import android.view.View;

import java.util.concurrent.ConcurrentHashMap;

public class DynamicViewRegistry {
    private static final ConcurrentHashMap<String, View> VIEWS = new ConcurrentHashMap<>();

    public static void register(String key, View view) {
        VIEWS.put(key, view);
    }

    public static void unregister(String[] keys) {
        for (String key : keys) {
            VIEWS.remove(key);
        }
    }
}
