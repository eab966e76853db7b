/*
 * Posted when the custom video starts; it attaches the player to the host, hides the cover, sets
 * up views and then starts the splash timer, in that order.
 */
package com.qq.e.comm.plugin.tangramsplash.dynamic;

class VideoStartTask implements Runnable {
    final DynamicBridgeListener bridge;

    VideoStartTask(DynamicBridgeListener bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        // 添加 DynamicPlayer 实例
        DynamicSplashAdView adView = bridge.adView;
        adView.attachVideoPlayer(adView.dynamicVideoPlayer);
        adView.setVideoCoverVisible(false);
        bridge.setupViews();
        adView.startSplashTimer();
    }
}
