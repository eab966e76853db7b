/*
 * Wraps one single-thread scheduled executor, so all tasks run in order on one thread. Delayed
 * tasks are tracked by their Runnable, so cancel can stop them before they start.
 */
package com.tencent.itop.httpdns.base.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks one at a time on its own thread, now or after a delay
 */
public final class Scheduler {

    private final ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
    /**
     * Keyed by the caller's own Runnable, so cancel needs the same instance that was passed to
     * schedule.
     */
    private final Map<Runnable, Future<?>> scheduled = new ConcurrentHashMap<>();

    public void execute(Runnable task) {
        service.execute(task);
    }

    public void schedule(final Runnable task, long delayMillis) {
        scheduled.put(task, service.schedule(new Runnable() {
            @Override
            public void run() {
                // The wrapper drops its own entry before running, so a later cancel finds nothing
                // and leaves the finished task alone.
                scheduled.remove(task);
                task.run();
            }
        }, delayMillis, TimeUnit.MILLISECONDS));
    }

    public void cancel(Runnable task) {
        Future<?> future = scheduled.remove(task);
        if (future != null) {
            // false lets a task that has already started run to the end.
            future.cancel(false);
        }
    }
}
