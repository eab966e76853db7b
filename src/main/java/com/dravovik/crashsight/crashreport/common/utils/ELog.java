/*
 * Static logging helpers for the crash reporter: warnings as text, errors as their full stack
 * trace.
 */
package com.dravovik.crashsight.crashreport.common.utils;

import android.util.Log;

/**
 * The crash SDK's own log, under the "CrashSight" tag.
 */
public class ELog {
    private static final String TAG = "CrashSight";

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }
}
