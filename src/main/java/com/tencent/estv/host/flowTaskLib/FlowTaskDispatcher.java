/*
 * Sequential task runner: one dispatcher holds the shared data, the task list and the result, and
 * the tasks drive it by calling next() or error(). Call next() once to start; each later next()
 * moves on to the following task. A lock guards the index and the finished flag, so any call after
 * the flow has ended does nothing.
 */
package com.tencent.estv.host.flowTaskLib;

import android.os.SystemClock;
import android.util.Log;

import java.util.List;

/**
 * Runs the tasks one after another on the same data. next() starts the following task (or, after
 * the last, gives the data to the result); error() ends the flow. An exception thrown by a task
 * counts as its error. Once ended, further calls do nothing.
 */
public class FlowTaskDispatcher<T> {

    private static final String TAG = "FlowTaskDispatcher";

    private final T mData;
    private final List<FlowTask<T>> mTasks;
    private final FlowTaskResult<T> mResult;
    /**
     * It is -1 before the start, so the first next() runs task 0, and record() skips the unstarted
     * state.
     */
    private int mIndex = -1;
    private long mTaskStart;
    private boolean mFinished;

    public FlowTaskDispatcher(T data, List<FlowTask<T>> tasks, FlowTaskResult<T> result) {
        mData = data;
        mTasks = tasks;
        mResult = result;
    }

    public void next() {
        FlowTask<T> task;
        synchronized (this) {
            if (mFinished) return;
            // Times the task that just finished, before the index moves on.
            record();
            mIndex++;
            // For example, with two tasks, the third next() takes mIndex to 2, ends the flow and
            // delivers the data.
            if (mIndex >= mTasks.size()) {
                mFinished = true;
                task = null;
            } else {
                task = mTasks.get(mIndex);
                mTaskStart = SystemClock.elapsedRealtime();
            }
        }
        // The result and the tasks run outside the lock, so other threads are not blocked while
        // they work.
        if (task == null) {
            mResult.onResult(mData);
            return;
        }
        try {
            task.process(mData, this);
        } catch (Exception e) {
            // A thrown exception ends the flow through error(), naming the task's class in the
            // message.
            error(task.getClass().getSimpleName() + " error: " + e);
        }
    }

    public void error(String msg) {
        synchronized (this) {
            if (mFinished) return;
            mFinished = true;
            // The failing task's time is logged before the error is delivered.
            record();
        }
        Log.e(TAG, "flow error: " + msg);
        mResult.onError(msg);
    }

    private void record() {
        // Only tasks marked FlowRecord are timed; the bounds check covers calls before the start
        // and after the last task.
        if (mIndex >= 0 && mIndex < mTasks.size() && mTasks.get(mIndex) instanceof FlowRecord) {
            Log.d(TAG, mTasks.get(mIndex).getClass().getSimpleName() + " took " + (SystemClock.elapsedRealtime() - mTaskStart) + " ms");
        }
    }
}
