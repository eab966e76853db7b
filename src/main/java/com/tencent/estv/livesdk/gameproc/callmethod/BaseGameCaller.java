/*
 * Base of the game-process functions: a subclass does its work in call and reports through
 * callback, which tags the answer with the call id fixed at construction.
 */
package com.tencent.estv.livesdk.gameproc.callmethod;

import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.utils.L;

/**
 * A function the plugin runs in the game process. The result goes back to the plugin through the
 * controller under the call id.
 */
public abstract class BaseGameCaller {

    private static final String TAG = "livesdk_BaseGameCaller";

    private final String mCallId;

    private final IPluginController mController;

    public BaseGameCaller(String callId, IPluginController controller) {
        mCallId = callId;
        mController = controller;
    }

    public abstract void call(String params, byte[] buffer);

    /**
     * Dropped when no controller is bound.
     */
    protected void callback(int code, String data) {
        if (mController == null) return;
        try {
            // Any exception, such as a RemoteException from a dead plugin process, is logged and
            // swallowed, so subclasses need no try of their own.
            mController.invokeCallback(mCallId, code, data);
        } catch (Exception e) {
            L.e(TAG, "callback error : " + e.getMessage());
        }
    }
}
