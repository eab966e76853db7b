/*
 * Stand-in for the Mosaic engine's manager (engine not rebuilt): keeps whether the app is in the
 * foreground.
 */
package com.tencent.ams.mosaic;

public class MosaicManager {
    private static final MosaicManager INSTANCE = new MosaicManager();
    private volatile boolean foreground = true;

    public static MosaicManager getInstance() {
        return INSTANCE;
    }

    public void onSwitchForeground() {
        foreground = true;
    }

    public void onSwitchBackground() {
        foreground = false;
    }
}
