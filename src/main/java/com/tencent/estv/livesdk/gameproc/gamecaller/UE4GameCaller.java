/*
 * Passes the message and the client type to a native function. The library that defines
 * nativeOnGameCall must already be loaded, or the call throws UnsatisfiedLinkError.
 */
package com.tencent.estv.livesdk.gameproc.gamecaller;

/**
 * Sends the message to the engine's native side, which the game has already loaded.
 */
public class UE4GameCaller implements IGameCaller {

    private final int mClientType;

    public UE4GameCaller(int clientType) {
        mClientType = clientType;
    }

    @Override
    public void call(String message) {
        nativeOnGameCall(mClientType, message);
    }

    private static native void nativeOnGameCall(int clientType, String message);
}
