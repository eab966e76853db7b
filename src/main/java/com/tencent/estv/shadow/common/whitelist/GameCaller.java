/*
 * Both calls answer through PluginCallback; callGameProcess names a function and can carry binary
 * data besides the text.
 */
package com.tencent.estv.shadow.common.whitelist;

/**
 * What the plugin may ask of the game: a message to the game engine, or a function run in the
 * game process.
 */
public interface GameCaller {
    void callGameEngine(String data, PluginCallback callback);

    void callGameProcess(String methodName, String data, byte[] buffs, PluginCallback callback);
}
