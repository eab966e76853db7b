/*
 * Maps a function name from the plugin to its caller and runs it with the text and binary payload.
 * Each caller later answers through the controller under the same call id. An unknown name is
 * answered at once with code -1.
 */
package com.tencent.estv.livesdk.gameproc;

import android.os.RemoteException;

import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.gameproc.callmethod.BaseGameCaller;
import com.tencent.estv.livesdk.gameproc.callmethod.MidasPayCaller;
import com.tencent.estv.livesdk.gameproc.callmethod.OpenMSDKWebViewGameCaller;
import com.tencent.estv.livesdk.gameproc.callmethod.ShareFunGameCaller;
import com.tencent.estv.livesdk.utils.L;

/**
 * Runs, in the game process, the functions the plugin asks for by name. Each caller answers the
 * plugin through the controller with the call id.
 */
public class ESTGameFunUtils {

    private static final String TAG = "livesdk_ESTGameFunUtils";

    public static void callOnGameProcess(String method, String param, byte[] bytes, String callId, IPluginController controller) {
        L.d(TAG, "callOnGameProcess, method = " + method);
        BaseGameCaller caller;
        // Names match exactly and case-sensitively, and calling equals on the literal means a null
        // method falls through to the not-found reply.
        if ("MidasPay".equals(method)) {
            caller = new MidasPayCaller(callId, controller);
        } else if ("OpenMSDKWebView".equals(method)) {
            caller = new OpenMSDKWebViewGameCaller(callId, controller);
        } else if ("ShareFun".equals(method)) {
            caller = new ShareFunGameCaller(callId, controller);
        } else {
            // Unknown functions are answered at once so the plugin does not wait for a timeout.
            if (controller != null) {
                try {
                    controller.invokeCallback(callId, -1, "method not found: " + method);
                } catch (RemoteException e) {
                    L.e(TAG, "invokeCallback error : " + e.getMessage());
                }
            }
            return;
        }
        // From here the caller owns the reply; nothing more is sent for this call id here.
        caller.call(param, bytes);
    }
}
