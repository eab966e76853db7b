/*
 * Calls the game's JS function ESTGameCallback with the message and the client type through the
 * engine bridge, looked up by class name at run time.
 */
package com.tencent.estv.livesdk.gameproc.gamecaller;

import com.tencent.estv.livesdk.utils.L;

import org.json.JSONObject;

/**
 * Sends the message to a Cocos Creator game by evaluating ESTGameCallback(message, clientType) in
 * its JS engine, reached by reflection as only Cocos Creator games ship it.
 */
public class CocosCreatorGameCaller implements IGameCaller {

    private static final String TAG = "livesdk_CocosCreatorCaller";

    private final int mClientType;

    public CocosCreatorGameCaller(int clientType) {
        mClientType = clientType;
    }

    @Override
    public void call(String message) {
        try {
            Class.forName("com.cocos.lib.CocosJavascriptJavaBridge")
                    .getMethod("evalString", String.class)
                    .invoke(null, "ESTGameCallback(" + JSONObject.quote(message) + "," + mClientType + ")");
        } catch (Exception e) {
            L.e(TAG, "call error : " + e.getMessage());
        }
    }
}
