/*
 * One implementation per engine; call returns nothing to the sender.
 */
package com.tencent.estv.livesdk.gameproc.gamecaller;

/**
 * Hands a message from the live SDK to the game engine.
 */
public interface IGameCaller {
    void call(String message);
}
