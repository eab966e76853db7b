/*
 * Posts the task to a Handler on the main looper, so it always runs on the main thread after the
 * delay, whatever thread calls.
 */
package com.tencent.estv.livesdk.gameproc;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread after a delay.
 */
public class Delayer {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void doDelay(long delayMillis, Runnable runnable) {
        sHandler.postDelayed(runnable, delayMillis);
    }
}
