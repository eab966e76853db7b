/*
 * Stand-in for the Mosaic engine's manager (engine not rebuilt): no template runs to pause, so the
 * foreground and background switches change nothing.
 */
package com.tencent.ams.mosaic;

public class MosaicManager {
    private static final MosaicManager INSTANCE = new MosaicManager();

    public static MosaicManager getInstance() {
        return INSTANCE;
    }

    public void onSwitchForeground() {
    }

    public void onSwitchBackground() {
    }
}
