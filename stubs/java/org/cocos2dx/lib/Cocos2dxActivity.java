/*
 * Stand-in for the Cocos2d-x engine's Activity class (the engine is not rebuilt): it holds the
 * activity the engine runs in.
 */
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * This class is not an Activity, unlike Cocos2d-x's own.
 */
public class Cocos2dxActivity {
    public static Activity currentActivity;

    public static Activity getContext() {
        return currentActivity;
    }
}
