/*
 * Hands the message to UnitySendMessage with the object and method names fixed at construction.
 * These must name a GameObject and its method in the running scene.
 */
package com.tencent.estv.livesdk.gameproc.gamecaller;

import com.unity3d.player.UnityPlayer;

/**
 * Sends the message to the Unity object and method named in the init parameters.
 */
public class UnityGameCaller implements IGameCaller {

    private final String mObjName;

    private final String mMethod;

    public UnityGameCaller(String objName, String method) {
        mObjName = objName;
        mMethod = method;
    }

    @Override
    public void call(String message) {
        UnityPlayer.UnitySendMessage(mObjName, mMethod, message);
    }
}
