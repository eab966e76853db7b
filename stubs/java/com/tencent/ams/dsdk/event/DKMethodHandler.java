/*
 * Stand-in for the dynamic engine's native module handler (engine not rebuilt): serves the JS
 * template's calls to one module.
 */
package com.tencent.ams.dsdk.event;

import com.tencent.ams.dsdk.core.DKEngine;

import org.json.JSONObject;

public interface DKMethodHandler {
    String getModuleId();

    boolean invoke(DKEngine engine, String method, JSONObject data, Callback callback) throws Exception;

    interface Callback {
        void onResult(Object result);

        void onFailure(int code, String message);
    }
}
