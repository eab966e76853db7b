/*
 * Stand-in for the ad SDK's preference store (ad services are not rebuilt): the SDK's
 * SharedPreferences file in the app context the SDK was started with.
 */
package com.qq.e.comm.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.qq.e.comm.managers.GDTADManager;

public class SharedPreferencedUtil {
    private static SharedPreferences prefs() {
        return GDTADManager.getInstance().getAppContext().getSharedPreferences("ad_sdk", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
