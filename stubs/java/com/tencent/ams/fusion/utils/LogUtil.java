/*
 * Stand-in for the splash service's logger (ad services are not rebuilt): android.util.Log.
 */
package com.tencent.ams.fusion.utils;

import android.util.Log;

public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
