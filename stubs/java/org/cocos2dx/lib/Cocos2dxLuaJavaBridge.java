/*
 * Stand-in for the Cocos2d-x engine's Lua bridge (the engine is not rebuilt): it records the Lua
 * global function calls it is handed.
 */
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxLuaJavaBridge {
    /** Each call as "function|argument", in the order they were made. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * This returns nothing and calls no Lua, unlike Cocos2d-x, whose version returns an int.
     */
    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        calls.add(luaFunctionName + "|" + value);
    }
}
