/*
 * Process-wide owner of one Mosaic engine. Both preWarmMosaicEngine and init take the same path:
 * under the instance lock, the engine is reused or rebuilt, then the callback runs outside the
 * lock on the caller's thread. A null context yields a failure callback.
 */
package com.tencent.ams.fusion.dynamic;

import android.content.Context;

import com.tencent.ams.dsdk.core.mosaic.DKMosaicEngine;
import com.tencent.ams.fusion.utils.LogUtil;

/**
 * Holds the Mosaic engine shared by the dynamic splash views. A view destroys the engine when it
 * recycles it, so the next init builds a new one.
 */
public class SplashAdDynamicEngineManager {
    private static final String TAG = "SplashAdDynamicEngineManager";

    /**
     * Init failure code: no context to build the engine with.
     */
    private static final int INIT_ERROR_NO_CONTEXT = -100;

    private static final SplashAdDynamicEngineManager INSTANCE = new SplashAdDynamicEngineManager();

    /**
     * Guarded by this; it is null before the first successful init or after an init without a
     * context.
     */
    private DKMosaicEngine mEngine;

    public interface InitCallback {
        void onInitSuccess(DKMosaicEngine engine);

        void onInitFailed(int errorCode);
    }

    public static SplashAdDynamicEngineManager getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the shared engine ahead of the first show, so that show's init finds it ready.
     */
    public void preWarmMosaicEngine(Context context, InitCallback callback) {
        init(context, callback);
    }

    /**
     * Hands out the shared engine, building it when there is none or the last one was destroyed.
     * The callback runs on the calling thread.
     */
    public void init(Context context, InitCallback callback) {
        DKMosaicEngine engine;
        synchronized (this) {
            // For example, the first call builds an engine, a second call reuses it, and once a
            // view destroys it, isDestroyed makes the next call build a fresh one.
            if (mEngine == null || mEngine.isDestroyed()) {
                // The application context is used, so the engine does not hold the caller's
                // Activity; a null context leaves mEngine null, and the next call tries again.
                mEngine = context != null ? new DKMosaicEngine(context.getApplicationContext()) : null;
            }
            // Copied to a local, so the callback uses this call's engine even if another thread
            // replaces mEngine afterwards.
            engine = mEngine;
        }
        if (engine == null) {
            LogUtil.w(TAG, "init failed: no context");
            // The only failure reported is the missing context, with code -100.
            callback.onInitFailed(INIT_ERROR_NO_CONTEXT);
        } else {
            callback.onInitSuccess(engine);
        }
    }
}
