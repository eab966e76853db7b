/*
 * Process-wide holder of the application context. The lazily created singleton stores it in init,
 * and local tasks read it back through getAppContext.
 */
package com.belmeno.tgpatask;

import android.content.Context;

/**
 * Holds the application context the game hands in at start-up. Local tasks such as UdpMonitor
 * refuse to run until init has been called.
 */
public class TransceiverManager {

    private static class TransceiverManagerInstance {
        private static final TransceiverManager INSTANCE = new TransceiverManager();
    }

    private Context mAppContext;

    private TransceiverManager() {
    }

    public static TransceiverManager getInstance() {
        return TransceiverManagerInstance.INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept rather than the caller's own context; getAppContext
        // returns null before init.
        mAppContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return mAppContext;
    }
}
