/*
 * Forwards the message to a Cocos2d-x game's ESTGameCallback, choosing the Lua or JS bridge by the
 * client type fixed at construction. Bridge classes are looked up at run time, and any failure is
 * only logged.
 */
package com.tencent.estv.livesdk.gameproc.gamecaller;

import com.tencent.estv.livesdk.utils.L;

import org.json.JSONObject;

/**
 * Sends the message to a Cocos2d-x game: clientType 1 calls the Lua global function
 * ESTGameCallback, any other type evaluates ESTGameCallback(message) in the JS engine. The engine
 * classes are reached by reflection, as only Cocos games ship them.
 */
public class CocosGameCaller implements IGameCaller {

    private static final String TAG = "livesdk_CocosGameCaller";

    private final int mClientType;

    public CocosGameCaller(int clientType) {
        mClientType = clientType;
    }

    @Override
    public void call(String message) {
        try {
            if (mClientType == 1) {
                // The Lua bridge takes the function name and the raw message as separate
                // arguments, so no quoting is needed.
                Class.forName("org.cocos2dx.lib.Cocos2dxLuaJavaBridge")
                        .getMethod("callLuaGlobalFunctionWithString", String.class, String.class)
                        .invoke(null, "ESTGameCallback", message);
            } else {
                Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge")
                        .getMethod("evalString", String.class)
                        .invoke(null, "ESTGameCallback(" + JSONObject.quote(message) + ")");
            }
        } catch (Exception e) {
            L.e(TAG, "call error : " + e.getMessage());
        }
    }
}
