/*
 * Stand-in for the ad SDK's logger (ad services are not rebuilt): writes to android.util.Log under
 * the tag "AdSdk".
 */
package com.qq.e.comm.util;

import android.util.Log;

public class GDTLogger {
    public static final String TAG = "AdSdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
