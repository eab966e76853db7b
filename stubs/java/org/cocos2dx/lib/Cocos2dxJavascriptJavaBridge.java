/*
 * Stand-in for the Cocos2d-x engine's JavaScript bridge (the engine is not rebuilt): it records
 * the scripts it is handed to evaluate.
 */
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    /** Each script, in the order it was handed over. */
    public static final List<String> evaluated = new CopyOnWriteArrayList<>();

    /**
     * No script runs here, unlike Cocos2d-x, which evaluates it.
     */
    public static void evalString(String script) {
        evaluated.add(script);
    }
}
