/*
 * Adapts the plugin framework's GameCaller interface to an ESTGameCallback by forwarding each call
 * unchanged. If the wrapped callback is null, every method does nothing.
 */
package com.tencent.estv.livesdk.pluginproc;

import com.tencent.estv.shadow.common.whitelist.GameCaller;
import com.tencent.estv.shadow.common.whitelist.PluginCallback;

public class ESTPluginGameCaller implements GameCaller {
    private final ESTGameCallback mGameCallback;

    public ESTPluginGameCaller(ESTGameCallback callback) {
        mGameCallback = callback;
    }

    /**
     * Not part of GameCaller. The executor calls it to return plugin call results to the host.
     */
    public void callbackPlugin(String callId, int code, String data) {
        if (mGameCallback != null) {
            mGameCallback.callback(callId, code, data);
        }
    }

    @Override
    public void callGameEngine(String data, PluginCallback callback) {
        if (mGameCallback != null) {
            mGameCallback.callGameEngine(data, callback);
        }
    }

    @Override
    public void callGameProcess(String methodName, String data, byte[] buffs, PluginCallback callback) {
        if (mGameCallback != null) {
            mGameCallback.callGameProcess(methodName, data, buffs, callback);
        }
    }
}
