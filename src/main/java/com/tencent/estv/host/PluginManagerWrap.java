/*
 * Lazily created, process-wide wrapper around one plugin manager. Calls to enter and
 * callMethodWithResult are passed straight through. enter records the multi-process flag from the
 * bundle when fromId is 1000, and Shadow reads it back for activity starts.
 */
package com.tencent.estv.host;

import android.content.Context;
import android.os.Bundle;

import com.tencent.estv.shadow.dynamic.host.EnterCallback;
import com.tencent.estv.shadow.manager.EsTvPluginManager;

/**
 * Holds the process's one plugin manager.
 */
public class PluginManagerWrap {

    /**
     * Created on the first getInstance call; later contexts are ignored.
     */
    private static PluginManagerWrap sInstance;

    private final EsTvPluginManager mManager;

    /** Where the preload put the plugin; its activities start in the same place. */
    boolean mMultiProcess;

    private PluginManagerWrap(Context context) {
        // The application context is used, so the manager never keeps the caller's Activity.
        mManager = new EsTvPluginManager(context.getApplicationContext());
    }

    /**
     * Synchronized, so concurrent first calls still create only one wrapper.
     */
    public static synchronized PluginManagerWrap getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PluginManagerWrap(context);
        }
        return sInstance;
    }

    public void enter(Context context, long fromId, Bundle bundle, EnterCallback callback) {
        if (fromId == 1000L) {
            // Read before forwarding; it stays false until an enter call with this id arrives.
            mMultiProcess = bundle.getBoolean("KEY_MULTI_PROCESS");
        }
        mManager.enter(context, fromId, bundle, callback);
    }

    public String callMethodWithResult(Context context, Bundle bundle, EnterCallback callback) {
        // Synchronous: the string comes back on the caller's thread.
        return mManager.onCallMethodWithResult(context, bundle, callback);
    }
}
