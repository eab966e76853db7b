/*
 * Lazily created singleton around a cached pool, which adds threads on demand and reuses idle
 * ones, so a submitted task never waits behind another.
 */
package com.tencent.estv.livesdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background threads of the SDK (file writes, network).
 */
public class ThreadPoolManager {

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private static class Holder {
        private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }

    public static ThreadPoolManager getInstance() {
        return Holder.INSTANCE;
    }

    public void executeRunnable(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
