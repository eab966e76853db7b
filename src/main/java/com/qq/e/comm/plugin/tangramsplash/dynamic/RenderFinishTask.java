/*
 * Posted after the render finishes; for ads without a playable cached video, it sets up the host's
 * views and then starts the splash timer.
 */
package com.qq.e.comm.plugin.tangramsplash.dynamic;

class RenderFinishTask implements Runnable {
    final DynamicBridgeListener bridge;

    RenderFinishTask(DynamicBridgeListener bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        if (!bridge.videoPlayable) {
            bridge.setupViews();
            bridge.adView.startSplashTimer();
        }
    }
}
