/*
 * Two shared executors: an unbounded cached pool that makes threads as needed and reuses idle
 * ones, and one Scheduler for serial and delayed jobs.
 */
package com.tencent.itop.httpdns.base.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Threads of the SDK: lookups run on executor, cache upkeep on scheduler
 */
public final class ThreadPool {

    public static final Executor executor = Executors.newCachedThreadPool();

    public static final Scheduler scheduler = new Scheduler();
}
