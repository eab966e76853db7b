/*
 * Stand-in for the Mosaic JS engine (engine not rebuilt): no script runs; a call to a global JS
 * function is logged, and the engine's events go through its event center.
 */
package com.tencent.ams.mosaic.jsengine;

import android.util.Log;

import com.tencent.ams.mosaic.MosaicEventCenter;

import java.util.Arrays;

public class JSEngine {
    private final MosaicEventCenter eventCenter = new MosaicEventCenter();

    public MosaicEventCenter getEventCenter() {
        return eventCenter;
    }

    /**
     * The callback is never called here, while the real engine hands it the function's result.
     */
    public void callGlobalJsFunction(String name, Object[] args, Callback callback) {
        Log.i("JSEngine", "callGlobalJsFunction " + name + " " + Arrays.toString(args));
    }

    public interface Callback {
        void onResult(Object result);
    }
}
